/*
 * Shows the result of one finished round and lets the player replay, save, upload and share its
 * recording. start packs the round's numbers into intent extras. onCreate reads them back in
 * initData, looks up the stored GameRecord by videoId and fills the score views. updateRecordView
 * then checks whether a recording file exists and, depending on fromType, either offers a manual
 * retry or schedules an upload one second later. Upload progress arrives through the
 * VideoUploadManager singleton's listener callbacks, which post onto the main-thread handler.
 * uploaded gates sharing and is set from the record's did or from onUploaded.
 */
package com.yx.shakeface.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yx.analytics.AnalyticsUtil;
import com.yx.media.VideoThumbUtil;
import com.yx.shakeface.R;
import com.yx.shakeface.database.dao.LocalDatabase;
import com.yx.shakeface.database.entity.GameRecord;
import com.yx.shakeface.http.HttpManager;
import com.yx.shakeface.manager.ReleaseFlags;
import com.yx.shakeface.manager.VideoUploadManager;
import com.yx.shakeface.share.ShareSceneAction;
import com.yx.shakeface.util.ScreenshotUtil;
import com.yx.shakeface.util.StorageUtil;
import com.yx.sharelib.helper.ShareHelper;

import java.io.File;

public class GameEndActivity extends BaseActivity implements VideoUploadManager.UploadStatusListener {

    private String musicTitle;
    private String musicSinger;
    private String recordPath;

    private String score;
    private int maxCombo;
    private int perfectCount;
    private int greetCount;
    private int okCount;
    private long videoId;
    private int musicId;
    private int emotionId;

    /**
     * Decides how the page behaves when it opens. 100 turns off the automatic upload and shows a
     * retry prompt instead, while any other value uploads automatically. 101, the default, also
     * picks the end-of-game text when no recording exists.
     */
    private int fromType = 101;
    private int musicMaxScore;
    /**
     * Stays -1 until showPercent computes it, and stays -1 when musicMaxScore is 0.
     */
    private int percent = -1;

    /**
     * True once the stored record has a nonzero did or onUploaded has fired. The share button only
     * shares when this is set.
     */
    private boolean uploaded = false;
    private GameRecord gameRecord;
    private ImageView coverView;
    private TextView uploadStatusView;
    private LinearLayout noRecordLayout;
    private ImageView playRecordView;
    private LinearLayout shareGameLayout;
    private TextView shareTextView;
    private TextView noRecordTextView;
    private TextView percentView;
    private Handler handler;

    /**
     * Every argument travels as an intent extra under the key that initData reads back, so a key
     * renamed here must be renamed there too.
     */
    public static void start(Context context, String recordPath, String score, int maxCombo, int perfect, int greet, int ok, long videoId, int musicMaxScore, int musicId, int emotionId, String musicTitle, String musicSinger, int fromType) {
        Bundle bundle = new Bundle();
        bundle.putString("game_record_path", recordPath);
        bundle.putString("game_score", score);
        bundle.putInt("max_combo", maxCombo);
        bundle.putInt("perfect_count", perfect);
        bundle.putInt("greet_count", greet);
        bundle.putInt("ok_count", ok);
        bundle.putLong("video_id", videoId);
        bundle.putInt("from_type", fromType);
        bundle.putInt("music_id", musicId);
        bundle.putInt("emotion_id", emotionId);
        bundle.putInt("music_max_score", musicMaxScore);
        bundle.putString("music_title", musicTitle);
        bundle.putString("music_singer", musicSinger);
        Intent intent = new Intent(context, GameEndActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_game_end);
        // Created on the main thread during onCreate, so runnables posted to it by the upload
        // callbacks touch views on that thread. onDestroy clears its queue.
        handler = new Handler();
        initViews();
    }

