/*
 * A bottom popup for choosing a payment method. Building it dims the host activity to half
 * opacity. Each choice reports to the optional PayActionCallback and then dismisses: the first row
 * passes 0 to getChoosePayChannel, the second row passes 1, and cancel calls cancelShare. A touch
 * released above the panel also dismisses. Every way of dismissing runs the dismiss listener,
 * which restores full opacity.
 */
package cn.dralalio.tujing.pay.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dralalio.tujing.pay.api.PayActionCallback;

import com.tourjing.huangmei.R;

public class PayPopWindow extends PopupWindow {

	public PayPopWindow(final Activity context,final PayActionCallback payActionCallback) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View mMenuView = inflater.inflate(R.layout.pay_pup_window, null);
		LinearLayout weiXinPay = (LinearLayout) mMenuView.findViewById(R.id.pay_weixin);
		LinearLayout aliPay = (LinearLayout) mMenuView.findViewById(R.id.pay_alipay);
		TextView cancel = (TextView) mMenuView.findViewById(R.id.pay_cancel);

		// Dimming happens in the constructor rather than when the popup is shown, so the activity
		// stays dimmed from construction until the popup is dismissed.
		backgroundAlpha(context, 0.5f);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(payActionCallback!=null){
					payActionCallback.cancelShare();
				}
				dismiss();
			}
		});

		weiXinPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(payActionCallback!=null){
					payActionCallback.getChoosePayChannel(0);
				}
				dismiss();
			}
		});

		aliPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(payActionCallback!=null){
					payActionCallback.getChoosePayChannel(1);
				}
				dismiss();
			}
		});

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background is fully transparent, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);

		this.setFocusable(true);

		// Dismiss when the touch is released above the pay panel
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The panel's top edge within the content view is the threshold. With the panel
				// top at 400 px, a release at y=250 dismisses and a release at y=500 does not.
				int height = mMenuView.findViewById(R.id.fp_linear_share).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches the content view itself.
				return true;
			}
		});

		this.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(context, 1f);
			}
		});

	}

	/**
	 * The alpha applies to the whole activity window: 0.5 dims it and 1 restores it.
	 */
	public void backgroundAlpha(Activity activity, float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}
}
