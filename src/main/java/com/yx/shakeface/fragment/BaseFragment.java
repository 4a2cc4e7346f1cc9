/*
 * Base for list fragments. onCreateView creates the PullRefreshHelper, inflates the subclass
 * layout, calls initViews and then marks viewCreated. setupRefresh, finishRefresh and startRefresh
 * forward to that helper. The fragment is the helper's own callback, so subclasses override
 * onRefresh and onLoadMore to fetch data. EventBus registration is opt-in through
 * isEventBusEnabled and is undone in onDestroy.
 */
package com.yx.shakeface.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yx.shakeface.util.PullRefreshHelper;
import com.yx.shakeface.view.EmptyRecyclerView;

import de.greenrobot.event.EventBus;

public abstract class BaseFragment extends Fragment implements PullRefreshHelper.RefreshCallback {
    protected View rootView;
    public String simpleName;
    protected Context context;
    public PullRefreshHelper refreshHelper;
    /**
     * Set true only after initViews has run, so subclasses can tell whether the views and
     * refreshHelper exist.
     */
    boolean viewCreated =false;
    protected abstract int getLayoutResId();

    protected abstract void initViews();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        simpleName = getClass().getSimpleName();
        context = getContext();
        // The isRegistered check prevents a second registration when the view is created again
        // while the fragment lives on.
        if(isEventBusEnabled()&&!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // Created before initViews because subclasses call setupRefresh from there.
        refreshHelper = new PullRefreshHelper();
        if(getLayoutResId()!=0){
            // Inflated with a null parent, so layout params on the XML root are not applied.
            rootView = View.inflate(getContext(),getLayoutResId(),null);
            initViews();
            viewCreated = true;
            return rootView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(isEventBusEnabled()&&EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    protected void attachEmptyView(EmptyRecyclerView recyclerview, ViewGroup rootFrame, int emptyViewLayoutId) {
        View emptyView = View.inflate(recyclerview.getContext(), emptyViewLayoutId , null);
        // Hidden at first; the EmptyRecyclerView receives it through setEmptyView.
        emptyView.setVisibility(View.GONE);
        rootFrame.addView(emptyView);
        recyclerview.setEmptyView(emptyView);
    }

    protected void setupRefresh(View view, boolean canPullDownRefresh, boolean canLoadMoreRefresh) {
        refreshHelper.init(getActivity(), view, canPullDownRefresh, canLoadMoreRefresh, this);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onDrag(View layout, DragEvent event) {

    }

    protected void setLoadMoreFinished(boolean finished) {
        refreshHelper.setLoadMoreFinished(finished);
    }

    /**
     * Ends both the pull-down and the load-more indicators, so callers need not know which one
     * started the request.
     */
    protected void finishRefresh(){
        refreshHelper.finishRefresh();
        refreshHelper.finishLoadMore();
    }
    protected void startRefresh(){
       refreshHelper.autoRefreshWithDelay();

    }

}
