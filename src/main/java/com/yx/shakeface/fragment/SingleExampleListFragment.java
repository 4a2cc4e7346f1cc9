/*
 * Shows a paged list of example records for one chosen song, loaded from the server and seeded
 * from a disk cache. initViews wires the list and adapter, picks a default song through
 * updateSongName and fills the list from the cache. Refresh and load more then call
 * requestExamples, which shares exampleList, pageNumber and selectedSongId with the song picker
 * opened in onClick. Picking a song updates the label and id and starts a refresh, and becoming
 * visible to the user starts one too.
 */
package com.yx.shakeface.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yx.analytics.AnalyticsUtil;
import com.yx.shakeface.R;
import com.yx.shakeface.adapter.ExampleRecordAdapter;
import com.yx.shakeface.bean.MusicInfoBean;
import com.yx.shakeface.http.HttpManager;
import com.yx.shakeface.http.responsebean.BaseResponseBean;
import com.yx.shakeface.http.responsebean.ExampleListBean;
import com.yx.shakeface.http.responsebean.MusicListBean;
import com.yx.shakeface.manager.MusicListManager;
import com.yx.shakeface.util.CacheUtil;
import com.yx.shakeface.util.DialogUtil;
import com.yx.shakeface.util.ToastUtil;
import com.yx.shakeface.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SingleExampleListFragment extends BaseFragment implements View.OnClickListener {

    private EmptyRecyclerView recyclerView;
    private LinearLayout chooseSongLayout;
    private ExampleRecordAdapter adapter;
    private List<ExampleListBean.PageDataBean> exampleList;
    private FrameLayout emptyContainer;
    /**
     * selectedSong and selectedMusic hold the current pick in one of two bean types, depending on
     * which list supplied it; the label and selectedSongId follow whichever was set last.
     */
    private MusicInfoBean selectedSong;
    /**
     * Sent with each request and also compared with the returned page length to detect the last
     * page.
     */
    int pageSize = 20;
    /**
     * 1-based; onRefresh resets it, onLoadMore advances it before requesting, and a failed request
     * steps it back.
     */
    int pageNumber = 1;
    /**
     * -1 means no song chosen yet; updateSongName replaces it with a real id before the first
     * request.
     */
    int selectedSongId = -1;
    private TextView songNameView;
    MusicListBean.DataBean selectedMusic;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_single_example_list;
    }

    @Override
    protected void initViews() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        chooseSongLayout = rootView.findViewById(R.id.ll_choose_song);
        songNameView = rootView.findViewById(R.id.tv_song_name);
        emptyContainer = rootView.findViewById(R.id.frame_root_view);

        chooseSongLayout.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The same list instance is handed to the adapter and changed in place by
        // loadCachedExamples and requestExamples.
        exampleList = new ArrayList<>();

        adapter = new ExampleRecordAdapter(exampleList, context);
        recyclerView.setAdapter(adapter);
        setupRefresh(recyclerView, true, true);
        attachEmptyView(recyclerView, emptyContainer, R.layout.layout_empty_list);
        // Runs after songNameView is found, since it writes the label, and before any request, so
        // selectedSongId holds a real id.
        updateSongName();

        // The cached first page fills the list before any network result; a later page-1 success
        // clears and replaces it.
        loadCachedExamples();

        adapter.setPlayFrom(2);
    }

    private void updateSongName() {
        // Falls back to the first song of loadMusicList when no id was chosen; that list must be
        // non-empty, because get(0) on an empty list throws.
        selectedSongId = selectedSongId >= 0 ? selectedSongId : MusicListManager.getInstance().loadMusicList().get(0).getMusicId();

        if (selectedSong == null) {
            selectedSong = MusicListManager.getInstance().loadMusicList().get(0);
        }
        songNameView.setText(selectedSong.getMusicName() + "(" + selectedSong.getMusicSinger() + ")");

        // When the shared musicList has entries, its first element takes over both label and id,
        // replacing the values just set above.
        if (MusicListFragment.musicList != null && !MusicListFragment.musicList.isEmpty()) {

            if (selectedMusic == null) {
                selectedMusic = (MusicListBean.DataBean) MusicListFragment.musicList.get(0);
            }
            // The name shown is this song's, so the id requested is too.
            selectedSongId = selectedMusic.getId();
            MusicListBean.DataBean.Info infoBean = selectedMusic.getInfoBean();

            if (infoBean != null) {
                songNameView.setText(selectedMusic.getTitle() + "(" + infoBean.getSinger() + ")");

            } else {
                songNameView.setText(selectedMusic.getTitle());
            }
        }
    }

    private void loadCachedExamples() {
        // loadFromCache returns null when the file cannot be read, and Gson.fromJson returns null
        // for null input, so the check below covers a missing cache.
        String content = CacheUtil.loadFromCache(CacheUtil.singleExampleCacheKey);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        BaseResponseBean<ExampleListBean> responseBean = gson.fromJson(content, new com.google.gson.reflect.TypeToken<BaseResponseBean<ExampleListBean>>() {
        }.getType());
        if (responseBean != null && responseBean.getB() != null) {
            exampleList.addAll(responseBean.getB().getPageData());
            adapter.setItems(exampleList);
        }
    }

    /**
     * Every refresh restarts at page 1 and marks load more unfinished. requestExamples marks it
     * finished under its own conditions.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        setLoadMoreFinished(false);
        pageNumber = 1;
        requestExamples();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // Advanced before the request; onFailure steps it back so the next attempt asks for the
        // same page.
        pageNumber++;
        requestExamples();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only refreshes once viewCreated is true, so a hint delivered earlier sends no request.
        if (isVisibleToUser && viewCreated) {
            AnalyticsUtil.reportEvent(context, "huanglian_danqu");
            startRefresh();
        }
    }

    private void requestExamples() {


        HttpManager.getSingleSongExampleList(selectedSongId, pageSize, pageNumber, new HttpManager.ResultCallback<BaseResponseBean<ExampleListBean>>() {

            @Override
            public void onSuccess(BaseResponseBean<ExampleListBean> response) {
                finishRefresh();
                // pageNumber is read when the response arrives; page 1 replaces the list and is
                // the only page written to the cache that loadCachedExamples reads.
                if (pageNumber == 1) {
                    exampleList.clear();
                    CacheUtil.saveToCache(response, CacheUtil.singleExampleCacheKey);
                }
                // At most five pages are added: with pageSize 20 that caps the list at 100 items.
                if (pageNumber <= 5) {
                    exampleList.addAll(response.getB().getPageData());
                    adapter.setItems(exampleList);
                }
                // E.g. five full pages of 20 give 100 items on page 5, so load more is switched
                // off.
                if (pageNumber >= 5 && exampleList.size() >= 100) {
                    setLoadMoreFinished(true);
                }
                // A page shorter than pageSize, e.g. 7 of 20, marks it finished as well.
                if (response.getB().getPageData().size() < pageSize) {
                    setLoadMoreFinished(true);
                }
            }

            @Override
            public void onFailure(String e) {
                // Undoes the increment made before the request.
                --pageNumber;
                finishRefresh();
                ToastUtil.showToastOnMainThread(getString(R.string.load_data_fail));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_choose_song:
                // The picked object may be either bean type, depending on which list DialogUtil
                // loaded, so both instanceof branches are checked.
                DialogUtil.showSongPicker(context, selectedSongId, new DialogUtil.SongPickCallback() {
                    @Override
                    public void onSongPicked(Object song) {
                        if (song != null && song instanceof MusicInfoBean) {
                            selectedSong = (MusicInfoBean) song;
                            songNameView.setText(selectedSong.getMusicName() + "(" + selectedSong.getMusicSinger() + ")");
                            selectedSongId = selectedSong.getMusicId();
                        }

                        if (song != null && song instanceof MusicListBean.DataBean) {
                            selectedMusic = (MusicListBean.DataBean) song;
                            songNameView.setText(selectedMusic.getTitle());

                            MusicListBean.DataBean.Info infoBean = selectedMusic.getInfoBean();

                            if (infoBean != null) {
                                songNameView.setText(selectedMusic.getTitle() + "(" + infoBean.getSinger() + ")");

                            }
                            selectedSongId = selectedMusic.getId();
                        }
                        // Refreshes after either branch, and also when neither matched, in which
                        // case the previous id is requested again.
                        startRefresh();
                    }
                });
                break;
            default:
                break;
        }
    }
}
