/*
 * Small system helpers: reading this app's version code and opening the dialer.
 */
package cn.dralalio.tujing.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SystemUtils {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            FYLog.e(e);
            // Returns 0 when the package info cannot be read.
            return 0;
        }
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void call(Context context, String tel) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        // NEW_TASK lets this start from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
