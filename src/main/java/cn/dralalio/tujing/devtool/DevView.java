/*
 * Process-wide single floating button drawn over other windows through the WindowManager.
 * createView adds the overlay the first time and then only updates its label. Dragging the button
 * moves the overlay so it stays centred under the finger. hide removes the overlay and resets the
 * state, so the next createView builds it again.
 */
package cn.dralalio.tujing.devtool;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tourjing.huangmei.R;

public class DevView {
    public static final String TAG = "OverlayService";
    private static DevView instance;
    Button mFloatView;
    LinearLayout mFloatLayout;
    WindowManager.LayoutParams wmParams;
    WindowManager mWindowManager;

    /**
     * Created lazily on first use and shared by every caller.
     */
    public static DevView getInstance() {
        if (instance == null) instance = new DevView();
        return instance;
    }

    public void createView(Activity activity, String text) {
        // The overlay is built and added on the first call and after a hide; other calls just
        // change the button text.
        if (wmParams == null) {
            wmParams = new WindowManager.LayoutParams();
            mWindowManager = activity.getWindowManager();
            // A TYPE_SYSTEM_ALERT window needs the system-alert-window permission, otherwise
            // addView fails.
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            wmParams.format = PixelFormat.RGBA_8888;
            // Not focusable, so keys and focus stay with the window underneath.
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            wmParams.gravity = Gravity.LEFT | Gravity.TOP;
            wmParams.x = 0;
            wmParams.y = 0;
            wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            mFloatLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dev_layout, null);
            mWindowManager.addView(mFloatLayout, wmParams);
            mFloatView = (Button) mFloatLayout.findViewById(R.id.bt_loc);
            mFloatView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Centres the layout on the touch point, raised 40 pixels. For example, rawX
                    // 300 and a layout width of 100 give x = 250.
                    wmParams.x = (int) event.getRawX() - mFloatLayout.getWidth() / 2;
                    wmParams.y = (int) event.getRawY() - mFloatLayout.getHeight() / 2 - 40;

                    mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                    // Returning false leaves the event unconsumed, so the click listener can still
                    // receive it.
                    return false;
                }
            });

            mFloatView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }
        mFloatView.setText(text);
        mFloatView.invalidate();
    }

    public void hide() {
        // Guarded on mWindowManager, so calling hide before createView, or twice, does nothing.
        if (mWindowManager != null) {
            mWindowManager.removeView(mFloatLayout);
            mWindowManager = null;
            // The next createView builds and adds the overlay again.
            wmParams = null;
        }
    }
}