    private void initViews() {
        // Must run before the views are filled, because loadRecord inside it sets gameRecord and
        // uploaded, which updateRecordView and updateShareButton read.
        initData();
        TextView scoreView = findViewById(R.id.tv_score);
        TextView perfectView = findViewById(R.id.tv_perfect);
        TextView greetView = findViewById(R.id.tv_greet);
        TextView okView = findViewById(R.id.tv_ok);
        scoreView.setText(score);
        perfectView.setText(String.valueOf(perfectCount));
        greetView.setText(String.valueOf(greetCount));
        okView.setText(String.valueOf(okCount));
        uploadStatusView = findViewById(R.id.tv_upload_status);
        coverView = findViewById(R.id.iv_game_record_cover);
        noRecordLayout = findViewById(R.id.ll_not_record);
        playRecordView = findViewById(R.id.iv_play_game_record);
        shareGameLayout = findViewById(R.id.ll_share_game);
        shareTextView = findViewById(R.id.tv_share);
        noRecordTextView = findViewById(R.id.tv_no_record);
        percentView = findViewById(R.id.tv_percent);
        // Listeners, including registration with the upload manager, are set before
        // updateRecordView may schedule an upload, so the first status callback already finds this
        // activity.
        setListeners();
        showPercent();
        updateRecordView();
        if (uploaded) {
            updateShareButton(true);
        } else {
            updateShareButton(false);
        }
    }

    /**
     * Only changes the look: a different background and semi-transparent white text when disabled.
     * The click handler still runs and checks uploaded itself.
     */
    private void updateShareButton(boolean enable) {
        if (enable) {
            shareGameLayout.setBackgroundResource(R.drawable.icon_game_after_n);
            shareTextView.setTextColor(Color.parseColor("#ffffff"));
        } else {
            shareGameLayout.setBackgroundResource(R.drawable.icon_game_after_unclick);
            shareTextView.setTextColor(Color.parseColor("#b3ffffff"));
        }
    }

    private void initData() {
        recordPath = getIntent().getStringExtra("game_record_path");
        Log.d("GameEndActivity", "initData mRecordPath is " + recordPath);
        score = getIntent().getStringExtra("game_score");
        maxCombo = getIntent().getIntExtra("max_combo", 0);
        perfectCount = getIntent().getIntExtra("perfect_count", 0);
        greetCount = getIntent().getIntExtra("greet_count", 0);
        okCount = getIntent().getIntExtra("ok_count", 0);
        // -1 when absent, which makes loadRecord skip the database lookup and leaves gameRecord
        // null.
        videoId = getIntent().getLongExtra("video_id", -1);
        fromType = getIntent().getIntExtra("from_type", 101);
        musicMaxScore = getIntent().getIntExtra("music_max_score", 0);
        musicId = getIntent().getIntExtra("music_id", -1);
        emotionId = getIntent().getIntExtra("emotion_id", -1);
        musicTitle = getIntent().getStringExtra("music_title");
        musicSinger = getIntent().getStringExtra("music_singer");
        loadRecord(videoId);
    }

    /**
     * Shows the score as a share of the song's maximum, and a score string that does not parse
     * counts as 0. Example: score "850" with musicMaxScore 1000 gives 850 / 1000 * 100 = 85. A
     * score equal to the maximum gives 100, which is clamped to 99. A maximum of 0 hides the view
     * but keeps its layout space.
     */
    private void showPercent() {
        if (musicMaxScore != 0) {
            int score = 0;
            try {
                score = Integer.parseInt(this.score);
            } catch (Exception e) {

            }
            percent = (int) ((1.0f * score) / musicMaxScore * 100f);
            if (percent > 99) {
                // 显示100的时候遇到满分强升实际也应该是99
                percent = 99;
            }
            String percentStr = getResources().getString(R.string.text_end_score_percent, percent);
            percentView.setVisibility(View.VISIBLE);
            percentView.setText(percentStr);
        } else {
            percentView.setVisibility(View.INVISIBLE);
        }
    }

