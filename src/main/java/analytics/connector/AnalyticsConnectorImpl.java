/*
 * Wraps one measurement object in a process-wide singleton that forwards events and keeps at most
 * one listener per origin. getInstance builds the singleton once under the class lock. When the
 * config supports updates, it subscribes to data-collection setting events, and each event passes
 * its enabled flag to setMeasurementEnabled on the wrapped object. logEvent forwards an event only after three checks
 * on origin, name and params. registerListener wraps a listener according to its origin and stores
 * it in the shared map that hasListener reads.
 */
package analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.analytics.connector.internal.CrashReportingListenerWrapper;
import com.google.firebase.analytics.connector.internal.EventChecks;
import com.google.firebase.analytics.connector.internal.InAppMessagingListenerWrapper;
import com.google.firebase.analytics.connector.internal.ListenerWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.util2.DataCollectionConfig;

import events.EventPublisher;

import app.util2.DataCollectionSettings;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
  /**
   * Volatile so that the first null check in getInstance, made without the lock, sees a fully
   * built object published by another thread.
   */
  private static volatile AnalyticsConnector instance;
  final AppMeasurementSdk appMeasurement;
  /**
   * Maps an origin string to its wrapped listener and is filled only by registerListener. It is a
   * concurrent map, so registrations from different threads need no extra lock.
   */
  final Map listeners;

  AnalyticsConnectorImpl(AppMeasurementSdk appMeasurement) {
    Preconditions.checkNotNull(appMeasurement);
    this.appMeasurement = appMeasurement;
    this.listeners = new ConcurrentHashMap();
  }

  public static AnalyticsConnector getInstance(DataCollectionConfig dataCollectionConfig, Context context, EventPublisher publisher) {
    Bundle bundle;
    Preconditions.checkNotNull(dataCollectionConfig);
    Preconditions.checkNotNull(context);
    Preconditions.checkNotNull(publisher);
    Preconditions.checkNotNull(context.getApplicationContext());

    // Double-checked creation: the outer test skips the lock once the singleton exists, and the
    // inner test stops a thread that waited on the lock from building a second one. Once built,
    // later calls use their arguments only for the checks above and otherwise ignore them.
    if (instance == null) {
      synchronized (AnalyticsConnectorImpl.class) {
        if (instance == null) {
          bundle = new Bundle(1);
          if (dataCollectionConfig.supportsDataCollectionUpdates()) {
            // The handler takes the same class lock, so an event from another thread that arrives
            // while the singleton is being built waits until instance is assigned.
            publisher.subscribe(DataCollectionSettings.class, Runnable::run, event -> {
              boolean enabled = ((DataCollectionSettings) event.getPayload()).enabled;
              synchronized (AnalyticsConnectorImpl.class) {
                ((AnalyticsConnectorImpl) Preconditions.checkNotNull(instance)).appMeasurement.setMeasurementEnabled(enabled);
              }
            });
            bundle.putBoolean("dataCollectionDefaultEnabled", dataCollectionConfig.isDataCollectionDefaultEnabled());
          }

          // Without the data-collection flag, the bundle passed here stays empty.
          instance = new AnalyticsConnectorImpl(AppMeasurementSdk.getInstance(context, null, null, null, bundle));
        }
      }
    }
    return instance;
  }

  private final boolean hasListener(String origin) {
    if (!origin.isEmpty() && this.listeners.containsKey(origin) && this.listeners.get(origin) != null) {
      return true;
    }
    return false;
  }

  @Override
  public void logEvent(String origin, String name, Bundle params) {
    // A null params becomes an empty bundle, so the checks and the extra entry below always have a
    // bundle to work with.
    if (params == null) {
      params = new Bundle();
    }
    // An event that fails any of the three checks is dropped without notice. For the one origin
    // and name pair below, an extra long is written into the caller's own bundle before it is
    // forwarded.
    if (EventChecks.isKnownOrigin(origin) && EventChecks.isValidEvent(name, params) && EventChecks.isAllowedName(origin, name, params)) {
      if ("clx".equals(origin) && "_ae".equals(name)) {
        params.putLong("_r", 1L);
      }
      this.appMeasurement.logEvent(origin, name, params);
    }
  }

  @Override
  public AnalyticsConnector.ListenerRegistration registerListener(String origin, AnalyticsConnector.AnalyticsListener listener) {
    Object listenerImpl;
    Preconditions.checkNotNull(listener);
    // Only one listener is kept per origin. A second call for an origin already in the map returns
    // null, and so does any origin other than the two handled below.
    if (EventChecks.isKnownOrigin(origin) && !hasListener(origin)) {
      AppMeasurementSdk appMeasurement = this.appMeasurement;
      if ("fiam".equals(origin)) {
        listenerImpl = new InAppMessagingListenerWrapper(appMeasurement, listener);
      } else if ("clx".equals(origin)) {
        listenerImpl = new CrashReportingListenerWrapper(appMeasurement, listener);
      } else {
        listenerImpl = null;
      }
      if (listenerImpl != null) {
        this.listeners.put(origin, listenerImpl);
        return new AnalyticsConnector.ListenerRegistration() {
          @Override
          public void unregister() {
            Object registered = listeners.remove(origin);
            if (registered != null) {
              ((ListenerWrapper) registered).unregister();
            }
          }
        };
      }
    }
    return null;
  }
}
