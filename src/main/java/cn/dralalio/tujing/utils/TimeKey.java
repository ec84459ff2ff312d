/*
 * Process-wide holder for an app name and user id that install must fill in before isCurrentUser
 * is called.
 */
package cn.dralalio.tujing.utils;

import android.support.annotation.NonNull;

public class TimeKey {

    public static String appName;
    public static String userId;

    private TimeKey() throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    public static void install(@NonNull String appName, @NonNull String userId) {
        TimeKey.appName = appName;
        TimeKey.userId = userId;
    }

    public static boolean isCurrentUser(@NonNull String userId) {
        // userId is null until install runs, and calling equals on null throws
        // NullPointerException.
        return TimeKey.userId.equals(userId);
    }
}
