/*
 * Stands in for the parts of Compose foundation-layout's Box that it keeps internal, for a Box node
 * emitted inline: its measure policy (BoxKt.maybeCachedBoxMeasurePolicy) and its scope
 * (BoxScopeInstance).
 */
package app.layout;

import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.layout.MeasurePolicy;

public final class BoxLayout {
    public static final BoxScope scopeInstance = BoxScopeInstance.INSTANCE;

    private BoxLayout() {
    }

    public static MeasurePolicy maybeCachedBoxMeasurePolicy(Alignment alignment, boolean propagateMinConstraints) {
        return BoxKt.maybeCachedBoxMeasurePolicy(alignment, propagateMinConstraints);
    }
}
