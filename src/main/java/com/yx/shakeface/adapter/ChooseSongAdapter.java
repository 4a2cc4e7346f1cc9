/*
 * Shows a list of songs for choosing one. Items come in two bean kinds, and each fills the name,
 * level and cover in its own way. The item whose id matches selectedId is drawn as selected, with
 * its check mark visible.
 */
package com.yx.shakeface.adapter;

import android.content.Context;
import android.view.View;

import com.yx.shakeface.R;
import com.yx.shakeface.bean.MusicInfoBean;
import com.yx.shakeface.http.responsebean.MusicListBean;
import com.yx.shakeface.manager.MusicListManager;
import com.yx.shakeface.util.ImageLoader;

import java.util.List;

public class ChooseSongAdapter extends BaseRecyclerAdapter<Object> {

    /**
     * -1 means no selection; setSelectedId stores a new id and rebinds every row so the old
     * selection is cleared.
     */
    int selectedId = -1;

    public ChooseSongAdapter(List<Object> items, Context context) {
        super(items, context);
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_dialog_choose_song;
    }

    @Override
    protected void bindItemView(BaseViewHolder helper, final Object item, int position) {
        // An item of neither bean type keeps id 0, so it shows as selected only when selectedId is
        // 0.
        int id = 0;
        if (item instanceof MusicInfoBean) {
            MusicInfoBean bean = (MusicInfoBean) item;
            helper.getTextView(R.id.tv_song_name).setText(bean.getMusicName() + "(" + bean.getMusicSinger() + ")");
            helper.getTextView(R.id.tv_record_time).setText(bean.getMusicLevel());
            ImageLoader.loadBlurred(helper.getImageView(R.id.iv_cover), MusicListManager.getInstance().getCoverResId(bean.getMusicId()));
            id = bean.getMusicId();
        }
        if (item instanceof MusicListBean.DataBean) {
            MusicListBean.DataBean bean = (MusicListBean.DataBean) item;
            MusicListBean.DataBean.Info info = bean.getInfoBean();
            // Without info, only the title is set; the level and cover a recycled view last showed
            // are cleared.
            if (info != null) {
                helper.getTextView(R.id.tv_song_name).setText(bean.getTitle() + "(" + info.getSinger() + ")");
                helper.getTextView(R.id.tv_record_time).setText(info.getLevel());
                ImageLoader.loadBlurred(helper.getImageView(R.id.iv_cover), info.getCover());
            } else {
                helper.getTextView(R.id.tv_song_name).setText(bean.getTitle());
                helper.getTextView(R.id.tv_record_time).setText("");
                ImageLoader.loadResource(helper.getImageView(R.id.iv_cover), 0);
            }
            id = bean.getId();
        }

        // Both states are set on every bind, so a recycled row never keeps another song's
        // selection.
        if (id == selectedId) {
            helper.getLinearLayout(R.id.ll_root).setSelected(true);
            helper.getImageView(R.id.iv_select).setVisibility(View.VISIBLE);
        } else {
            helper.getLinearLayout(R.id.ll_root).setSelected(false);
            helper.getImageView(R.id.iv_select).setVisibility(View.INVISIBLE);
        }
    }
}
