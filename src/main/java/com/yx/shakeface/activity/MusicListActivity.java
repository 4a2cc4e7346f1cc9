/*
 * Shows the bundled music list as a full-screen start screen that keeps the display on. It plays
 * the chosen track through the shared MusicPlayerManager while the cover spins and the background
 * animates, and it opens either the game or the saved-records screen. A selection arrives from
 * MusicListView's adapter in onItemSelected, which stores the track in currentMusic,
 * currentMusicId and the global MusicState before starting playback. Player progress flows back
 * into the list row. The activity listens to the player only between onResume and onPause, and
 * pausing, destroying, track completion and both exits all run stopPlayback.
 */
package com.yx.shakeface.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.yx.analytics.AnalyticsUtil;
import com.yx.analytics.LogUtil;
import com.yx.shakeface.R;
import com.yx.shakeface.adapter.MusicListAdapter;
import com.yx.shakeface.global.state.MusicState;
import com.yx.shakeface.bean.MusicInfoBean;
import com.yx.shakeface.manager.MusicListManager;
import com.yx.shakeface.manager.MusicPlayerManager;
import com.yx.shakeface.music.MusicHelper;
import com.yx.shakeface.util.DialogUtil;
import com.yx.shakeface.view.ConfirmDialog;
import com.yx.shakeface.view.MusicBgAnimView;
import com.yx.shakeface.view.MusicListView;
import com.yx.shakeface.view.MusicRotateAnimView;

import java.util.ArrayList;

public class MusicListActivity extends BaseActivity implements View.OnClickListener, MusicListAdapter.OnItemSelectedListener, MusicPlayerManager.MusicPlayerListener {

    private MusicRotateAnimView rotateAnimView;
    private MusicBgAnimView bgAnimView;
    private MusicListView musicListView;
    private TextView startView;
    private TextView entranceView;

    /**
     * Last selected track; it survives stopPlayback so that startGame can still pass it on.
     */
    private MusicInfoBean currentMusic;
    /**
     * Id of the track now playing, or 0 when nothing plays; onItemSelected compares against it to
     * ignore a repeated selection.
     */
    private int currentMusicId = 0;

    private MusicHelper musicHelper;

