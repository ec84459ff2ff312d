/*
 * Renders a list of Order records as pay-history rows, inflating each row view once and caching
 * its child views in a holder stored as the view's tag, so recycled rows skip the lookups. setData
 * replaces the adapter's whole contents, and getView fills in each row's title, amount, channel
 * label and icon.
 */
package cn.dralalio.tujing.pay.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dralalio.tujing.bean.Order;
import cn.dralalio.tujing.util.HttpUtil;
import cn.dralalio.tujing.util.Utils;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.tourjing.huangmei.R;

import java.util.List;

public class PayDetailAdapter extends ArrayAdapter<Order> {
	private LayoutInflater inflater;
	private Context context;

	public PayDetailAdapter(Context context, int textViewResourceId, List<Order> objects) {
		super(context, textViewResourceId, objects);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Clears before adding so the adapter holds exactly the given orders instead of appending them
	 * to the earlier ones.
	 */
	public void setData(List<Order> list) {
		clear();
		addAll(list);
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_pay_item, parent, false);
		}
		// A freshly inflated row has no tag yet, so the holder is built once per row view and
		// reused whenever the list passes that view back as convertView.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.payInfo = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.payChannel = (TextView) convertView.findViewById(R.id.pay_channel);
			holder.list_item_layout = (RelativeLayout) convertView.findViewById(R.id.list_item_layout);
			holder.imageAware = new ImageViewAware((ImageView) convertView.findViewById(android.support.v4.R.id.icon), false);
			convertView.setTag(holder);
		}

		Order order = this.getItem(position);

		if (order != null) {

			// An order with an empty or null body falls back to the app name followed by a fixed
			// suffix.
			if (TextUtils.isEmpty(order.getBody())) {
				holder.payInfo.setText(context.getResources().getString(R.string.app_name) + "景区付费");
			} else {
				holder.payInfo.setText(order.getBody());
			}

			// toPlainString avoids scientific notation, so an amount of 1E+1 is shown as 10.
			holder.price.setText("￥" + order.getTotalAmount().toPlainString());

			// Cleared first because a recycled row would otherwise keep the previous order's label
			// when this order's channel is empty or matches none of the prefixes. Matching is by
			// prefix, so any value beginning with wx_pay gets the second label.
			holder.payChannel.setText("");
			if (!TextUtils.isEmpty(order.getPayChannel())) {
				if (order.getPayChannel().startsWith("ali_pay")) {
					holder.payChannel.setText("支付宝支付");
				} else if (order.getPayChannel().startsWith("wx_pay")) {
					holder.payChannel.setText("微信支付");
				} else if (order.getPayChannel().startsWith("cdkey")) {
					holder.payChannel.setText("激活码");
				}
			}

			// The icon URL comes from the order's poi id and is loaded into the row's icon view
			// through the ImageViewAware wrapper.
			Utils.loadImage(holder.imageAware,HttpUtil.getIconUrl(order.getPoiId()));
		}

		return convertView;
	}

	/**
	 * The looked-up child views of one row, kept on the row view as its tag.
	 */
	private static class ViewHolder {
		RelativeLayout list_item_layout;
		TextView payInfo;
		TextView price;
		TextView payChannel;
		ImageAware imageAware;
	}
}
