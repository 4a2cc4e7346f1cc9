/*
 * Lists the user's saved game records with play time, score, song name and cover. Tapping a record
 * opens the game-end screen with that record's stored results and ids.
 */
package com.yx.shakeface.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.yx.shakeface.R;
import com.yx.shakeface.activity.GameEndActivity;
import com.yx.shakeface.database.entity.GameRecord;
import com.yx.shakeface.manager.MusicListManager;
import com.yx.shakeface.util.DateFormatUtil;
import com.yx.shakeface.util.ImageLoader;

import java.util.List;

public class MyShakeFaceAdapter extends BaseRecyclerAdapter<GameRecord> {

    public MyShakeFaceAdapter(List<GameRecord> items, Context context) {
        super(items, context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_myshake_face;
    }

    @Override
    protected void bindItemView(BaseViewHolder helper, final GameRecord record, int position) {

        // The stored play time is shown as month, day and time.
        helper.getTextView(R.id.tv_record_time).setText(DateFormatUtil.formatMonthDayTime(record.getPlayTime()));
        helper.getTextView(R.id.tv_score).setText(record.getScores() + "分");
        helper.getTextView(R.id.tv_song_name).setText(record.getMusicName());
        // A stored cover URL comes first. The music's resource is used only when its id is
        // positive. Otherwise the cover a recycled row showed is cleared.
        if (!TextUtils.isEmpty(record.getMusicCoverUrl())) {
            ImageLoader.loadBlurred(helper.getImageView(R.id.iv_cover), record.getMusicCoverUrl());
        } else if (MusicListManager.getInstance().getCoverResId(record.getMusicId()) > 0) {
            ImageLoader.loadBlurred(helper.getImageView(R.id.iv_cover), MusicListManager.getInstance().getCoverResId(record.getMusicId()));
        } else {
            ImageLoader.loadResource(helper.getImageView(R.id.iv_cover), 0);
        }
        // The listener is replaced on every bind, so it always holds the record the row currently
        // shows.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty faceId is sent as -1. A non-numeric one makes Integer.parseInt throw
                // a NumberFormatException on click.
                GameEndActivity.start(contextRef.get(), record.getLocalPath(), record.getScores() + "", record.getMaxCombo(),
                        record.getPerfect(), record.getGreet(), record.getOk(),
                        record.getId(), record.getMaxScore(), record.getMusicId(),
                        TextUtils.isEmpty(record.getFaceId()) ? -1 : Integer.parseInt(record.getFaceId()),
                        record.getMusicName(), record.getSinger(), 100);
            }
        });
    }
}
