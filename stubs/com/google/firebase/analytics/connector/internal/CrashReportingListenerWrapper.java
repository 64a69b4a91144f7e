/* Stands in for the Firebase analytics connector's crash-reporting ("clx") listener wrapper. */
package com.google.firebase.analytics.connector.internal;

import analytics.connector.AnalyticsConnector;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class CrashReportingListenerWrapper extends ListenerWrapper {
    public CrashReportingListenerWrapper(AppMeasurementSdk measurement, AnalyticsConnector.AnalyticsListener listener) {
        super(measurement, "clx", listener);
    }
}
