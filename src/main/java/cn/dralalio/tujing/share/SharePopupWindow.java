/*
 * Popup that lists share targets. Each button reports its index to the callback and then
 * dismisses. The activity window is dimmed to half opacity when the popup is built, and only the
 * dismiss listener restores it, so every way of closing (a target, cancel, or a tap above the
 * panel) undims the screen.
 */
package cn.dralalio.tujing.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.tourjing.huangmei.R;

/**
 * 分享方式选择面板：微信好友(0)、朋友圈(1)、QQ(2)
 */
public class SharePopupWindow extends PopupWindow {

	public SharePopupWindow(final Activity context, final ShareActionCallback shareActionCallback) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View mMenuView = inflater.inflate(R.layout.share_pop_window, null);
		// The order of these ids sets the share type passed on: index 0, 1 and 2 match the
		// callback's types.
		int[] ids = {R.id.share_weixin, R.id.share_pengyouquan, R.id.share_qq};
		for (int i = 0; i < ids.length; i++) {
			// Copied into a final local so that each anonymous listener captures its own index.
			final int shareType = i;
			mMenuView.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (shareActionCallback != null) {
						shareActionCallback.getChooseShareType(shareType);
					}
					dismiss();
				}
			});
		}
		mMenuView.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareActionCallback != null) {
					shareActionCallback.cancelShare();
				}
				dismiss();
			}
		});

		// Dimming happens here at construction, not at show time.
		backgroundAlpha(context, 0.5f);

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		this.setFocusable(true);

		// 点击分享面板以外的区域关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Top of the share panel within the content view. An ACTION_UP above it landed on
				// the dimmed area: a release at y=100 with the panel top at 300 dismisses.
				int height = mMenuView.findViewById(R.id.fp_linear_share).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < height) {
					dismiss();
				}
				// Returns true for every event, so the content view consumes all touches that
				// reach it.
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

	public void backgroundAlpha(Activity activity, float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}
}
