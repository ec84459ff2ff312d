/*
 * Shows a speech fragment plus a row of tappable place names fetched from the server. If the
 * launching intent carries a non-blank KEY_RESULT string, it is handed to the SpeechFragment with
 * id fragment2 after a 200 ms delay. Meanwhile HttpUtil.getScopes runs, and its success callback
 * turns each returned Poi into an inflated TextView added to navContainer. Tapping an item opens
 * AiDetailActivity with that Poi as an extra.
 */
package cn.dralalio.tujing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dralalio.tujing.base.BaseActivity;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.fragment.SpeechFragment;
import cn.dralalio.tujing.model.common.CommonResult;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.Utils;

import com.tourjing.huangmei.R;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AIActivity extends BaseActivity {

    /**
     * Intent extra key for a text result that the speech fragment should process when the screen
     * opens.
     */
    public static final String KEY_RESULT = "KEY_RESULT";

    /**
     * Receives one item per returned place. Item layout params are cast to
     * LinearLayout.LayoutParams, so this container must be a LinearLayout.
     */
    private ViewGroup navContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai);
        showBackBtn();
        // Assigned before the request starts, so the success callback can add items to it.
        navContainer = (ViewGroup) findViewById(R.id.ai_nav_container);
        setTitle("AI服务");
        findViewById(R.id.title_bar).setBackgroundColor(getResources().getColor(R.color.transparent));
        final String result = getIntent().getStringExtra(KEY_RESULT);
        if (StringUtils.isNotBlank(result)) {
            // Runs the hand-off 200 ms later, after onCreate has returned, rather than inline.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SpeechFragment speechFragment = (SpeechFragment) getSupportFragmentManager().findFragmentById(R.id.fragment2);
                    speechFragment.dealWithResult(result);
                }
            }, 200);

        }
        // The request is asynchronous; items appear only when onSuccess is called.
        HttpUtil.getScopes(2818, new HttpUtil.CommonResultCallback<List<Poi>>() {
            @Override
            public void onSuccess(CommonResult<List<Poi>> results) {
                List<Poi> pois = results.getResult();
                // A null or empty result adds nothing, leaving the container as the layout defines
                // it.
                if (pois != null && !pois.isEmpty()) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    for (final Poi poi : pois) {
                        // Inflating with navContainer as parent but attachToRoot false gives the
                        // item LinearLayout params without attaching it. Margins can then be set
                        // before addView.
                        TextView item = (TextView) inflater.inflate(R.layout.item_ai_nav, navContainer, false);
                        item.setText(poi.getPoiName());
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, AiDetailActivity.class);
                                // Sent as a parcelable; AiDetailActivity reads it back with
                                // getParcelableExtra under the same key.
                                intent.putExtra(AiDetailActivity.KEY_POI, poi);
                                startActivity(intent);
                            }
                        });
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) item.getLayoutParams();
                        // 5 dp on each side, converted to pixels, so neighbouring items end up 10
                        // dp apart.
                        layoutParams.setMargins(Utils.dip2px(context, 5), 0, Utils.dip2px(context, 5), 0);
                        navContainer.addView(item);
                    }
                }
            }
        });
    }
}
