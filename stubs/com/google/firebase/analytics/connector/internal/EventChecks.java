/*
 * Stands in for the Firebase analytics connector's event checks, written for the local measurement
 * stand-in: isKnownOrigin, isValidEvent (the event name and params are well formed) and
 * isAllowedName (names starting with "_" are reserved for the origins that may log them).
 */
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class EventChecks {
    private static final Set<String> ORIGINS = new HashSet<>(Arrays.asList("app", "am", "clx", "fcm", "fdl", "fiam", "fp"));
    private static final Set<String> RESERVED_ORIGINS = new HashSet<>(Arrays.asList("am", "clx", "fcm"));

    private EventChecks() {
    }

    public static boolean isKnownOrigin(String origin) {
        return origin != null && ORIGINS.contains(origin);
    }

    public static boolean isValidEvent(String name, Bundle params) {
        return name != null && params != null && name.matches("[A-Za-z_][A-Za-z0-9_]{0,39}");
    }

    public static boolean isAllowedName(String origin, String name, Bundle params) {
        return !name.startsWith("_") || RESERVED_ORIGINS.contains(origin);
    }
}
