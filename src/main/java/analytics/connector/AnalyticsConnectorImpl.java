/*
 * Wraps one measurement object in a process-wide singleton that forwards events and keeps at most
 * one listener per origin. getInstance builds the singleton once under the class lock. When the
 * config supports updates, it subscribes to data-collection setting events, and each event passes
 * its enabled flag to c on the wrapped object. logEvent forwards an event only after three checks
 * on origin, name and params. registerListener wraps a listener according to its origin and stores
 * it in the shared map that hasListener reads.
 */
package analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.w3_2;
import com.google.firebase.analytics.connector.internal.b_2;
import com.google.firebase.analytics.connector.internal.d_2;
import com.google.firebase.analytics.connector.internal.f_2;
import com.google.firebase.analytics.connector.internal.ListenerWrapper;

import ea.n_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.util2.DataCollectionConfig;

import events.EventPublisher;

import app.util2.DataCollectionSettings;
import pa.a_2;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
  /**
   * Volatile so that the first null check in getInstance, made without the lock, sees a fully
   * built object published by another thread.
   */
  private static volatile AnalyticsConnector instance;
  final a_2 appMeasurement;
  /**
   * Maps an origin string to its wrapped listener and is filled only by registerListener. It is a
   * concurrent map, so registrations from different threads need no extra lock.
   */
  final Map listeners;

  AnalyticsConnectorImpl(a_2 appMeasurement) {
    n_2.j(appMeasurement);
    this.appMeasurement = appMeasurement;
    this.listeners = new ConcurrentHashMap();
  }

  public static AnalyticsConnector getInstance(DataCollectionConfig dataCollectionConfig, Context context, EventPublisher publisher) {
    Bundle bundle;
    n_2.j(dataCollectionConfig);
    n_2.j(context);
    n_2.j(publisher);
    n_2.j(context.getApplicationContext());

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
                ((AnalyticsConnectorImpl) n_2.j(instance)).appMeasurement.c(enabled);
              }
            });
            bundle.putBoolean("dataCollectionDefaultEnabled", dataCollectionConfig.isDataCollectionDefaultEnabled());
          }

          // Without the data-collection flag, the bundle passed here stays empty.
          instance = new AnalyticsConnectorImpl(w3_2.s(context, null, null, null, bundle).p());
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
    if (b_2.d(origin) && b_2.b(name, params) && b_2.a(origin, name, params)) {
      if ("clx".equals(origin) && "_ae".equals(name)) {
        params.putLong("_r", 1L);
      }
      this.appMeasurement.a(origin, name, params);
    }
  }

  @Override
  public AnalyticsConnector.ListenerRegistration registerListener(String origin, AnalyticsConnector.AnalyticsListener listener) {
    Object listenerImpl;
    n_2.j(listener);
    // Only one listener is kept per origin. A second call for an origin already in the map returns
    // null, and so does any origin other than the two handled below.
    if (b_2.d(origin) && !hasListener(origin)) {
      a_2 appMeasurement = this.appMeasurement;
      if ("fiam".equals(origin)) {
        listenerImpl = new d_2(appMeasurement, listener);
      } else if ("clx".equals(origin)) {
        listenerImpl = new f_2(appMeasurement, listener);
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
