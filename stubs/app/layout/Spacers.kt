/* Stands in for Compose foundation-layout's Spacer in its compiled form (SpacerKt.Spacer). */
package app.layout

import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import app.composer.runComposable

object Spacers {
    fun spacer(modifier: Modifier, composer: Composer, changed: Int) = runComposable(composer) { Spacer(modifier) }
}
