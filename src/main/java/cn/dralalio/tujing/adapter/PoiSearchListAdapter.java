/*
 * Shows Poi search results in a list, one row per Poi with its name and icon. getView reuses
 * recycled rows and caches their child views in a ViewHolder stored as the row's tag. Taps on a
 * row go to an optional OnPoiListItemClickListener, which the caller registers and which is read
 * at tap time.
 */
package cn.dralalio.tujing.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dralalio.tujing.bean.Poi;
import cn.dralalio.tujing.util.Utils;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.tourjing.huangmei.R;

import java.util.List;

public class PoiSearchListAdapter extends ArrayAdapter<Poi> {
    /**
     * Created from the activity in the constructor and used by getView to inflate new rows.
     */
    private LayoutInflater inflater;
    private OnPoiListItemClickListener onPoiListItemClickListener;

    public PoiSearchListAdapter(Activity context, List<Poi> objects) {
        super(context, R.layout.popup_search_window_list_item, objects);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the whole contents: old items are removed before the new ones are added, so nothing
     * from an earlier search remains.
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
            convertView = inflater.inflate(R.layout.popup_search_window_list_item, parent, false);
        }
        // A recycled row already carries its holder in the tag, but a freshly inflated one has
        // none, so the view lookups run once per row view.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if(holder == null) {
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.popup_search_list_item_name);
            holder.list_item_layout = (RelativeLayout) convertView.findViewById(R.id.popup_search_list_item_layout);
            holder.imageAware = new ImageViewAware((ImageView) convertView.findViewById(R.id.popup_search_list_item_icon), false);
            convertView.setTag(holder);
        }
        final Poi poi = getItem(position);
        holder.name.setText(poi.getPoiName());
        Utils.loadImage(holder.imageAware, poi.getIcon());
        // The listener is reassigned on every bind so that it captures this position's poi rather
        // than the one the recycled row showed before.
        holder.list_item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets rows be tapped before any listener is registered. The field
                // is read at tap time, so a later setter call still takes effect.
                if(onPoiListItemClickListener != null) {
                    onPoiListItemClickListener.onPoiListItemClick(poi);
                }
            }
        });
        return convertView;
    }

    public void setOnPoiListItemClickListener(OnPoiListItemClickListener onPoiListItemClickListener) {
        this.onPoiListItemClickListener = onPoiListItemClickListener;
    }

    public interface OnPoiListItemClickListener {
        void onPoiListItemClick(Poi poi);
    }

    private static class ViewHolder {
        TextView name;
        ImageAware imageAware;
        RelativeLayout list_item_layout;
    }
}
