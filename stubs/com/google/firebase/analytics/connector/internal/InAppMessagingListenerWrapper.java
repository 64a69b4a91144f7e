/* Stands in for the Firebase analytics connector's in-app messaging ("fiam") listener wrapper. */
package com.google.firebase.analytics.connector.internal;

import analytics.connector.AnalyticsConnector;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class InAppMessagingListenerWrapper extends ListenerWrapper {
    public InAppMessagingListenerWrapper(AppMeasurementSdk measurement, AnalyticsConnector.AnalyticsListener listener) {
        super(measurement, "fiam", listener);
    }
}
