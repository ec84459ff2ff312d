/*
 * A small popup menu tied to one poi id, with three actions. The daohang action fetches the Poi
 * and starts car navigation. For a scenic spot that has child POIs, it first fetches the scopes
 * and lets the user pick one from a list. The jiangjie action fetches the Poi and opens either a
 * scope map or a detail screen. The zhoubian action opens the around screen. Every action
 * dismisses the popup right away, without waiting for a response. The callbacks then work only
 * through the captured context.
 */
package cn.dralalio.tujing.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.dralalio.tujing.activity.AroundActivity;
import cn.dralalio.tujing.activity.DetailActivity;
import cn.dralalio.tujing.activity.ScopeMapActivity;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.model.common.CommonResult;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.Utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.tourjing.huangmei.R;

import java.util.List;

public class VrMenuPopup extends PopupWindow {

    /**
     * poiId is captured by each click handler and is only sent to the server when a button is
     * pressed.
     */
    public VrMenuPopup(final Context context, final long poiId) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_vr_menu,
                null);

        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(Utils.dip2px(context, 130));
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置透明背景，弹出窗体可点击，点击外部可关闭
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Focusable plus outside-touchable, with the non-null background set above, lets a touch
        // outside the popup or the back key close it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        contentView.findViewById(R.id.daohang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is asynchronous, and this callback handles only success. A null
                // result gets a toast and nothing else.
                HttpUtil.getPoi(poiId, new HttpUtil.CommonResultCallback<Poi>() {
                    @Override
                    public void onSuccess(CommonResult<Poi> results) {
                        Poi poi = results.getResult();
                        if (poi == null) {
                            Utils.showToast(context, "没有查询到景点信息", Toast.LENGTH_SHORT);
                            return;
                        }
                        // A scenic spot (depth 0, the ssId scopes.do takes) that has child POIs gets
                        // a list of its scopes to choose the destination from. Any other POI is
                        // navigated to directly.
                        if (poi.getDepth() == 0 && poi.getPoiCount() > 0) {
                            // The scopes are requested with the spot's own poi id, taken from the
                            // fetched Poi.
                            HttpUtil.getScopes(poi.getPoiId(), new HttpUtil.CommonResultCallback<List<Poi>>() {
                                @Override
                                public void onSuccess(CommonResult<List<Poi>> results) {
                                    final List<Poi> result = results.getResult();
                                    Log.e("VrMenuPopup", "onSuccess: " + result);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    // ArrayAdapter labels each row with the Poi's toString().
                                    builder.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, result), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // which is the tapped row's index into the fetched
                                            // list. This local poi shadows the outer spot and
                                            // becomes the navigation target.
                                            Poi poi = result.get(which);
                                            AmapNaviParams params = new AmapNaviParams(null, null, new com.amap.api.maps.model.Poi(poi.getPoiName(), new LatLng(poi.getLat(), poi.getLng()), ""), AmapNaviType.DRIVER);
                                            params.setUseInnerVoice(true);
                                            AmapNaviPage.getInstance().showRouteActivity(context, params, null);
                                        }
                                    });
                                    builder.show();
                                }
                            });
                        } else {
                            // This navigates straight to the fetched POI's coordinates in driving
                            // mode, with AMap's built-in voice.
                            AmapNaviParams params = new AmapNaviParams(null, null, new com.amap.api.maps.model.Poi(poi.getPoiName(), new LatLng(poi.getLat(), poi.getLng()), ""), AmapNaviType.DRIVER);
                            params.setUseInnerVoice(true);
                            AmapNaviPage.getInstance().showRouteActivity(context, params, null);
                        }
                    }
                });
                // This runs right after the request is sent, so the popup is already gone when the
                // response arrives.
                VrMenuPopup.this.dismiss();
            }
        });
        contentView.findViewById(R.id.jiangjie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpUtil.getPoi(poiId, new HttpUtil.CommonResultCallback<Poi>() {
                    @Override
                    public void onSuccess(CommonResult<Poi> results) {
                        Poi poi = results.getResult();
                        if (poi == null) {
                            Utils.showToast(context, "没有查询景点信息", Toast.LENGTH_SHORT);
                            return;
                        }
                        // Unlike the navigation action, depth is not checked here. Any POI with
                        // child POIs opens the scope map, and every other POI opens its detail
                        // screen.
                        if (poi.getPoiCount() > 0) {
                            Intent intent = new Intent(context, ScopeMapActivity.class);
                            intent.putExtra("poi_extra", poi);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, DetailActivity.class);
                            intent.putExtra("poi_extra", poi);
                            context.startActivity(intent);
                        }
                    }
                });
                VrMenuPopup.this.dismiss();
            }
        });

        contentView.findViewById(R.id.zhoubian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No poi id or Poi is passed to the around screen.
                context.startActivity(new Intent(context, AroundActivity.class));
                VrMenuPopup.this.dismiss();
            }
        });

    }
}
