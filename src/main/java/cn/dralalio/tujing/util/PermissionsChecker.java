/*
 * Defines groups of Android runtime permissions and checks, through ContextCompat, whether the app
 * lacks any of them; callers pass one of the arrays as varargs.
 */
package cn.dralalio.tujing.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionsChecker {

    public static String[] SMS_PERMISSION = {Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS};

    public static String[] SPEECH_RECOGNIZER_PERMISSION = {Manifest.permission.RECORD_AUDIO};

    public static String[] LOC_PERMISSION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE,Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO};

    /**
     * Returns true at the first denied permission; an empty argument list returns false, meaning
     * nothing is lacking.
     */
    public static boolean lacksPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    // 判断是否缺少权限
    public static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context,
                permission) == PackageManager.PERMISSION_DENIED;
    }


}
