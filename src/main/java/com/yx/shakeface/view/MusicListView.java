/*
 * Wraps a RecyclerView of music rows, filled from MusicListManager and drawn by MusicListAdapter.
 * The host attaches a selection listener, calls refresh to reload the items, scrollToMusic to
 * select a row by simulating a click on it, and updateProgress to show playback progress. The view
 * writes the adapter's public selectedPosition, playingPosition and progress fields directly, then
 * makes the adapter redraw.
 */
package com.yx.shakeface.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.yx.shakeface.R;
import com.yx.shakeface.adapter.MusicListAdapter;
import com.yx.shakeface.decoration.SpaceItemDecoration;
import com.yx.shakeface.manager.MusicListManager;
import com.yx.shakeface.util.AppUtil;

/**
 * 音乐列表界面
 *
 */
public class MusicListView extends FrameLayout {

    private RecyclerView musicRecyclerView;

    private MusicListAdapter adapter;
    private Context context;

    public MusicListView(Context context) {
        this(context, null);
    }

    public MusicListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflating with a null parent drops the layout root's layout_* attributes; addView then
        // gives the root FrameLayout's default match-parent params.
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_music_list, null);
        addView(contentView);

        // Created without items; rows appear only once refresh supplies the list.
        adapter = new MusicListAdapter(null, context);
        musicRecyclerView = contentView.findViewById(R.id.rv_music_list);
        musicRecyclerView.setAdapter(adapter);
        musicRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The row spacing is 5 dp, converted to pixels for the decoration.
        int spacingInPixels = AppUtil.dipToPx(context, 5);
        musicRecyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
    }

    public void setMusicItemListener(MusicListAdapter.OnItemSelectedListener listener) {
        if (adapter != null) {
            adapter.setOnItemSelectedListener(listener);
        }
    }

    public void refresh() {
        if (adapter != null) {
            adapter.setItems(MusicListManager.getInstance().loadMusicList());
        }
    }

    /**
     * 选中某个音乐
     * @param position 第几条音乐数据
     */
    public void scrollToMusic(final int position) {
        // Negative positions are ignored.
        if (musicRecyclerView != null && position >= 0) {
            musicRecyclerView.scrollToPosition(position);
            // The 50 ms delay lets the list lay out the scrolled-to row before its holder is
            // looked up. If the row is still not bound, no click happens, but selectedPosition is
            // still set.
            musicRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.ViewHolder viewHolder = musicRecyclerView.findViewHolderForAdapterPosition(position);
                    if (viewHolder != null) {
                        // The click goes through the row's own click handling, so the selection
                        // reaches the listener exactly as a user tap would.
                        viewHolder.itemView.performClick();
                    }
                    if (adapter != null) {
                        // Assigned after the click, so this value is the one that stays in the
                        // adapter.
                        adapter.selectedPosition = position;
                    }
                }
            }, 50);
        }
    }

    public void updateProgress(int progress, int maxProgress) {
        if (adapter != null) {
            // Only the row at the selected position shows it, as the adapter's row progress (a
            // fraction); a max of 0, as reported once playback ends, shows none.
            adapter.playingPosition = adapter.selectedPosition;
            // For example, progress 30000 of 120000 gives 0.25f.
            adapter.progress = maxProgress > 0 ? (float) progress / maxProgress : 0f;
            // The whole list is redrawn on each progress tick, not just the playing row.
            adapter.notifyDataSetChanged();
        }
    }
}
