/*
 * Lists example recordings with a rank number, cover, title with singer, and score. Tapping a row
 * opens playback for that recording and reports an analytics event chosen by playFrom.
 */
package com.yx.shakeface.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.yx.analytics.AnalyticsUtil;
import com.yx.shakeface.R;
import com.yx.shakeface.activity.PlayRecordActivity;
import com.yx.shakeface.util.ImageLoader;
import com.yx.shakeface.http.responsebean.ExampleListBean;

import java.util.List;

public class ExampleRecordAdapter extends BaseRecyclerAdapter<ExampleListBean.PageDataBean> {

    /**
     * 1 and 2 each pick an analytics event; any other value reports nothing.
     */
    int playFrom = 0;//页面来源

    public ExampleRecordAdapter(List<ExampleListBean.PageDataBean> items, Context context) {
        super(items, context);
    }

    public void setPlayFrom(int playFrom) {
        this.playFrom = playFrom;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_example_list;
    }

    @Override
    protected void bindItemView(BaseViewHolder helper, final ExampleListBean.PageDataBean item, int position) {

        // Ranks 1 to 9 get two leading spaces to line up with two-digit ranks: position 0 shows "
        // 1" and position 9 shows "10". The position includes a header row if one is set.
        if (position < 9) {
            helper.getTextView(R.id.tv_position).setText("  " + (position+1));
        } else {
            helper.getTextView(R.id.tv_position).setText("" + (position + 1));
        }

        ImageLoader.loadImage(helper.getImageView(R.id.iv_song_cover), ImageLoader.buildImageUrl(8, item.getCover()));
        String info;
        if (!TextUtils.isEmpty(item.getSinger())) {
            info = item.getTitle() + "(" + item.getSinger() + ")";
        } else {
            info = item.getTitle();
        }
        helper.getTextView(R.id.tv_song_info).setText(info);
        helper.getTextView(R.id.tv_score).setText(item.getScore() + "分");
        // The listener is replaced on every bind, so it always captures the item currently shown
        // in the row.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayRecordActivity.start(contextRef.get(), item);

                if (playFrom == 1) {
                    AnalyticsUtil.reportEvent(contextRef.get(), "huanglian_zongbangplay");
                } else if (playFrom == 2) {
                    AnalyticsUtil.reportEvent(contextRef.get(), "huanglian_danquplay");
                }

            }
        });
    }
}
