/* Stands in for Compose UI's stringResource (StringResources_androidKt) in its compiled form. */
package app.resources

import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource
import app.composer.runComposable

object StringResources {
    @JvmStatic
    fun stringResource(id: Int, composer: Composer, changed: Int): String {
        var text = ""
        runComposable(composer) { text = stringResource(id) }
        return text
    }

    fun stringResource(id: Int, formatArgs: Array<out Any>, composer: Composer, changed: Int): String {
        var text = ""
        runComposable(composer) { text = stringResource(id, *formatArgs) }
        return text
    }
}
