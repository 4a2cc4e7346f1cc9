/*
 * Shows featured examples in a two-column grid. It first fills the grid from the cached JSON of
 * the last page-1 response, then asks the server once the page is visible. Refresh resets
 * pageIndex to 1 and load-more advances it, and both go through requestList. Its callback clears
 * the list and rewrites the cache only for page 1, appends every page it receives, and turns
 * load-more off after a short page.
 */
package com.yx.shakeface.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yx.analytics.AnalyticsUtil;
import com.yx.shakeface.R;
import com.yx.shakeface.adapter.FeaturedListAdapter;
import com.yx.shakeface.http.HttpManager;
import com.yx.shakeface.http.responsebean.BaseResponseBean;
import com.yx.shakeface.http.responsebean.ExampleListBean;
import com.yx.shakeface.util.CacheUtil;
import com.yx.shakeface.util.ToastUtil;
import com.yx.shakeface.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FeaturedListFragment extends BaseFragment {
	private EmptyRecyclerView recyclerView;
	private FrameLayout emptyContainer;
	private FeaturedListAdapter adapter;
	private List<ExampleListBean.PageDataBean> dataList;
	/**
	 * Page size sent with each request; a page shorter than this is taken as the last one.
	 */
	int pageSize = 300;
	int pageIndex = 1;

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_feature_example_list;
	}

	@Override
	protected void initViews() {
		recyclerView = rootView.findViewById(R.id.recycler_view);
		emptyContainer = rootView.findViewById(R.id.frame_root_view);
		GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
		recyclerView.setLayoutManager(layoutManager);
		dataList = new ArrayList<>();
		adapter = new FeaturedListAdapter(dataList, context);
		recyclerView.setAdapter(adapter);
		setupRefresh(recyclerView, true, false);
		attachEmptyView(recyclerView, emptyContainer, R.layout.layout_empty_list);
		loadCache();
		// A tap on its tab creates this page already shown: the hint came before the views.
		if (getUserVisibleHint()) {
			startRefresh();
		}
	}

	private void loadCache(){
		String cache = CacheUtil.loadFromCache(CacheUtil.featuredExampleCacheKey);
		// Gson returns null for a null string, so with nothing cached the list simply stays empty
		// until the first response.
		BaseResponseBean<ExampleListBean> responseBean = new Gson().fromJson(cache,new TypeToken<BaseResponseBean<ExampleListBean>>(){}.getType());
		if(responseBean!=null&&responseBean.getB()!=null) {
			dataList.addAll(responseBean.getB().getPageData());
			adapter.setItems(dataList);
		}
	}
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		// Re-enables load-more, which a previous short page may have turned off.
		setLoadMoreFinished(false);
		pageIndex = 1;
		requestList();
		
	}

	@Override
	public void onLoadMore() {
		super.onLoadMore();
		// The page number is advanced before the request, and onFailure steps it back so the next
		// attempt asks for the same page.
		pageIndex++;
		requestList();
	}

	
	
	@Override
	public void onResume() {
		super.onResume();
	}



	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// viewCreated guards the case where the hint arrives before initViews has built the views;
		// initViews handles that case itself.
		if (isVisibleToUser && viewCreated) {
			AnalyticsUtil.reportEvent(context,"huanglian_jingxuan");
			startRefresh();
		}
	}

	private void requestList() {
		HttpManager.getFeaturedExampleList(pageSize, pageIndex,
				new HttpManager.ResultCallback<BaseResponseBean<ExampleListBean>>() {

					@Override
					public void onSuccess(BaseResponseBean<ExampleListBean> t) {
						finishRefresh();
						// Page 1 means a refresh, so old items are dropped and only this fresh
						// first page is cached for the next cold start.
						if (pageIndex == 1) {
							dataList.clear();
							CacheUtil.saveToCache(t,CacheUtil.featuredExampleCacheKey);
						}
			 			dataList.addAll(t.getB().getPageData());
						adapter.setItems(dataList);
						// For example, asking for 300 and getting 120 back ends paging until the
						// next refresh.
						if (t.getB().getPageData().size() < pageSize) {
							setLoadMoreFinished(true);
						}
					}
					
					@Override
					public void onFailure(String reason) {
						pageIndex--;
						finishRefresh();
						ToastUtil.showToastOnMainThread(getString(R.string.load_data_fail));
					}
					
				});
	}

}
