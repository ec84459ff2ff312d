// Stand-in for the AMap navigation SDK (not served here). Accepts a route request, logs it,
// keeps it (getLastParams) and opens the stand-in route screen AmapRouteActivity, which shows
// the destination. No route is planned.
package com.amap.api.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amap.api.maps.model.Poi;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();
    private AmapNaviParams lastParams;

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    /** callback: the SDK's navigation-info callback; nothing calls back through it here. */
    public void showRouteActivity(Context context, AmapNaviParams params, Object callback) {
        Log.i("AmapNaviPage", "route request: " + params);
        lastParams = params;
        Intent intent = new Intent(context, AmapRouteActivity.class);
        Poi end = params.getEnd();
        if (end != null) {
            intent.putExtra(AmapRouteActivity.EXTRA_END_NAME, end.getName());
            if (end.getCoordinate() != null) {
                intent.putExtra(AmapRouteActivity.EXTRA_END_LAT, end.getCoordinate().latitude);
                intent.putExtra(AmapRouteActivity.EXTRA_END_LNG, end.getCoordinate().longitude);
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The last route request, or null. */
    public AmapNaviParams getLastParams() {
        return lastParams;
    }
}
