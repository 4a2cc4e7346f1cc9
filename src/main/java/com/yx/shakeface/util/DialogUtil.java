/*
 * Builds and shows the app's dialogs: confirm and alert dialogs through ConfirmDialog's chained
 * setters, and a song picker anchored to the bottom. The picker fills its list from
 * MusicListFragment.musicList when that list has entries, otherwise from MusicListManager. It
 * hands the tapped element back through SongPickCallback as a plain Object, so the receiver must
 * check which of the two types it got.
 */
package com.yx.shakeface.util;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.yx.shakeface.R;
import com.yx.shakeface.adapter.BaseRecyclerAdapter;
import com.yx.shakeface.adapter.ChooseSongAdapter;
import com.yx.shakeface.fragment.MusicListFragment;
import com.yx.shakeface.manager.MusicListManager;
import com.yx.shakeface.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class DialogUtil {

    public static void showConfirmDialog(Context context, String title, String confirmText, String cancelText, ConfirmDialog.ConfirmCallback callback) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitleText(title).setConfirmText(confirmText).setCancelText(cancelText).setConfirmCallback(callback).show();
    }

    public static void showAlertDialog(Context context, String title, String confirmText, ConfirmDialog.ConfirmCallback callback) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        // The alert is a confirm dialog with the cancel button set to GONE, so only the confirm
        // button shows.
        dialog.setTitleText(title).setConfirmText(confirmText).setCancelVisibility(View.GONE).setConfirmCallback(callback).show();
    }

    public static void showSongPicker(Context context, int selectedId, SongPickCallback songPickCallback) {
        final Dialog songPickerDialog = new Dialog(context, R.style.dialog_transparent_style);
        songPickerDialog.setContentView(R.layout.dialog_choose_song);

        // 选择背景音乐
        TextView cancelView = songPickerDialog.findViewById(R.id.tv_cancel);
        RecyclerView recyclerView = songPickerDialog.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The same list is given to the adapter and read in the click listener, so a clicked
        // position indexes the object that is passed back.
        final List<Object> datas = new ArrayList<>();

        final ChooseSongAdapter adapter = new ChooseSongAdapter(datas, context);

        recyclerView.setAdapter(adapter);
        adapter.setSelectedId(selectedId);

        if (MusicListFragment.musicList != null && !MusicListFragment.musicList.isEmpty()) {
            datas.addAll(MusicListFragment.musicList);
        } else {
            datas.addAll(MusicListManager.getInstance().loadMusicList());
        }

        adapter.setItems(datas);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling the callback.
                songPickerDialog.dismiss();
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The callback runs before dismiss; with a null callback a tap only closes the
                // dialog.
                if (songPickCallback != null) {
                    songPickCallback.onSongPicked(datas.get(position));
                }
                songPickerDialog.dismiss();
            }
        });

        songPickerDialog.getWindow().setGravity(Gravity.BOTTOM);
        // The width is written into the window attributes before show(), so the sheet spans the
        // screen width.
        songPickerDialog.getWindow().getAttributes().width = AppUtil.getScreenWidth(context);
        songPickerDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        // Touching outside also closes it without a callback.
        songPickerDialog.setCanceledOnTouchOutside(true);
        songPickerDialog.show();
    }

    public interface SongPickCallback {
        void onSongPicked(Object song);
    }
}
