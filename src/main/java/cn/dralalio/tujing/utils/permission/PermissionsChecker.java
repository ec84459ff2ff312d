/*
 * Answers whether a context has been granted runtime permissions, and names the permission set
 * needed for speech recognition.
 */
package cn.dralalio.tujing.utils.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限检查工具类.
 */
public class PermissionsChecker {

    /**
     * 语音识别需要的权限
     * 位置，电话和录音
     */
    public static String[] SPEECH_RECOGNIZER_PERMISSION = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
    };

    /**
     * Returns true at the first denied permission. An empty argument list returns false.
     */
    public static boolean lacksPermissions(Context context, String... permissions) {
        for (String str : permissions) {
            if (lacksPermission(context, str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses ContextCompat so the check also works on platform versions before runtime permissions.
     */
    public static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_DENIED;
    }
}
