// Stand-in for the GCM client library's com.google.android.gcm.GCMRegistrar (push registration),
// which no served package provides. It keeps the same state the library keeps (registration id,
// "registered on server" flag and its lifespan) in the same kind of private preferences, and hands
// out a registration id of its own making instead of asking the push service for one. As the
// library does, the id is announced with a REGISTRATION broadcast to the app's own package.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";
    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTime";
    private static final String PROPERTY_ON_SERVER_LIFESPAN = "onServerLifeSpan";
    private static final long DEFAULT_ON_SERVER_LIFESPAN_MS = 1000L * 3600 * 24 * 7;

    private GCMRegistrar() {
    }

    /** Throws UnsupportedOperationException on devices older than the push service supports. */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
    }

    /** The stand-in needs no manifest entries, so every manifest passes. */
    public static void checkManifest(Context context) {
    }

    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        String regId = UUID.randomUUID().toString();
        prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("registration_id", regId);
        context.sendBroadcast(intent);
    }

    public static void unregister(Context context) {
        prefs(context).edit().remove(PROPERTY_REG_ID).commit();
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("unregistered", context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** The stored registration id, or "" when there is none. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        long expirationTime = System.currentTimeMillis() + getRegisterOnServerLifespan(context);
        prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime).commit();
    }

    /** True while the server registration is flagged and has not outlived its lifespan. */
    public static boolean isRegisteredOnServer(Context context) {
        SharedPreferences prefs = prefs(context);
        boolean isRegistered = prefs.getBoolean(PROPERTY_ON_SERVER, false);
        if (isRegistered) {
            long expirationTime = prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
            if (System.currentTimeMillis() > expirationTime) {
                return false;
            }
        }
        return isRegistered;
    }

    public static long getRegisterOnServerLifespan(Context context) {
        return prefs(context).getLong(PROPERTY_ON_SERVER_LIFESPAN, DEFAULT_ON_SERVER_LIFESPAN_MS);
    }

    public static void setRegisterOnServerLifespan(Context context, long lifespan) {
        prefs(context).edit().putLong(PROPERTY_ON_SERVER_LIFESPAN, lifespan).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
