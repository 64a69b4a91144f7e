/* Stands in for the Firebase analytics connector's crash-reporting ("clx") listener wrapper (minified). */
package com.google.firebase.analytics.connector.internal;

import analytics.connector.AnalyticsConnector;
import pa.a_2;

public final class f_2 extends ListenerWrapper {
    public f_2(a_2 measurement, AnalyticsConnector.AnalyticsListener listener) {
        super(measurement, "clx", listener);
    }
}
