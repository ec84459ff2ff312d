// Stand-in for the AMap location SDK (not served here): a fix, or an error code (0 = success).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "success";

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    @Override
    public String toString() {
        return "AMapLocation{lat=" + getLatitude() + ", lon=" + getLongitude() + ", accuracy=" + getAccuracy()
                + ", errorCode=" + errorCode + ", errorInfo=" + errorInfo + "}";
    }
}
