/* Stands in for Compose UI's stringResource in its compiled form, under a readable name. */
package app.resources

import androidx.compose.runtime.Composer

object StringResources {
    fun stringResource(id: Int, composer: Composer, changed: Int): String = s4.f_2.b(id, composer, changed)
}
