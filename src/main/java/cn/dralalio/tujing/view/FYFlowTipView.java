/*
 * Inflates a picture, a text and a retry button into a centred vertical layout and switches them
 * between two looks, the error look and the empty look, kept in type. resetFlowTipType sets the
 * look. show reapplies that look, may override the text, wires the retry button to the caller's
 * listener and makes the view visible.
 */
package cn.dralalio.tujing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dralalio.tujing.api.ErrorButtonListen;

import com.tourjing.huangmei.R;

/**
 * The tip shown in place of content that could not be loaded: a picture, a text and a retry
 * button. Its type is a network error unless reset to TYPE_EMPTY (nothing to show).
 */
public class FYFlowTipView extends LinearLayout {
    public static final int TYPE_NET_ERROR = 0;
    public static final int TYPE_EMPTY = 17;

    private final ImageView tipImage;
    private final TextView tipText;
    private final Button retryButton;
    /**
     * The look that show() restores. It starts as the network error and changes only through
     * resetFlowTipType.
     */
    private int type = TYPE_NET_ERROR;

    public FYFlowTipView(Context context) {
        this(context, null);
    }

    public FYFlowTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(android.view.Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.view_flow_tip, this, true);
        tipImage = (ImageView) findViewById(R.id.flow_tip_image);
        tipText = (TextView) findViewById(R.id.flow_tip_text);
        retryButton = (Button) findViewById(R.id.flow_tip_retry);
        // Gives a new view the error look at once, so it has an image and text even if show() is
        // never called.
        resetFlowTipType(TYPE_NET_ERROR);
    }

    public void resetFlowTipType(int type) {
        this.type = type;
        // Every type other than TYPE_EMPTY gets the error look, not just TYPE_NET_ERROR.
        if (type == TYPE_EMPTY) {
            tipImage.setImageResource(R.drawable.core_tip_empty);
            tipText.setText(R.string.core_tip_empty);
        } else {
            tipImage.setImageResource(R.drawable.core_tip_error);
            tipText.setText(R.string.core_tip_net_error);
        }
    }

    /**
     * Makes the view visible with the tip (the type's own text when null); the retry button calls
     * listen.trayAgain().
     */
    public void show(String tip, final ErrorButtonListen listen) {
        // Restores the type's own text first, so a custom tip from an earlier show() does not
        // linger when this call passes null.
        resetFlowTipType(type);
        if (tip != null) {
            tipText.setText(tip);
        }
        // Replaces any earlier listener, so only the latest show()'s listen answers a click; with
        // a null listen the button does nothing.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listen != null) {
                    listen.trayAgain();
                }
            }
        });
        setVisibility(View.VISIBLE);
    }
}
