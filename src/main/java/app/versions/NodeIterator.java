/*
 * Iterator of j_2 items, extended with peekNext and a kind check taking j_2.a_2.
 */
package app.versions;

import java.util.Iterator;

import wi.j_2;

public interface NodeIterator extends Iterator<j_2> {
   j_2 peekNext();

   j_2 next();

   boolean accepts(j_2.a_2 kind);
}
