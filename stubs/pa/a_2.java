/*
 * Stands in for the Firebase measurement SDK (minified), which can't be had here: a local event
 * sink. a = logEvent (dropped while collection is off), c = setMeasurementEnabled; listeners see
 * every event that is logged.
 */
package pa;

import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

public final class a_2 {
    /** Receives each logged event. */
    public interface OnEventListener {
        void onEvent(String origin, String name, Bundle params);
    }

    private final CopyOnWriteArrayList<OnEventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean enabled;

    public a_2(boolean enabled) {
        this.enabled = enabled;
    }

    public void a(String origin, String name, Bundle params) {
        if (!enabled) {
            return;
        }
        for (OnEventListener l : listeners) {
            l.onEvent(origin, name, params);
        }
    }

    public void c(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void addListener(OnEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnEventListener listener) {
        listeners.remove(listener);
    }
}
