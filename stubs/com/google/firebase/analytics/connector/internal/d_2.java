/* Stands in for the Firebase analytics connector's in-app messaging ("fiam") listener wrapper (minified). */
package com.google.firebase.analytics.connector.internal;

import analytics.connector.AnalyticsConnector;
import pa.a_2;

public final class d_2 extends ListenerWrapper {
    public d_2(a_2 measurement, AnalyticsConnector.AnalyticsListener listener) {
        super(measurement, "fiam", listener);
    }
}
