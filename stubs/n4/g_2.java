/*
 * Stands in for Compose UI's ComposeUiNode under a minified name: q = its companion with the node
 * constructor (b) and setters (c = composite key hash, d = measure policy, e = modifier,
 * f = composition locals). a = the check run on a reused node; this Compose UI version has none.
 * The node type is internal to Compose UI, so the values are handed on with erased types.
 */
package n4;

import androidx.compose.ui.node.ComposeUiNode;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class g_2 {
    public static final Companion q = new Companion();

    private g_2() {
    }

    public static final class Companion {
        public Function1<Object, Unit> a() {
            return node -> Unit.INSTANCE;
        }

        public Function0<Object> b() {
            return (Function0) ComposeUiNode.Companion.getConstructor();
        }

        public Function2<Object, Object, Unit> c() {
            return (Function2) ComposeUiNode.Companion.getSetCompositeKeyHash();
        }

        public Function2<Object, Object, Unit> d() {
            return (Function2) ComposeUiNode.Companion.getSetMeasurePolicy();
        }

        public Function2<Object, Object, Unit> e() {
            return (Function2) ComposeUiNode.Companion.getSetModifier();
        }

        public Function2<Object, Object, Unit> f() {
            return (Function2) ComposeUiNode.Companion.getSetResolvedCompositionLocals();
        }
    }
}
