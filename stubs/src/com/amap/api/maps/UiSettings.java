// Stand-in for the AMap map SDK (not served here): on-map controls; kept as set.
package com.amap.api.maps;

/**
 * The setters only store values; unlike the SDK, no zoom buttons, compass or logo appear.
 */
public class UiSettings {
    private boolean compass;
    private boolean myLocationButton;
    private boolean zoomControls = true;
    private boolean rotateGestures = true;
    private int logoPosition = AMapOptions.LOGO_POSITION_BOTTOM_LEFT;

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setLogoPosition(int position) {
        logoPosition = position;
    }
}