    private void setListeners() {
        playRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayRecordActivity.startWithRecordPath(GameEndActivity.this, recordPath);
            }
        });
        findViewById(R.id.iv_back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage();
            }
        });

        findViewById(R.id.ll_save_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasRecordFile()) {
                    // An empty destination path skips both the media store registration and the
                    // analytics event.
                    String dest = StorageUtil.saveToGallery(recordPath);
                    if (!TextUtils.isEmpty(dest)) {
                        // 这里只需要通知系统图库一样就好了呀
                        saveToGallery(dest);
                        AnalyticsUtil.reportEvent(context, "huanglian_xzchenggong");
                    }
                } else {
                    Toast.makeText(context, R.string.text_save_to_gallery_fail, Toast.LENGTH_SHORT).show();
                }

            }
        });

        findViewById(R.id.ll_share_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases. If the recording is already uploaded, it shares. If the file is
                // still on disk, the upload is pending or failed, so a wait message appears. If
                // there is no file, sharing cannot succeed.
                if (uploaded) {
                    share();
                } else if (hasRecordFile()) {
                    Toast.makeText(context, R.string.text_record_upload_status_ing_share, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.text_record_lost_share_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Tapping the status text retries the upload. The code enables it only after a failure
        // status, or when the page opened with fromType 100 and an unuploaded file.
        findViewById(R.id.tv_upload_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadRecord();
            }
        });
        VideoUploadManager.getInstance().setListener(this);
    }

    /**
     * Registers the video at dest with the system media store so gallery apps can list it. The
     * timestamp is passed in seconds, and the duration falls back to 0 when no record was loaded.
     */
    private void saveToGallery(String dest) {
        File file = new File(dest);
        ContentResolver contentResolver = getContentResolver();
        long duration = gameRecord != null ? gameRecord.getDuration() : 0;
        ContentValues values = StorageUtil.buildVideoValues(file, System.currentTimeMillis() / 1000, duration);
        Uri localUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        Log.d("GameEndActivity", "localUri is " + localUri);
    }

    /**
     * Does nothing without a loaded record. Otherwise it calls HttpManager.setStatus with "3" and
     * the record's did, then opens sharing with the score text, cover picture, landing page and
     * video URL.
     */
    public void share() {
        if (gameRecord != null) {
            HttpManager.setStatus("3", gameRecord.getDid());
            String content = "我的#晃脸挑战#鬼畜表情分达到了" + gameRecord.getScores() +"，让表情飞起来，你敢来挑战吗？";
            String title = getString(R.string.share_describe);
            ShareSceneAction shareSceneAction = new ShareSceneAction(1);
            ShareHelper.shareWithScore(this, shareSceneAction, content, title, gameRecord.getPicUrl(), getShareUrl(gameRecord.getDid()), gameRecord.getVideoUrl(), gameRecord.getScores());
        }
    }

    /**
     * Picks the release or staging base address from ReleaseFlags and appends the did as a query
     * parameter. A did of 42 yields the base address followed by ?did=42.
     */
    public String getShareUrl(long did) {
        String url = ReleaseFlags.isRelease ? "https://www.app-host.example/h5/v1/share/faceDance" : "http://staging.app-host.example/h5/v1/share/faceDance";
        url = url + "?did=" + did;
        return url;
    }

    private void finishPage() {
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * A nonzero did marks the record as uploaded. A missing record, or a videoId of -1, leaves
     * gameRecord and uploaded as they were.
     */
    private void loadRecord(long videoId) {
        if (videoId != -1) {
            gameRecord = LocalDatabase.getInstance().getRecordById(videoId);
            if (gameRecord != null) {
                uploaded = gameRecord.getDid() != 0;
            }
        }
    }

    /**
     * Makes two independent decisions. It decides whether a playable recording exists, which swaps
     * the placeholder for a cover frame and play button. It also decides how the upload status
     * starts.
     */
    private void updateRecordView() {
        if (hasRecordFile()) {
            noRecordLayout.setVisibility(View.GONE);
            playRecordView.setVisibility(View.VISIBLE);
            Bitmap coverBitmap = VideoThumbUtil.getVideoFrame(recordPath);
            if (coverBitmap != null && coverView != null) {
                coverView.setImageBitmap(coverBitmap);
            }
        } else {
            noRecordLayout.setVisibility(View.VISIBLE);
            if (fromType == 101) {
                noRecordTextView.setText(R.string.text_end_game_no_record_tips);
            } else {
                noRecordTextView.setText(R.string.text_end_history_no_record_tips);
            }
            playRecordView.setVisibility(View.GONE);
        }
        // fromType 100 never uploads on its own: an unuploaded file shows the failure text so the
        // user can tap to retry.
        if (fromType == 100) {
            if (!uploaded && hasRecordFile()) {
                uploadStatusView.setEnabled(true);
                uploadStatusView.setVisibility(View.VISIBLE);
                uploadStatusView.setText(R.string.text_record_upload_status_fail);
            } else {
                uploadStatusView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (hasRecordFile()) {
                uploadStatusView.setEnabled(false);
                // The upload starts one second later, and onDestroy cancels this runnable if the
                // page closes first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uploadRecord();
                    }
                }, 1000);
            } else {
                uploadStatusView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * False for a null or empty path as well as for a file that no longer exists, so callers
     * recheck the disk each time.
     */
    private boolean hasRecordFile() {
        return !TextUtils.isEmpty(recordPath) && new File(recordPath).exists();
    }

    private void uploadRecord() {
        // Reloads the record first, so a did set since onCreate marks it uploaded and no second
        // upload starts.
        loadRecord(videoId);
        if (hasRecordFile() && !uploaded) {
            uploadStatusView.setEnabled(false);
            uploadStatusView.setVisibility(View.INVISIBLE);
            // The current screen is captured as the cover image. When capture yields no path, the
            // upload goes ahead with a null cover.
            String coverPath = ScreenshotUtil.captureScreenshot(this);
            File video = new File(recordPath);
            File cover = null;
            if (!TextUtils.isEmpty(coverPath)) {
                cover = new File(coverPath);
            }
            VideoUploadManager.getInstance().upload(gameRecord, video, cover, Integer.parseInt(score), musicId, emotionId, musicTitle, musicSinger);
        } else {
            // Only a record the server already holds is reported as uploaded; a lost file is not.
            if (uploaded && gameRecord != null) {
                onUploaded(gameRecord.getId().longValue());
            }
            uploadStatusView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity from the singleton so later upload events do not touch destroyed
        // views, and the pending upload start with it.
        VideoUploadManager.getInstance().setListener(null);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Called by the upload manager. Status 0 shows the in-progress text. Status 2 shows the
     * failure text, re-enables tapping to retry and shows a toast. Any other value is ignored.
     * Work is posted to the handler so views change on the main thread.
     */
    @Override
    public void onStatusChanged(final int status) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    switch (status) {
                        case 0:
                            uploadStatusView.setVisibility(View.VISIBLE);
                            uploadStatusView.setText(R.string.text_record_upload_status_ing);
                            break;
                        case 2:
                            uploadStatusView.setEnabled(true);
                            uploadStatusView.setVisibility(View.VISIBLE);
                            uploadStatusView.setText(R.string.text_record_upload_status_fail);
                            Toast.makeText(context, R.string.text_upload_fail, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });

        }
    }

    @Override
    public void onUploaded(long gameId) {
        if (gameRecord != null && gameRecord.getId() == gameId && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playRecordView.setVisibility(View.VISIBLE);
                    uploadStatusView.setEnabled(false);
                    uploadStatusView.setVisibility(View.VISIBLE);
                    uploadStatusView.setText(R.string.text_record_upload_status_success);
                    updateShareButton(true);
                    uploaded = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadStatusView.setVisibility(View.INVISIBLE);
                        }
                    }, 2000);
                }
            });
        }
    }
}
