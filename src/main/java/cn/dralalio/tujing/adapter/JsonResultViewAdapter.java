/*
 * Binds JsonResult items into a RecyclerView using a row layout chosen by the caller, so one
 * adapter can serve several list styles. The ViewHolder looks up a fixed set of view ids once and
 * leaves a field null when the layout lacks that id. Binding then fills only the views that exist.
 * A phone button starts a call, and a navigation button opens AMap's route page toward the item's
 * coordinates. New rows are inflated with the inflater inherited from the base adapter.
 */
package cn.dralalio.tujing.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dralalio.tujing.model.json.JsonResult;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.SystemUtils;
import cn.dralalio.tujing.util.Utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.tourjing.huangmei.R;

public class JsonResultViewAdapter extends BaseArrayRecyclerViewAdapter<JsonResult, JsonResultViewAdapter.ViewHolder> {

	/**
	 * Used as the context for opening the AMap route page from the navigation button.
	 */
	private Context context;
	/**
	 * Row layout inflated for every item; the views it contains decide which ViewHolder fields are
	 * found and bound.
	 */
	@LayoutRes
	private int layout;

	public JsonResultViewAdapter(Context context, @LayoutRes int layout) {
		super(context);
		this.layout = layout;
		this.context = context;
	}

	/**
	 * Each block is guarded because a layout may omit that view, so binding only touches the views
	 * the holder found.
	 */
	@Override
	protected void onBindOnSelectViewHolder(ViewHolder holder, final JsonResult item) {
		if(holder.img != null) {
			// The item's image value is appended to HttpUtil.IMG_IP to form the address that is
			// loaded.
			Utils.loadImage(holder.img, HttpUtil.IMG_IP + item.getImg());
		}
		if(holder.text != null) {
			holder.text.setText(item.getText());
		}
		if(holder.name != null) {
			holder.name.setText(item.getName());
		}
		if(holder.address != null) {
			holder.address.setText(item.getAddress());
		}
		if(holder.tel != null) {
			holder.tel.setText(item.getTel());
		}
		// A null or empty level hides the badge. The VISIBLE call in the other branch is needed
		// because a recycled holder may have been hidden for an earlier item.
		if(holder.level != null) {
			String level = item.getLevel();
			if(TextUtils.isEmpty(level)) {
				holder.level.setVisibility(View.GONE);
			} else  {
				holder.level.setVisibility(View.VISIBLE);
				holder.level.setText(level);
			}
		}
		if(holder.time != null) {
			holder.time.setText(item.getTime());
		}

		// The call button is shown only when the item has a phone number, and both branches set
		// visibility so recycled rows do not keep a stale state.
		if(holder.btnTel != null) {
			if(!TextUtils.isEmpty(item.getTel())) {
				holder.btnTel.setVisibility(View.VISIBLE);
				holder.btnTel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SystemUtils.call(Utils.getContext(), item.getTel());
					}
				});
			} else {
				holder.btnTel.setVisibility(View.GONE);
			}
		}

		if(holder.btnNav != null) {
			holder.btnNav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the destination is passed, built from the item's name, latitude and
					// longitude, with driving mode.
					AmapNaviParams p = new AmapNaviParams(null, null, new Poi(item.getName(), new LatLng(item.getLat(), item.getLng()), ""), AmapNaviType.DRIVER);
					p.setUseInnerVoice(true);
					AmapNaviPage.getInstance().showRouteActivity(context, p, null);
				}
			});
		}
	}

	@Override
	@NonNull
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = inflater.inflate(layout, parent, false);
		return new ViewHolder(view);
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageViewAware img;
		TextView name;
		TextView text;
		TextView address;
		TextView tel;
		TextView level;
		TextView time;
		ImageButton btnTel;
		ImageButton btnNav;

		public ViewHolder(View itemView) {
			super(itemView);
			// The image view is wrapped for the image loader only when the layout has one;
			// otherwise img stays null and no image is loaded.
			ImageView imgView = (ImageView) itemView.findViewById(R.id.img);
			if(imgView != null) {
				img = new ImageViewAware(imgView);
			}
			name = (TextView) itemView.findViewById(R.id.name);
			// The text and time ids come from the support library's R class, so layouts must use
			// those ids for these two fields.
			text = (TextView) itemView.findViewById(android.support.v4.R.id.text);
			address = (TextView) itemView.findViewById(R.id.address);
			tel = (TextView) itemView.findViewById(R.id.tel);
			level = (TextView) itemView.findViewById(R.id.level);
			time = (TextView) itemView.findViewById(android.support.v4.R.id.time);
			btnTel = (ImageButton) itemView.findViewById(R.id.btn_tel);
			btnNav = (ImageButton) itemView.findViewById(R.id.btn_nav);
		}
	}
}
