/*
 * Stands in for the Firebase analytics connector's listener wrappers: forwards to a listener the
 * events that the local measurement stand-in receives from origins other than its own, until it is
 * unregistered.
 */
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import analytics.connector.AnalyticsConnector;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

public class ListenerWrapper implements AppMeasurementSdk.OnEventListener {
    private final AppMeasurementSdk measurement;
    private final String origin;
    private final AnalyticsConnector.AnalyticsListener listener;

    ListenerWrapper(AppMeasurementSdk measurement, String origin, AnalyticsConnector.AnalyticsListener listener) {
        this.measurement = measurement;
        this.origin = origin;
        this.listener = listener;
        measurement.addListener(this);
    }

    @Override
    public void onEvent(String eventOrigin, String name, Bundle params) {
        if (!origin.equals(eventOrigin)) {
            listener.onEvent(eventOrigin, name, params);
        }
    }

    public void unregister() {
        measurement.removeListener(this);
    }
}
