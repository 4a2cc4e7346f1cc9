/*
 * Lists songs to choose from, with items of two bean kinds filling name, duration, score, level
 * and cover. The public fields selectedPosition, playingPosition and progress are read at bind
 * time, so callers change them and then notify the adapter. A tap reports the item, moves the
 * selection and rebinds all rows. Only the playing row shows download progress.
 */
package com.yx.shakeface.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yx.shakeface.R;
import com.yx.shakeface.bean.MusicInfoBean;
import com.yx.shakeface.database.dao.LocalDatabase;
import com.yx.shakeface.http.responsebean.MusicListBean;
import com.yx.shakeface.manager.MusicListManager;
import com.yx.shakeface.util.ImageLoader;
import com.yx.shakeface.util.StorageUtil;
import com.yx.shakeface.view.MusicDownLoadProcessView;

import java.util.List;

/**
 * 选择音乐列表适配器
 */
public class MusicListAdapter extends BaseRecyclerAdapter {

    private OnItemSelectedListener itemSelectedListener;

    /**
     * -1 means none; compared with the adapter position given to bindItemView.
     */
    public int selectedPosition = -1; //已选中的歌曲
    public int playingPosition = -1; //正在播放的歌曲
    /**
     * Shown only on the row at playingPosition; a new value appears only after that row is
     * rebound.
     */
    public float progress = 0f;

    public MusicListAdapter(List<Object> items, Context context) {
        super(items, context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_music_list_2;
    }

    @Override
    protected void bindItemView(BaseViewHolder helper, final Object item, final int position) {
        TextView songName = helper.getTextView(R.id.tv_song_name);
        TextView songDuration = helper.getTextView(R.id.tv_song_length);
        TextView scoreView = helper.getTextView(R.id.tv_score);
        TextView levelView = helper.getTextView(R.id.tv_difficult);
        ImageView coverView = helper.getImageView(R.id.iv_cover);
        ImageView ivBlackLayer = helper.getImageView(R.id.iv_black_layer);
        MusicDownLoadProcessView progressView = helper.getView(R.id.view_progress);
        LinearLayout llMusicListItem = helper.getLinearLayout(R.id.ll_music_list);

        if (item instanceof MusicInfoBean) {
            MusicInfoBean bean = (MusicInfoBean) item;
            songName.setText(bean.getMusicName() + "(" + bean.getMusicSinger() + ")");
            songDuration.setText(bean.getMusicDuration());

            // "--" shows only when there is no positive best score and no local record, so a
            // stored record with a score of 0 shows "0分".
            if (bean.getGameMaxScore() <= 0 && LocalDatabase.getInstance().getRecord(bean.getMusicId()) == null) {
                scoreView.setText("--");
            } else {
                scoreView.setText(bean.getGameMaxScore() + "分");
            }
            levelView.setText(bean.getMusicLevel());
            ImageLoader.loadBlurred(helper.getImageView(R.id.iv_cover), MusicListManager.getInstance().getCoverResId(bean.getMusicId()));
            ivBlackLayer.setVisibility(View.INVISIBLE);
        } else if (item instanceof MusicListBean.DataBean) {
            MusicListBean.DataBean bean = (MusicListBean.DataBean) item;
            songName.setText(bean.getTitle());
            MusicListBean.DataBean.Info info = bean.getInfoBean();
            if (info != null) {
                songDuration.setText(info.getDuration());
                // For server songs, the best score comes from the local database, not from the
                // bean.
                int score = LocalDatabase.getInstance().getBestScore(bean.getId());
                if (score <= 0 && LocalDatabase.getInstance().getRecord(bean.getId()) == null) {
                    scoreView.setText("--");
                } else {
                    scoreView.setText(score + "分");
                }
                levelView.setText(info.getLevel());
                ImageLoader.loadBlurred(coverView, ImageLoader.buildImageUrl(8, info.getCover()));
                songName.setText(bean.getTitle() + "(" + info.getSinger() + ")");
            } else {
                // Clears what a recycled row showed for another song.
                songDuration.setText("");
                scoreView.setText("");
                levelView.setText("");
                ImageLoader.loadResource(coverView, 0);
            }
            // The dark layer marks a song whose file is not stored yet; ids 11 to 20 are never
            // dimmed, e.g. id 15 stays clear with no file.
            if (!StorageUtil.isMusicFileExists(bean.getTitle()) && !(bean.getId() >= 11 && bean.getId() <= 20)) {
                ivBlackLayer.setVisibility(View.VISIBLE);
            } else {
                ivBlackLayer.setVisibility(View.INVISIBLE);
            }
        }

        if (position == selectedPosition) {
            llMusicListItem.setSelected(true);
        } else {
            llMusicListItem.setSelected(false);
        }
        // The listener is reset on each bind and captures that bind's position. After notifying,
        // it stores the new selection and rebinds every row so the old one is cleared.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(item, position);
                }
                selectedPosition = position;
                MusicListAdapter.this.notifyDataSetChanged();
            }
        });

        // Every other row is hidden and reset to 0, so a recycled row does not keep old progress.
        if (position == playingPosition) {
            progressView.show();
            progressView.setProgress(progress);
        } else {
            progressView.hide();
            progressView.setProgress(0f);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(Object object, int position);
    }

    /**
     * 重置播放状态
     */
    public void resetPlayState() {
        // Clears the playing row and its progress, then rebinds so any progress bar disappears.
        this.playingPosition = -1;
        this.progress = 0f;
        notifyDataSetChanged();
    }
}
