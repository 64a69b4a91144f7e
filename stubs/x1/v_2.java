/* Stands in for Compose foundation-layout's BoxScope instance under a minified name. */
package x1;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.BoxScopeInstance;

public final class v_2 {
    public static final BoxScope a = BoxScopeInstance.INSTANCE;

    private v_2() {
    }
}
