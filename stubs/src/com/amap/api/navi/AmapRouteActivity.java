// Stand-in for the AMap navigation SDK's route screen (not served here): shows the destination
// it was opened for; no route is planned or spoken.
package com.amap.api.navi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AmapRouteActivity extends Activity {
    static final String EXTRA_END_NAME = "amap.navi.end.name";
    static final String EXTRA_END_LAT = "amap.navi.end.lat";
    static final String EXTRA_END_LNG = "amap.navi.end.lng";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText("→ " + getIntent().getStringExtra(EXTRA_END_NAME) + "\n"
                + getIntent().getDoubleExtra(EXTRA_END_LAT, 0) + ", " + getIntent().getDoubleExtra(EXTRA_END_LNG, 0));
        setContentView(text);
    }
}
