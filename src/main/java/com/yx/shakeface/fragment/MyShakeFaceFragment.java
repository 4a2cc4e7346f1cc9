/*
 * Lists the user's saved game records from LocalDatabase, sorted by GameRecord's natural ordering,
 * in a vertical list with an empty-state layout. A long press asks for confirmation, then deletes
 * the record locally, sends status "4" for its did to the server and removes the row. A pull
 * refresh, or any Reserved event delivered through the event bus, reloads and re-sorts the whole
 * list from the database.
 */
package com.yx.shakeface.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;

import com.yx.analytics.AnalyticsUtil;
import com.yx.shakeface.R;
import com.yx.shakeface.adapter.BaseRecyclerAdapter;
import com.yx.shakeface.adapter.MyShakeFaceAdapter;
import com.yx.shakeface.database.dao.LocalDatabase;
import com.yx.shakeface.database.entity.GameRecord;
import com.yx.shakeface.common.Reserved;
import com.yx.shakeface.http.HttpManager;
import com.yx.shakeface.util.DialogUtil;
import com.yx.shakeface.view.ConfirmDialog;
import com.yx.shakeface.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyShakeFaceFragment extends BaseFragment {
	private EmptyRecyclerView recyclerView;
	private FrameLayout emptyContainer;
	private MyShakeFaceAdapter adapter;
	List<GameRecord> shakeFaceList;

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_myshake_face;
	}

	@Override
	protected void initViews() {
		recyclerView = rootView.findViewById(R.id.recycler_view);
		emptyContainer = rootView.findViewById(R.id.frame_root_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		shakeFaceList = new ArrayList<>();
		shakeFaceList.addAll(LocalDatabase.getInstance().loadRecords());
		// Sorted with GameRecord's own compareTo, so the order depends on that class.
		Collections.sort(shakeFaceList);

		adapter = new MyShakeFaceAdapter(shakeFaceList, context);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(View view, final int position) {
				DialogUtil.showConfirmDialog(context, getString(R.string.hint_delete_video), getString(R.string.confirm), getString(R.string.cancel),
						new ConfirmDialog.ConfirmCallback() {

							@Override
							public void onConfirm() {
								// The record is read by position twice, for the database delete
								// and the remote status update, before it is removed from the
								// list. Both calls therefore target the same record; the list is
								// redrawn once it is removed.
								LocalDatabase.getInstance().deleteRecord(shakeFaceList.get(position).getId());
								AnalyticsUtil.reportEvent(context,"huanglian_delete" );
								HttpManager.setStatus("4",shakeFaceList.get(position).getDid());
								shakeFaceList.remove(position);
								adapter.notifyDataSetChanged();
							}

							@Override
							public void onCancel() {

							}

						});
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
		setupRefresh(recyclerView, true, false);
		attachEmptyView(recyclerView, emptyContainer, R.layout.layout_empty_my_shake_facelist);
	}
	
	@Override
	protected boolean isEventBusEnabled() {
		// Turning the event bus on is what lets Reserved events reach onEventMainThread.
		return true;
	}
	
	public void onEventMainThread(Reserved event) {
		startRefresh();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && viewCreated) {
			AnalyticsUtil.reportEvent(context,"huanglian_myhuanglian" );
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// A fresh list is built and handed to the adapter. The long-press callback reads the
		// shakeFaceList field, so deletes act on this new list.
		shakeFaceList = new ArrayList<>();
		shakeFaceList.addAll(LocalDatabase.getInstance().loadRecords());
		Collections.sort(shakeFaceList);
		adapter.setItems(shakeFaceList);
		finishRefresh();
	}

	
}
