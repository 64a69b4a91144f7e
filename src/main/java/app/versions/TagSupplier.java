/*
 * Package-private single-method source of one j_2 value per get call.
 */
package app.versions;

import wi.j_2;

interface TagSupplier {
   j_2 get();
}
