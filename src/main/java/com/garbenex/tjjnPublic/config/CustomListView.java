package com.garbenex.tjjnPublic.config;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more, for lists fetched page by page.
 * <ul>
 * <li>Pull down while the list is at its top and let go: onRefresh(); load-more waits until
 * onRefreshComplete().</li>
 * <li>A footer "加载更多" is shown while the last page was full (result size >= page size);
 * tapping it, or scrolling to the end of the list, calls onLoad() (once, until
 * onLoadComplete()).</li>
 * </ul>
 * There is no header row, so item positions are the adapter's positions; the footer is not
 * selectable, so item clicks never reach it.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

    /** How far (dp) the finger must pull down at the top to refresh. */
    private static final int PULL_DISTANCE_DP = 60;

    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;

    private final TextView footerText;
    private final int pullDistance;

    private int pageSize = 10;
    private boolean hasMore = false;
    private boolean refreshing = false;
    private boolean loading = false;

    /** y of the touch that started at the top of the list, or -1. */
    private float pullStartY = -1;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density);

        // The text sits in a wrapper so that hiding it leaves a footer row of no height.
        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        footerText.setPadding(padding, padding, padding, padding);
        footerText.setGravity(Gravity.CENTER);
        footerText.setText("加载更多");
        footerText.setVisibility(View.GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        footer.addView(footerText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);

        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    /**
     * Rows the server returns for a full page.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Rows of the page just received: a full page means there may be more, so the footer is
     * shown; a shorter one means the end was reached, so it is hidden.
     */
    public void setResultSize(int resultSize) {
        hasMore = resultSize >= pageSize;
        footerText.setVisibility(hasMore ? View.VISIBLE : View.GONE);
    }

    /**
     * The first page asked by onRefresh() has arrived; load-more may go on from it.
     */
    public void onRefreshComplete() {
        refreshing = false;
    }

    /**
     * The page asked by onLoad() has arrived; the footer may load again.
     */
    public void onLoadComplete() {
        loading = false;
        footerText.setText("加载更多");
    }

    /**
     * A pull always reloads, even while an earlier request is pending (so a list whose request
     * reported no completion recovers); load-more waits for it to complete.
     */
    private void refresh() {
        if (refreshListener == null) {
            return;
        }
        refreshing = true;
        refreshListener.onRefresh();
    }

    private void load() {
        if (!hasMore || loading || refreshing || loadListener == null) {
            return;
        }
        loading = true;
        footerText.setText("正在加载...");
        loadListener.onLoad();
    }

    private boolean isAtTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = getChildAt(0);
        return first == null || first.getTop() >= getPaddingTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pullStartY = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullStartY < 0 && isAtTop()) {
                    pullStartY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pullStartY >= 0 && ev.getY() - pullStartY >= pullDistance && isAtTop()) {
                    refresh();
                }
                pullStartY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                pullStartY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            load();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Pulled down at the top: reload from the first page.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Asked for more at the end: fetch the next page.
     */
    public interface OnLoadListener {
        void onLoad();
    }
}
