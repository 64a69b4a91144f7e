/*
 * An IOException subtype, so IOException handlers also catch probe failures.
 */
package app.net

import java.io.IOException

/** A probe failed. [code] names the failure. */
class ProbeException(message: String, val code: String) : IOException(message) {
    companion object
}
