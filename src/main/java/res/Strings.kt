/*
 * String resource ids read by the prebuilt composable lambdas of the subscription screens.
 */
package res

import io.github.evrolix.meow.R

object Strings {
    val confirmLabel: Int = R.string.confirmLabel
    val dismissLabel: Int = R.string.dismissLabel
    val dialogTitle: Int = R.string.dialogTitle
    val dialogText: Int = R.string.dialogText
    val dialogIconDescription: Int = R.string.dialogIconDescription
    /** Takes the lowest and highest interval in hours. */
    val fieldSupportingText: Int = R.string.fieldSupportingText
    val fieldLabel: Int = R.string.fieldLabel
    val textButtonLabel: Int = R.string.textButtonLabel
    val iconDescription: Int = R.string.iconDescription
    val tonalButtonLabel: Int = R.string.tonalButtonLabel
}
