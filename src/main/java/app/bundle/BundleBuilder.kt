/*
 * Accumulates string entries in one Bundle; finish returns that same instance.
 */
package app.bundle

import android.os.Bundle

class BundleBuilder {
    private val bundle = Bundle()

    fun putString(key: String, value: String) {
        bundle.putString(key, value)
    }

    fun finish(): Bundle = bundle
}
