/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout), with only
 * the members the project calls, under the obfuscated names it calls them by. A vertical layout:
 * header, the content, footer. A pull down with the content at its top, or f(delay), refreshes;
 * a pull up with the content at its end, or (with c(true)) scrolling to the end, loads more while
 * load more is on (a(true)) and not finished (f(false)). l() and m() end them.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class SmartRefreshLayout extends LinearLayout implements h {
    private static com.scwang.smartrefresh.layout.a.b headerCreator;
    private static com.scwang.smartrefresh.layout.a.a footerCreator;

    private View header;
    private View footer;
    private View content;
    private com.scwang.smartrefresh.layout.c.c refreshListener;
    private com.scwang.smartrefresh.layout.c.a loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled;
    private boolean loadMoreFinished;
    private boolean loadMoreAtEnd;
    private boolean footerWhenFinished;
    private boolean refreshing;
    private boolean loading;
    private int primaryColorId;
    private int accentColorId;
    private float downY;
    private final int touchSlop;
    private final int pullDistance;

    public static void setDefaultRefreshHeaderCreater(com.scwang.smartrefresh.layout.a.b creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreater(com.scwang.smartrefresh.layout.a.a creator) {
        footerCreator = creator;
    }

    public SmartRefreshLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (48 * getResources().getDisplayMetrics().density);
        header = headerCreator != null ? (View) headerCreator.a(context, this) : new ClassicsHeader(context);
        paint(header);
        footer = footerCreator != null ? (View) footerCreator.a(context, this) : new ClassicsFooter(context);
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Any view added from outside is the content: it goes between header and footer and fills. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        content = child;
        super.addView(child, 1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        child.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                if (loadMoreAtEnd && v.canScrollVertically(-1) && !v.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    @Override
    public void c(int primaryColorId, int accentColorId) {
        this.primaryColorId = primaryColorId;
        this.accentColorId = accentColorId;
        paint(header);
        paint(footer);
    }

    private void paint(View view) {
        if (view != null && primaryColorId != 0) {
            view.setBackgroundResource(primaryColorId);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(getResources().getColor(accentColorId));
            }
        }
    }

    @Override
    public void g(boolean showWhenFinished) {
        footerWhenFinished = showWhenFinished;
    }

    /** Pull-down refresh on or off. */
    public void b(boolean enabled) {
        refreshEnabled = enabled;
    }

    /** Load more on or off. */
    public void a(boolean enabled) {
        loadMoreEnabled = enabled;
        showFooter();
    }

    /** Whether scrolling the content to its end loads more without a pull. */
    public void c(boolean enabled) {
        loadMoreAtEnd = enabled;
    }

    /** Whether everything is loaded: no more load more until this is cleared. */
    public void f(boolean finished) {
        loadMoreFinished = finished;
        showFooter();
    }

    public void a(com.scwang.smartrefresh.layout.c.c listener) {
        refreshListener = listener;
    }

    public void a(com.scwang.smartrefresh.layout.c.a listener) {
        loadMoreListener = listener;
    }

    /** Refreshes after the delay, as a pull down would. */
    public void f(int delayMs) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, delayMs);
    }

    /** Ends the refresh. */
    public void l() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    /** Ends the load more. */
    public void m() {
        loading = false;
        showFooter();
    }

    private void refresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        // The header only appears once a refresh has started and does not move, whereas in
        // SmartRefreshLayout it follows the finger during the pull.
        header.setVisibility(VISIBLE);
        if (refreshListener != null) {
            refreshListener.a_(this);
        }
    }

    private void loadMore() {
        if (loading || refreshing || !loadMoreEnabled || loadMoreFinished) {
            return;
        }
        loading = true;
        showFooter();
        if (loadMoreListener != null) {
            loadMoreListener.a(this);
        }
    }

    private void showFooter() {
        boolean noMore = loadMoreEnabled && loadMoreFinished && footerWhenFinished;
        if (footer instanceof TextView) {
            ((TextView) footer).setText(loading ? "Loading..." : "No more data");
        }
        footer.setVisibility(loading || noMore ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return pull(event.getY() - downY, touchSlop) != 0;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int pull = pull(event.getY() - downY, pullDistance);
            if (pull > 0) {
                refresh();
            } else if (pull < 0) {
                loadMore();
            }
        }
        return true;
    }

    /** 1: a pull down by more than min with the content at its top; -1: a pull up at its end; else 0. */
    private int pull(float dy, int min) {
        if (content == null) {
            return 0;
        }
        if (dy > min && refreshEnabled && !content.canScrollVertically(-1)) {
            return 1;
        }
        if (-dy > min && loadMoreEnabled && !loadMoreFinished && !content.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }
}
