/*
 * Lists scenic spots as Poi rows showing name, level, ticket price, opening time and icon. getView
 * reuses row views through a ViewHolder held in the row's tag and binds three actions per row.
 * Tapping the row opens either a scope map or a detail screen. The navigation view starts AMap
 * driving directions to the spot. A 360 view opens the spot's VR page in WebActivity when a URL
 * exists. Every screen is started from the activity given to the constructor.
 */
package cn.dralalio.tujing.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dralalio.tujing.activity.DetailActivity;
import cn.dralalio.tujing.activity.ScopeMapActivity;
import cn.dralalio.tujing.activity.WebActivity;
import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.util.Utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.tourjing.huangmei.R;

import java.util.List;

public class ScenicSpotListAdapter extends ArrayAdapter<Poi> {
    private LayoutInflater inflater;
    /**
     * Kept as an Activity because every click handler starts a screen or the route page from it.
     */
    private Activity context;

    public ScenicSpotListAdapter(Activity context, List<Poi> objects) {
        super(context, R.layout.scenic_spot_list_item, objects);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces all items with the given list, dropping the previous ones first.
     */
    public void setData(List<Poi> list) {
        clear();
        addAll(list);
    }

    @SuppressLint("ResourceAsColor")
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_around_list, parent, false);
        }
        // The view lookups run only when the row view has no holder tag yet, which is the first
        // time that view is used.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if(holder == null) {
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.list_item_layout = (ViewGroup) convertView.findViewById(R.id.list_item_layout);
            holder.imageAware = new ImageViewAware((ImageView) convertView.findViewById(android.support.v4.R.id.icon), false);
            holder.level =  (TextView) convertView.findViewById(R.id.scenic_spot_item_level);
            holder.time = (TextView) convertView.findViewById(android.support.v4.R.id.time);
            holder.nav = convertView.findViewById(R.id.vr_nav);
            holder.vr360 = convertView.findViewById(R.id.vr360);
            convertView.setTag(holder);
        }
        // poi and poiName are final so that the click listeners created below can capture them for
        // this row.
        final Poi poi = getItem(position);
        final String poiName = poi.getPoiName();
        holder.name.setText(poiName);
        holder.level.setText(poi.getSsLevel());
        holder.price.setText(poi.getTicketPrice());
        holder.time.setText(poi.getOpenTime());
        Utils.loadImage(holder.imageAware, poi.getIcon());
        holder.list_item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A poi count above zero opens ScopeMapActivity, and anything else opens
                // DetailActivity. For example, a count of 4 goes to the scope map, while 0 goes to
                // the detail screen. Both screens receive the Poi under the key poi_extra.
                if(poi.getPoiCount() > 0) {
                    Intent i = new Intent(context, ScopeMapActivity.class);
                    i.putExtra("poi_extra", poi);
                    context.startActivity(i);
                } else {
                    Intent i = new Intent(context, DetailActivity.class);
                    i.putExtra("poi_extra", poi);
                    context.startActivity(i);
                }
            }
        });
        holder.nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fully qualified name avoids a clash with the app's own Poi bean. Only the
                // destination is given, built from the spot's name and coordinates, in driving
                // mode.
                AmapNaviParams p = new AmapNaviParams(null, null, new com.amap.api.maps.model.Poi(poiName, new LatLng(poi.getLat(), poi.getLng()), ""), AmapNaviType.DRIVER);
                p.setUseInnerVoice(true);
                AmapNaviPage.getInstance().showRouteActivity(context, p, null);
            }
        });
        final String vrUrl = poi.getVrUrl();
        // The 360 button is hidden when the spot has no VR URL. Visibility is set in both branches
        // because a recycled row may carry the previous state. A hidden button keeps its old
        // listener but cannot be tapped.
        if(TextUtils.isEmpty(vrUrl)) {
            holder.vr360.setVisibility(View.GONE);
        } else {
            holder.vr360.setVisibility(View.VISIBLE);
            holder.vr360.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, WebActivity.class);
                    // WebActivity receives the URL, the spot name as its title, and false for
                    // PARAM_NO_CACHE.
                    i.putExtra("PARAM_URL", vrUrl);
                    i.putExtra("KEY_TITLE", poiName);
                    i.putExtra("PARAM_NO_CACHE", false);
                    context.startActivity(i);
                }
            });
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView level;
        TextView price;
        TextView time;
        ImageAware imageAware;
        ViewGroup list_item_layout;

        /**
         * nav and vr360 are held as plain Views because only clicks and visibility are needed on
         * them.
         */
        View nav;
        View vr360;


    }
}
