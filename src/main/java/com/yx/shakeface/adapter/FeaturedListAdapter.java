/*
 * Shows featured recordings as covers only. Tapping a cover opens playback for that recording and
 * reports an analytics event.
 */
package com.yx.shakeface.adapter;

import android.content.Context;
import android.view.View;

import com.yx.analytics.AnalyticsUtil;
import com.yx.shakeface.R;
import com.yx.shakeface.activity.PlayRecordActivity;
import com.yx.shakeface.util.ImageLoader;
import com.yx.shakeface.http.responsebean.ExampleListBean;

import java.util.List;

public class FeaturedListAdapter extends BaseRecyclerAdapter<ExampleListBean.PageDataBean> {

    public FeaturedListAdapter(List<ExampleListBean.PageDataBean> items, Context context) {
        super(items, context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_featured_list;
    }

    @Override
    protected void bindItemView(BaseViewHolder helper, final ExampleListBean.PageDataBean item, int position) {

        ImageLoader.loadImage(helper.getImageView(R.id.iv_record_cover), ImageLoader.buildImageUrl(8, item.getCover()));

        // Only the cover image, not the whole row, responds to taps.
        helper.getImageView(R.id.iv_record_cover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayRecordActivity.start(contextRef.get(), item);
                AnalyticsUtil.reportEvent(contextRef.get(), "huanglian_jingxuanplay");
            }
        });
    }
}
