/*
 * Stands in for Compose UI's ComposeUiNode.Companion, which Compose UI keeps internal: the node
 * constructor and the setters of a layout node emitted inline (composite key hash, measure policy,
 * modifier, composition locals), handed on with erased types, and applyOnDeactivatedNodeAssertion,
 * the check run on a reused node, which this Compose UI version no longer has.
 */
package app.layout;

import androidx.compose.ui.node.ComposeUiNode;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class ComposeUiNodes {
    public static final ComposeUiNodes Companion = new ComposeUiNodes();

    private ComposeUiNodes() {
    }

    public Function1<Object, Unit> getApplyOnDeactivatedNodeAssertion() {
        return node -> Unit.INSTANCE;
    }

    public Function0<Object> getConstructor() {
        return (Function0) ComposeUiNode.Companion.getConstructor();
    }

    public Function2<Object, Object, Unit> getSetCompositeKeyHash() {
        return (Function2) ComposeUiNode.Companion.getSetCompositeKeyHash();
    }

    public Function2<Object, Object, Unit> getSetMeasurePolicy() {
        return (Function2) ComposeUiNode.Companion.getSetMeasurePolicy();
    }

    public Function2<Object, Object, Unit> getSetModifier() {
        return (Function2) ComposeUiNode.Companion.getSetModifier();
    }

    public Function2<Object, Object, Unit> getSetResolvedCompositionLocals() {
        return (Function2) ComposeUiNode.Companion.getSetResolvedCompositionLocals();
    }
}
