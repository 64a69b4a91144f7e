/*
 * Stands in for the Firebase measurement SDK, which can't be had here: a local event sink, one per
 * process (getInstance). logEvent drops events while collection is off, setMeasurementEnabled
 * turns it on and off; listeners see every event that is logged. Collection starts on unless the
 * bundle's "dataCollectionDefaultEnabled" says otherwise.
 */
package com.google.android.gms.measurement.api;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

public final class AppMeasurementSdk {
    /** Receives each logged event. */
    public interface OnEventListener {
        void onEvent(String origin, String name, Bundle params);
    }

    private static AppMeasurementSdk instance;

    private final CopyOnWriteArrayList<OnEventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean enabled;

    private AppMeasurementSdk(boolean enabled) {
        this.enabled = enabled;
    }

    public static synchronized AppMeasurementSdk getInstance(Context context, String origin, String appId, String appIdOrigin, Bundle params) {
        if (instance == null) {
            instance = new AppMeasurementSdk(params == null || params.getBoolean("dataCollectionDefaultEnabled", true));
        }
        return instance;
    }

    public void logEvent(String origin, String name, Bundle params) {
        if (!enabled) {
            return;
        }
        for (OnEventListener l : listeners) {
            l.onEvent(origin, name, params);
        }
    }

    public void setMeasurementEnabled(boolean enabled) {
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
