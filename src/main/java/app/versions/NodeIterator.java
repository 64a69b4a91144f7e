/*
 * Iterator of Event items, extended with peekNext and a kind check taking Event.ID.
 */
package app.versions;

import java.util.Iterator;

import org.snakeyaml.engine.v2.events.Event;

public interface NodeIterator extends Iterator<Event> {
   Event peekNext();

   Event next();

   boolean accepts(Event.ID kind);
}
