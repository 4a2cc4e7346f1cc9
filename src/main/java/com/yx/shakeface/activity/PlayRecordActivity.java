/*
 * Full-screen player for either a remote example video or a local recording. The two start methods
 * put different extras. onCreate plays the serialized page bean's URL when present, otherwise the
 * local path, and only the bean case shows the share button and the cover. Until the video draws,
 * a cover image with a loading animation sits on top, and the first rendered frame removes it
 * through the player's info listener. Playback follows the lifecycle: it starts on resume, pauses
 * on stop and is released on destroy.
 */
package com.yx.shakeface.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.yx.shakeface.R;
import com.yx.shakeface.http.responsebean.ExampleListBean;
import com.yx.shakeface.manager.ReleaseFlags;
import com.yx.shakeface.share.ShareSceneAction;
import com.yx.shakeface.util.ImageLoader;
import com.yx.sharelib.helper.ShareHelper;

public class PlayRecordActivity extends BaseActivity {

    VideoView videoView;
    private ImageView backButton;
    private ImageView shareButton;
    /**
     * Non-null only when started through start. showCover and share depend on it, so a local
     * recording gets no cover and no share button.
     */
    private ExampleListBean.PageDataBean pageBean;
    private ImageView coverView;
    private RelativeLayout coverLayout;
    private ImageView loadingView;

    public static void start(Context context, ExampleListBean.PageDataBean pageData){
        Bundle bundle = new Bundle();
        bundle.putSerializable("video_bean", pageData);
        Intent intent = new Intent(context, PlayRecordActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startWithRecordPath(Context context, String recordPath){
        Bundle bundle = new Bundle();
        bundle.putString("record_path", recordPath);
        Intent intent = new Intent(context, PlayRecordActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_play_record);

        String videoPath = getIntent().getStringExtra("record_path");
        videoView = findViewById(R.id.videoview);
        backButton = findViewById(R.id.iv_back);
        shareButton = findViewById(R.id.btn_share);
        coverView = findViewById(R.id.iv_cover);
        loadingView = findViewById(R.id.iv_loading);
        coverLayout = findViewById(R.id.layout_cover);
        // Stretches the video view to all four edges of its parent, replacing the params the
        // layout gave it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoView.setLayoutParams(layoutParams);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {
                // The info listener is attached inside onPrepared because it belongs to the
                // MediaPlayer that VideoView passes in here.
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                        // Returning true marks the rendering-start event as handled. Every other
                        // info code is returned as unhandled.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            hideCover();
                            return true;
                        }
                        return false;
                    }
                });
            }
        });
        pageBean = (ExampleListBean.PageDataBean) getIntent().getSerializableExtra("video_bean");
        // If both extras are present, the bean wins and the local path is ignored. With neither,
        // no video source is set.
        if(pageBean != null) {
            videoView.setVideoPath(pageBean.getUrl());
            shareButton.setVisibility(View.VISIBLE);
        }else if(!TextUtils.isEmpty(videoPath)) {
            videoView.setVideoPath(videoPath);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isFinishing())finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });
    }

    /**
     * Only remote videos get a cover: the bean's cover image loads with a transparent placeholder
     * while the loading animation runs. The drawable of loadingView must be an AnimationDrawable,
     * or the cast throws.
     */
    private void showCover() {
        if (pageBean != null) {
            coverLayout.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getDrawable();
            animationDrawable.start();
            ImageLoader.loadWithPlaceholder(context, coverView, ImageLoader.buildImageUrl(8, pageBean.getCover()), R.color.transparent);
        }
    }

    /**
     * Also runs for local recordings, where the cover was never shown. It still stops the
     * animation and removes the cover layer.
     */
    private void hideCover() {
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getDrawable();
        animationDrawable.stop();
        coverLayout.setVisibility(View.GONE);
    }

    /**
     * Reached only from the share button, which is visible only when pageBean is set.
     */
    public void share() {
        String title = getString(R.string.share_describe);
        ShareSceneAction shareSceneAction = new ShareSceneAction(2);
        String content = "我在⎣晃脸⎤玩表情视频，欢乐鬼畜到不能自拔，你不来试试吗？";
        String thumb = pageBean.getCover();
        String dataUrl = getShareUrl(pageBean.getDid());
        ShareHelper.share(this,  shareSceneAction, content, title, thumb, dataUrl);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The cover is shown whenever resuming finds the video not playing, including on first
        // entry.
        if (!videoView.isPlaying()) {
            showCover();
        }
        videoView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses while the screen is hidden, and onResume calls start again.
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }


    /**
     * Adds platform and app parameters to the did. For example, did 42 gives the base address
     * followed by ?did=42&pv=android&appid=82.
     */
    public String getShareUrl(long did) {
        String url = ReleaseFlags.isRelease ? "https://www.app-host.example/h5/v1/share/faceDance" : "http://staging.app-host.example/h5/v1/share/faceDance";
        url = url + "?did=" + did + "&pv=android&appid=82";
        return url;
    }
}
