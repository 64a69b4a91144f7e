/* Stands in for Compose UI's stringResource (StringResources_androidKt) under a minified name. */
package s4

import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource
import app.composer.runComposable

object f_2 {
    @JvmStatic
    fun b(id: Int, composer: Composer, changed: Int): String {
        var text = ""
        runComposable(composer) { text = stringResource(id) }
        return text
    }

    @JvmStatic
    fun c(id: Int, formatArgs: Array<out Any>, composer: Composer, changed: Int): String {
        var text = ""
        runComposable(composer) { text = stringResource(id, *formatArgs) }
        return text
    }
}
