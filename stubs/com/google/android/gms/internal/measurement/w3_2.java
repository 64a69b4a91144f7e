/*
 * Stands in for the Firebase measurement client (minified), which can't be had here: one client per
 * process, s = getInstance, p = its SDK (pa.a_2). Collection starts on unless the bundle's
 * "dataCollectionDefaultEnabled" says otherwise.
 */
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import pa.a_2;

public final class w3_2 {
    private static w3_2 instance;
    private final a_2 sdk;

    private w3_2(Bundle params) {
        sdk = new a_2(params == null || params.getBoolean("dataCollectionDefaultEnabled", true));
    }

    public static synchronized w3_2 s(Context context, String origin, String appId, String appIdOrigin, Bundle params) {
        if (instance == null) {
            instance = new w3_2(params);
        }
        return instance;
    }

    public a_2 p() {
        return sdk;
    }
}
