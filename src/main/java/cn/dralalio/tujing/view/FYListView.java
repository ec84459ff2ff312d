/*
 * Adds a pull-down header and a click-to-load footer to a list. onTouchEvent grows the header by a
 * damped share of each downward drag while the list is at its top. On release it either collapses
 * the header or holds it open at headerHeight and calls onRefresh. A footer click calls
 * onLoadMore. The refreshing and loading flags block repeat calls until the owner ends them with
 * stopRefresh or stopLoadMore.
 */
package cn.dralalio.tujing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tourjing.huangmei.R;

/**
 * A ListView with pull-to-refresh: pulling the top of the list down past the header's height and
 * letting go calls onRefresh(); the footer, when enabled, calls onLoadMore() on a click. The
 * owner ends them with stopRefresh() / stopLoadMore().
 */
public class FYListView extends ListView {
    /**
     * Drag damping: the header grows by the finger's travel divided by this, so a 90 px drag adds
     * 50 px; the int cast drops fractions, so a 1 px move adds nothing.
     */
    private static final float OFFSET_RADIO = 1.8f;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listener;
    private final View headerContent;
    private final TextView headerHint;
    private final TextView headerTime;
    private final View footer;
    private final TextView footerHint;
    /**
     * Pixel height the header must pass for a release to start a refresh, and also the height it
     * is held at while refreshing.
     */
    private final int headerHeight;
    /**
     * Raw Y of the last touch seen. The value -1 means none since the last release, and
     * onTouchEvent then takes the current event's Y so the first delta is 0.
     */
    private float lastY = -1;
    private boolean refreshing;
    private boolean loading;

    public FYListView(Context context) {
        this(context, null);
    }

    public FYListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.view_list_header, this, false);
        headerContent = header.findViewById(R.id.list_header_content);
        headerHint = (TextView) header.findViewById(R.id.list_header_hint);
        headerTime = (TextView) header.findViewById(R.id.list_header_time);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.core_list_header_height);
        // The header starts collapsed, so it takes no room until pulled.
        setHeaderHeight(0);
        addHeaderView(header, null, false);

        footer = inflater.inflate(R.layout.view_list_footer, this, false);
        footerHint = (TextView) footer.findViewById(R.id.list_footer_hint);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        // Loading more stays off, with the footer hidden, until the owner enables it.
        setPullLoadEnable(false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        footer.setVisibility(enable ? View.VISIBLE : View.GONE);
        footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    public void stopRefresh() {
        // Acts only while a refresh runs, so a stray call does not collapse a header the user is
        // still dragging.
        if (refreshing) {
            refreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footerHint.setText(R.string.core_list_footer_normal);
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
        // Negative heights clamp to 0. With the header at 30 px, an upward drag of 90 px gives 30
        // + (-50) = -20, which is stored as 0.
        lp.height = Math.max(0, height);
        headerContent.setLayoutParams(lp);
    }

    private int getHeaderHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void startLoadMore() {
        // Ignores clicks while a load runs or when no listener is set; loading stays true until
        // stopLoadMore.
        if (!loading && listener != null) {
            loading = true;
            footerHint.setText(R.string.core_list_footer_loading);
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Pulls only when no refresh runs and the first row is visible, and only if the
                // header is already open or the finger moves down. An open header also shrinks on
                // upward moves.
                if (!refreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    headerHint.setText(getHeaderHeight() > headerHeight
                            ? R.string.core_list_header_ready : R.string.core_list_header_normal);
                    // Keeps the list pinned at its top while the header changes. Returning true
                    // keeps the list itself from scrolling with this move.
                    setSelection(0);
                    return true;
                }
                break;
            // Every other action, such as up or cancel, ends the gesture. A header past
            // headerHeight with a listener set starts a refresh; any other open header snaps shut.
            default:
                lastY = -1;
                if (!refreshing && getHeaderHeight() > 0) {
                    if (getHeaderHeight() > headerHeight && listener != null) {
                        refreshing = true;
                        setHeaderHeight(headerHeight);
                        headerHint.setText(R.string.core_list_header_loading);
                        listener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
