// Stand-in for the AMap location SDK (not served here). The device's position comes from Java
// system properties: amap.location.lat / amap.location.lon (default 30.058108, 115.935221),
// amap.location.accuracy (metres, default 10) and amap.location.errorCode (default 0; another
// code is reported as a failed fix with amap.location.errorInfo). startLocation reports a fix to
// the listener on the main looper; setDeviceLocation moves the device and reports the new
// position to every client that is still locating (not once-only).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private static final String TAG = "AMapLocationClient";
    private static final List<AMapLocationClient> LOCATING = new ArrayList<>();
    private static Double deviceLat;
    private static Double deviceLon;
    private static AMapLocation lastKnown;

    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation fix = currentFix();
            if (fix.getErrorCode() == 0) {
                lastKnown = fix;
            }
            if (option.isOnceLocation()) {
                stopLocation();
            }
            if (listener != null) {
                listener.onLocationChanged(fix);
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    /** Moves the device: later fixes report this point, and clients still locating get it now. */
    public static void setDeviceLocation(double lat, double lon) {
        deviceLat = lat;
        deviceLon = lon;
        for (AMapLocationClient client : new ArrayList<>(LOCATING)) {
            client.main.post(client.report);
        }
    }

    static AMapLocation currentFix() {
        AMapLocation fix = new AMapLocation("gps");
        int code = Integer.getInteger("amap.location.errorCode", 0);
        if (code != 0) {
            fix.setErrorCode(code);
            fix.setErrorInfo(System.getProperty("amap.location.errorInfo", "location failed"));
            return fix;
        }
        fix.setLatitude(deviceLat != null ? deviceLat : Double.parseDouble(System.getProperty("amap.location.lat", "30.058108076091056")));
        fix.setLongitude(deviceLon != null ? deviceLon : Double.parseDouble(System.getProperty("amap.location.lon", "115.93522176146507")));
        fix.setAccuracy(Float.parseFloat(System.getProperty("amap.location.accuracy", "10")));
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void startLocation() {
        Log.d(TAG, "startLocation");
        if (!started) {
            started = true;
            LOCATING.add(this);
        }
        main.post(report);
    }

    public void stopLocation() {
        started = false;
        LOCATING.remove(this);
        main.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** The last successful fix any client got in this process, or null before the first. */
    public AMapLocation getLastKnownLocation() {
        return lastKnown;
    }
}
