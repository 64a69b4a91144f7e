/*
 * Stands in for a YAML parser event under a minified name (a_2 = the kind of event), handing on to
 * snakeyaml-engine's Event and Event.ID.
 */
package wi;

import org.snakeyaml.engine.v2.events.Event;

public final class j_2 {
    /** The kind of an event; each has the snakeyaml-engine id of the same name. */
    public enum a_2 {
        Alias, Comment, DocumentEnd, DocumentStart, MappingEnd, MappingStart, Scalar, SequenceEnd,
        SequenceStart, StreamEnd, StreamStart;

        public Event.ID id() {
            return Event.ID.valueOf(name());
        }
    }

    private final Event event;

    public j_2(Event event) {
        this.event = event;
    }

    public Event event() {
        return event;
    }

    public boolean is(a_2 kind) {
        return event.getEventId() == kind.id();
    }
}
