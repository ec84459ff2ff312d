/*
 * Shows a list dialog of actions for a Poi: navigate to it by car in the AMap navigation page,
 * open its detail screen, or open its VR URL in a web screen. The third entry appears only when
 * the Poi has a non-blank VR URL.
 */
package cn.dralalio.tujing.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import cn.dralalio.tujing.activity.DetailActivity;
import cn.dralalio.tujing.activity.WebActivity;
import cn.dralalio.tujing.bean.Poi;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;

import org.apache.commons.lang3.StringUtils;

public class AiPoiDialogHelper {

    public static void showAiPoiDialog(Context context, Poi poi) {
        String[] menu = new String[]{"导航", "详情", "全景"};
        // isBlank covers null, empty and whitespace-only URLs. Dropping the entry means index 2,
        // and so the web branch, can never be chosen.
        if (StringUtils.isBlank(poi.getVrUrl())) {
            menu = new String[]{"导航", "详情"};
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, menu), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row index into menu, so 0 navigates, 1 opens details, and anything
                // else opens the VR web page.
                switch (which) {
                    case 0:
                        // No start point is given. The destination is built from the Poi's name
                        // and its lat/lng, with an empty id string.
                        AmapNaviParams params = new AmapNaviParams(null, null, new com.amap.api.maps.model.Poi(poi.getPoiName(), new LatLng(poi.getLat(), poi.getLng()), ""), AmapNaviType.DRIVER);
                        params.setUseInnerVoice(true);
                        AmapNaviPage.getInstance().showRouteActivity(context, params, null);
                        break;
                    case 1:
                        Intent intent = new Intent(context, DetailActivity.class);
                        intent.putExtra("poi_extra", poi);
                        // The flag is passed as the string "false", not as a boolean extra.
                        intent.putExtra("continuePlayMp3", "false");
                        context.startActivity(intent);
                        break;
                    default:
                        Intent intent1 = new Intent(context, WebActivity.class);
                        intent1.putExtra("PARAM_URL", poi.getVrUrl());
                        intent1.putExtra("KEY_TITLE", poi.getPoiName());
                        intent1.putExtra("PARAM_SHOW_VR_MENU", true);
                        intent1.putExtra("PARAM_POI_ID", poi.getPoiId());
                        intent1.putExtra("PARAM_NO_CACHE", false);
                        context.startActivity(intent1);
                }
            }
        });
        builder.show();
    }


}