    /**
     * Permissions checked before the game starts; any that are not granted are collected into
     * missingPermissions and requested together.
     */
    private final String[] requiredPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, // 读写权限
            Manifest.permission.RECORD_AUDIO, // 录制语音
            Manifest.permission.CAMERA, // 摄像头

    };
    private ArrayList<String> missingPermissions = new ArrayList<>();// 未被许可的权限
    private static final int PERMISSION_REQUEST_CODE = 1;// 权限请求结果

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the task by finishing the activities
     * above it, instead of stacking a second copy.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MusicListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the screen from sleeping while music plays and the list is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_music_list);

        initViews();
    }

    private void initViews() {
        bgAnimView = findViewById(R.id.music_bg_anim_view);
        musicListView = findViewById(R.id.music_list_view);
        rotateAnimView = findViewById(R.id.music_rotate_anim_view);
        startView = findViewById(R.id.tv_start);
        entranceView = findViewById(R.id.tv_entrance_my_shake_face);

        musicListView.setMusicItemListener(this);
        startView.setOnClickListener(this);
        entranceView.setOnClickListener(this);
        musicHelper = new MusicHelper(this);
        musicHelper.init();
        // Selection is not made directly: scrollToMusic clicks the first row after a short delay,
        // which routes back into onItemSelected and starts playback.
        musicListView.scrollToMusic(0);// 默认播放第一首歌
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_entrance_my_shake_face: // 进入我的欢笑
                // Stops the music and animations before the records screen opens.
                stopPlayback();

                MyShakeFaceActivity.start(this);
                break;
            case R.id.tv_start:
                // checkPermissions refills missingPermissions on every call, and the request sends
                // that list.
                if (checkPermissions()) {
                    startGame();
                    // The analytics event is sent only on this direct start, not when the game
                    // starts after the permission dialog.
                    AnalyticsUtil.reportEvent(context, "huanglian_startgame");
                } else {
                    ActivityCompat.requestPermissions(MusicListActivity.this,
                            missingPermissions.toArray(new String[missingPermissions.size()]), PERMISSION_REQUEST_CODE);
                }
                break;
        }
    }

    /**
     * 开始游戏
     */
    private void startGame() {
        // stopPlayback resets currentMusicId but keeps currentMusic, so the game still receives
        // the last selected track. This screen has no face choice: the first bundled face set.
        stopPlayback();
        GameActivity.start(this, currentMusic, 1);
    }

    @Override
    public void onItemSelected(Object item, int position) {
        MusicInfoBean music = (MusicInfoBean) item;
        // Rejects ids of 0 or less, because 0 is the "nothing playing" value of currentMusicId.
        if (music == null || music.getMusicId() <= 0) {
            return;
        }
        // For example, tapping track 3 while track 3 plays only logs; once stopPlayback resets the
        // id to 0, tapping track 3 again restarts it.
        if (currentMusicId == music.getMusicId()) {
            LogUtil.log("MusicListActivity", "currentMusicId:" + currentMusicId + ", click musicId:" + music.getMusicId());
            return;
        }
        currentMusic = music;
        currentMusicId = music.getMusicId();
        // Publishes the selection globally so that code outside this screen can read the current
        // track.
        MusicState.setCurrentMusicId(music.getMusicId());
        if (rotateAnimView != null) {
            // Both the cover image and the audio resource are looked up by music id in
            // MusicListManager.
            rotateAnimView.setRotateRes(MusicListManager.getInstance().getCoverResId(currentMusic.getMusicId()));
        }
        startPlayback(MusicListManager.getInstance().getMusicResId(currentMusic.getMusicId()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.log("MusicListActivity", "onResume");
        // Reloads the list items on every resume. The listener added here is removed in onPause,
        // so progress callbacks arrive only while the screen is in front.
        musicListView.refresh();
        MusicPlayerManager.getInstance().addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.log("MusicListActivity", "onPause");
        MusicPlayerManager.getInstance().removeListener(this);
        // Leaving the screen for any reason silences the music and resets the playing id.
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats the stop done in onPause as a final reset of the shared player and the
        // animations.
        stopPlayback();
    }

    @Override
    public void onTrackComplete(MediaPlayer mp) {
        LogUtil.log("MusicListActivity", "music play complete.");
        // Completion resets currentMusicId to 0, so tapping the finished track again replays it
        // instead of being ignored.
        stopPlayback();
    }

    @Override
    public void onProgress(int currentProgress, int totalProgress) {
        LogUtil.log("MusicListActivity", "currentProgress:" + currentProgress + ", totalProgress:" + totalProgress);
        if (musicListView != null) {
            musicListView.updateProgress(currentProgress, totalProgress);
        }
    }

    /**
     * 开始播放音乐
     * @param resId 音乐资源ID
     */
    private void startPlayback(int resId) {
        // The animations start before the audio; stopPlayback undoes both.
        if (rotateAnimView != null) {
            rotateAnimView.startAnim();
        }
        if (bgAnimView != null) {
            bgAnimView.startAnim();
        }
        MusicPlayerManager.getInstance().playRawResource(resId);
    }

    /**
     * 停止播放
     */
    private void stopPlayback() {
        if (rotateAnimView != null) {
            rotateAnimView.stopAnim();
        }
        if (bgAnimView != null) {
            bgAnimView.stopAnim();
        }
        // The player is a shared singleton, so stopping it here also stops audio that another
        // listener may be following.
        MusicPlayerManager.getInstance().stop();
        // currentMusic is deliberately left in place here.
        currentMusicId = 0;
    }

    /**
     * Rebuilds missingPermissions from scratch and returns true only when it ends up empty. For
     * example, with only the camera denied, the list becomes [CAMERA] and the method returns
     * false.
     */
    private boolean checkPermissions() {
        missingPermissions.clear();
        for (int i = 0; i < requiredPermissions.length; i++) {
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    requiredPermissions[i]);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(requiredPermissions[i]);
            }
        }
        return missingPermissions.size() == 0;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode , String[] permissions , int[] grantResults) {
        super.onRequestPermissionsResult(requestCode , permissions , grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                int count = 0;
                // Each denied permission that still warrants a rationale is re-requested on its
                // own, and the method returns without reading the remaining results. Denials
                // without a rationale only show a toast. The game starts only when every result in
                // this batch was granted and every required permission is held (a re-request
                // carries one permission, and a cancelled request carries none).
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // 判断是否需要显示许可申请提示
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                permissions[i])) {
                            ActivityCompat.requestPermissions(MusicListActivity.this ,
                                    new String[]{permissions[i]} , PERMISSION_REQUEST_CODE);
                            return;
                        } else {
                            // One toast is shown per such denial, and the loop goes on to the next
                            // result.
                            Toast.makeText(this, this.getString(R.string.text_permission_not_granted), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        count += 1;
                    }
                }
                // For example, with three results of which two are granted, count is 2, not 3, so
                // the game does not start. With all three granted, the game starts only if
                // checkPermissions also finds nothing missing.
                if (count == grantResults.length && checkPermissions()) {
                    startGame();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; the activity finishes only when the exit is
        // confirmed in the dialog.
        showExitDialog();
    }

    /**
     * 退出游戏弹窗
     */
    private void showExitDialog() {
        DialogUtil.showConfirmDialog(context,
                getString(R.string.confirm_exit_game),
                getString(R.string.confirm_exit),
                getString(R.string.continue_play),
                new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }
}
