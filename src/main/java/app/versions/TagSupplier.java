/*
 * Package-private single-method source of one Event value per get call.
 */
package app.versions;

import org.snakeyaml.engine.v2.events.Event;

interface TagSupplier {
   Event get();
}
