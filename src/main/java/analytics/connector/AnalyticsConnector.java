package analytics.connector;

import android.os.Bundle;

/** Logs analytics events for an origin and lets one listener per origin follow the events. */
public interface AnalyticsConnector {
  void logEvent(String origin, String name, Bundle params);

  ListenerRegistration registerListener(String origin, AnalyticsListener listener);

  /** Receives the events logged by the other origins. */
  interface AnalyticsListener {
    void onEvent(String origin, String name, Bundle params);
  }

  /** The handle of a registered listener. */
  interface ListenerRegistration {
    /** Stops the listener and frees its origin for a new registration. */
    void unregister();
  }
}
