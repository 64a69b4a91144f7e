/* Stands in for Compose foundation-layout's Spacer (SpacerKt) under a minified name. */
package x1

import androidx.compose.runtime.Composer
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Modifier
import app.composer.runComposable

object g3_2 {
    @JvmStatic fun a(modifier: Modifier, composer: Composer, changed: Int) = runComposable(composer) { Spacer(modifier) }
}
