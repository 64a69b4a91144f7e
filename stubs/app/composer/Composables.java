/*
 * Stands in for the Compose runtime's invalidApplier (ComposablesKt), which the runtime keeps
 * internal to Kotlin callers: the failure when a node is emitted into a composition without a node
 * applier.
 */
package app.composer;

import androidx.compose.runtime.ComposablesKt;

public final class Composables {
    private Composables() {
    }

    public static void invalidApplier() {
        ComposablesKt.invalidApplier();
    }
}
