/*
 * Shows a paged list of examples in a pull-to-refresh recycler, seeded from a cached first page.
 * initViews fills the shared examples list from the cache and then starts an automatic refresh.
 * onRefresh resets pageIndex to 1 and onLoadMore advances it. Both go through requestExamples,
 * whose callback appends the page, caches page one and decides when load more stops. pageIndex is
 * a field shared by the request and its callback, so the callback reads the index as it stands
 * when the reply arrives.
 */
package com.yx.shakeface.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yx.analytics.AnalyticsUtil;
import com.yx.shakeface.R;
import com.yx.shakeface.adapter.ExampleRecordAdapter;
import com.yx.shakeface.http.HttpManager;
import com.yx.shakeface.http.responsebean.BaseResponseBean;
import com.yx.shakeface.http.responsebean.ExampleListBean;
import com.yx.shakeface.util.CacheUtil;
import com.yx.shakeface.util.ToastUtil;
import com.yx.shakeface.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AllExampleListFragment extends BaseFragment {
    private EmptyRecyclerView recyclerView;
    /**
     * One list shared with the adapter. It is cleared only when page one arrives, so cached rows
     * stay on screen until then.
     */
    private List<ExampleListBean.PageDataBean> examples;
    private ExampleRecordAdapter adapter;
    private FrameLayout rootFrame;

    /**
     * Each request asks for 20 rows. pageIndex is 1-based and names the page most recently
     * requested.
     */
    int pageSize =20;
    int pageIndex =1;
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_all_example_list;
    }

    @Override
    protected void initViews() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        rootFrame = rootView.findViewById(R.id.frame_root_view);
        examples = new ArrayList<>();
        adapter = new ExampleRecordAdapter(examples, context);
        recyclerView.setAdapter(adapter);
        setupRefresh(recyclerView, true, true);
        attachEmptyView(recyclerView, rootFrame, R.layout.layout_empty_list);
        // Runs after the adapter is created, because loadExamples calls adapter.setItems.
        loadExamples();
        adapter.setPlayFrom(1);
        startRefresh();

    }

    /** Shows the cached first page until fresh data arrives. */
    private void loadExamples() {
        String json = CacheUtil.loadFromCache(CacheUtil.allExampleCacheKey);
        // Gson returns null when nothing is cached, and the null check below then skips the
        // seeding.
        BaseResponseBean<ExampleListBean> responseBean = new Gson().fromJson(json, new TypeToken<BaseResponseBean<ExampleListBean>>() {}.getType());
        if (responseBean != null && responseBean.getB()!=null) {
            examples.addAll(responseBean.getB().getPageData());
            adapter.setItems(examples);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // viewCreated keeps this from running before onCreateView, when refreshHelper does not
        // exist yet.
        if (isVisibleToUser && viewCreated) {
            AnalyticsUtil.reportEvent(context, "huanglian_zongbang");
            startRefresh();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // A refresh marks load more unfinished; the success callback marks it finished once 100
        // entries are reached or a short page arrives.
        setLoadMoreFinished(false);
        pageIndex=1;
        requestExamples();
    }



    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // Incremented before the request goes out; onFailure steps it back.
        pageIndex++;
        requestExamples();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void requestExamples() {
        HttpManager.getAllExampleList(pageSize,pageIndex,new HttpManager.ResultCallback<BaseResponseBean<ExampleListBean>>() {
            @Override
            public void onSuccess(BaseResponseBean<ExampleListBean> exampleListBeanBaseResponseBean) {
                finishRefresh();
                // Page one replaces the list, and only that reply is saved to the cache, which
                // loadExamples reads on the next start.
                if (pageIndex==1){
                    examples.clear();
                    CacheUtil.saveToCache(exampleListBeanBaseResponseBean, CacheUtil.allExampleCacheKey);
                }

                // the list is capped at five pages / 100 entries
                if (pageIndex<=5){
                    examples.addAll(exampleListBeanBaseResponseBean.getB().getPageData());
                    adapter.setItems(examples);
                }
                // With 20 rows per page, the fifth page brings the total to 100 and turns load
                // more off.
                if (pageIndex >=5&&examples.size()>=100){
                    setLoadMoreFinished(true);
                }
                // Index 99 is the hundredth entry, so 100 rows become 99. The removal bypasses
                // setItems, so the adapter is told to redraw.
                if (examples.size()>=100){
                    examples.remove(99);
                    adapter.notifyDataSetChanged();
                }
                // A page shorter than pageSize is treated as the last one; for example, 13 rows on
                // page 3 stops load more.
                if(exampleListBeanBaseResponseBean.getB().getPageData().size()<pageSize){
                    setLoadMoreFinished(true);
                }
            }

            @Override
            public void onFailure(String message) {
                finishRefresh();
                // Rolls back the increment from onLoadMore, so the next load more asks for the
                // same page again.
                pageIndex--;
                ToastUtil.showToastOnMainThread(getString(R.string.load_data_fail));
            }
        });
    }
}
