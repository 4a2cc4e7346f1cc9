/*
 * Wraps an existing view in a SmartRefreshLayout and forwards its pull-to-refresh, load-more and
 * drag events to a RefreshCallback. The static block runs once when the class loads and registers
 * default header and footer creators on SmartRefreshLayout before any instance here is built. init
 * must run before the other instance methods; until then refreshLayout is null and they do
 * nothing. The wrapper takes the content view's place in its parent, so the screen layout stays
 * the same.
 */
package com.yx.shakeface.util;

import android.content.Context;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.yx.shakeface.R;

public class PullRefreshHelper implements View.OnDragListener, com.scwang.smartrefresh.layout.c.c, com.scwang.smartrefresh.layout.c.a {

	static {
		Log.i("pulltorefresh", "initheader==================");
		//设置全局的Header构建器
		SmartRefreshLayout.setDefaultRefreshHeaderCreater(new com.scwang.smartrefresh.layout.a.b() {
			@Override
			public com.scwang.smartrefresh.layout.a.e a(Context context, com.scwang.smartrefresh.layout.a.h layout) {
				layout.c(R.color.color_unknow_white, R.color.color_unknow_blue);
				return new ClassicsHeader(context).a(com.scwang.smartrefresh.layout.b.c.Translate);
			}
		});

		//设置全局的Footer构建器
		SmartRefreshLayout.setDefaultRefreshFooterCreater(new com.scwang.smartrefresh.layout.a.a() {
			@Override
			public com.scwang.smartrefresh.layout.a.d a(Context context, com.scwang.smartrefresh.layout.a.h layout) {
				layout.g(true);
				ClassicsFooter footer = new ClassicsFooter(context);
				footer.setBackgroundResource(R.color.color_unknow_white);
				footer.a(context.getResources().getColor(R.color.color_unknow_blue));
				return footer;
			}
		});
	}
	
	private boolean enableLoadMore;
	private RefreshCallback callback;

	public SmartRefreshLayout refreshLayout;

	/**
	 * contentView must already have a ViewGroup parent, because wrapWithRefreshLayout removes and
	 * re-adds it there. A null callback is allowed; events are then ignored.
	 */
	public void init(Context context, View contentView, boolean pullRefresh, boolean loadMoreEnable, RefreshCallback callback) {
		this.enableLoadMore = loadMoreEnable;
		this.callback = callback;
		refreshLayout = wrapWithRefreshLayout(context, contentView);
		refreshLayout.b(pullRefresh);
		// The casts pick which registration overload receives this object, since the class
		// implements both listener interfaces.
		refreshLayout.a((com.scwang.smartrefresh.layout.c.c) this);
		refreshLayout.a(enableLoadMore);
		refreshLayout.a((com.scwang.smartrefresh.layout.c.a) this);
		refreshLayout.c(true);
		// Drag events on the wrapper are passed to callback.onDrag.
		refreshLayout.setOnDragListener(this);
	}

	@Override
	public void a_(com.scwang.smartrefresh.layout.a.h refreshlayout) {//下拉刷新
		if (callback != null) {
			callback.onRefresh();
		}
	}

	@Override
	public void a(com.scwang.smartrefresh.layout.a.h refreshlayout) {//上拉加载
		if (callback != null) {
			callback.onLoadMore();
		}
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		if (callback != null) {
			callback.onDrag(v, event);
		}
		// Returning false tells the framework this view does not accept the drag, so it gets no
		// further events for that drag after the start event.
		return false;
	}

	public void setLoadMoreFinished(boolean finished) {
		if (refreshLayout != null) {
			refreshLayout.f(finished);
		}
	}
	
	/**
	 * 延时开始下拉刷新
	 */
	public void autoRefreshWithDelay() {
		if (refreshLayout != null) {
			refreshLayout.f(50);
		}
	}

	public void finishRefresh() {
		if (refreshLayout != null) {
			refreshLayout.l();
		}
	}

	public void finishLoadMore() {
		// Does nothing when load-more was disabled in init.
		if (enableLoadMore && refreshLayout != null) {
			refreshLayout.m();
		}
	}

	public interface RefreshCallback {
		void onRefresh();
		void onLoadMore();
		void onDrag(View v, DragEvent event);
	}

	/**
	 * Swaps view for a new SmartRefreshLayout that contains it, at the same child index and with
	 * the view's layout params. A view without a parent causes a NullPointerException at the first
	 * parent call.
	 */
	public static SmartRefreshLayout wrapWithRefreshLayout(Context context, View view) {
		ViewGroup parent = (ViewGroup) view.getParent();
		int childIndex = parent.indexOfChild(view);
		parent.removeView(view);
		// The wrapper is given these params so it takes the view's former size and position rules.
		ViewGroup.LayoutParams childLayoutParams = view.getLayoutParams();
		SmartRefreshLayout refreshLayout = new SmartRefreshLayout(context);
		refreshLayout.addView(view);
		parent.addView(refreshLayout, childIndex, childLayoutParams);
		refreshLayout.requestLayout();
		return refreshLayout;
	}

}
