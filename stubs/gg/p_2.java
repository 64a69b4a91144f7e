/* Stands in for kotlin.jvm.functions.Function2 under a minified name (a two-argument function). */
package gg;

public interface p_2<P1, P2, R> extends kotlin.jvm.functions.Function2<P1, P2, R> {
}
