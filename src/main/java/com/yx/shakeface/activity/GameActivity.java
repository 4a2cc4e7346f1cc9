/*
 * Runs one round of a face-expression rhythm game on top of a live front-camera preview. Preview
 * frames are queued one at a time to a background detect thread. Until the game starts, detection
 * results fill a three-second face-presence bar on the UI thread. After that, the first face found
 * goes to the expression detector, whose hits drive the face animation view and its score
 * callbacks. Once the presence bar fills, the activity requests screen capture on Android 5.0 and
 * up, runs a countdown, starts the music and a 200 ms loop that releases scripted face actions as
 * playback passes each one's position. The first stats callback saves a GameRecord and opens the
 * result screen; camera frames are drawn separately through a when-dirty GLSurfaceView.
 */
package com.yx.shakeface.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.ScaleModifier;
import com.yx.analytics.AnalyticsUtil;
import com.yx.screenrecorder.ScreenRecordService;
import com.yx.shakeface.R;
import com.yx.shakeface.bean.FaceBean;
import com.yx.shakeface.bean.FaceTrackBean;
import com.yx.shakeface.bean.MusicInfoBean;
import com.yx.shakeface.database.dao.LocalDatabase;
import com.yx.shakeface.database.entity.GameRecord;
import com.yx.shakeface.common.Reserved;
import com.yx.shakeface.manager.CountDownAnimManager;
import com.yx.shakeface.manager.MusicListManager;
import com.yx.shakeface.manager.MusicPlayerManager;
import com.yx.shakeface.render.BaseRenderer;
import com.yx.shakeface.render.FaceRenderer;
import com.yx.shakeface.util.ActivityConfigurer;
import com.yx.shakeface.util.AppUtil;
import com.yx.shakeface.util.CameraHelper;
import com.yx.shakeface.util.DialogUtil;
import com.yx.shakeface.util.FaceExpressionDetector;
import com.yx.shakeface.util.FaceTrackModelLoader;
import com.yx.shakeface.util.FileLogger;
import com.yx.shakeface.util.FpsCounter;
import com.yx.shakeface.util.ShakeDetector;
import com.yx.shakeface.util.StorageUtil;
import com.yx.shakeface.util.TextureFactory;
import com.yx.shakeface.util.TimeFormatUtil;
import com.yx.shakeface.util.WakeLockUtil;
import com.yx.shakeface.view.ConfirmDialog;
import com.yx.shakeface.view.CountNumberView;
import com.yx.shakeface.view.FaceAnimView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The callbacks run on several threads. Detection work runs on detectThread. GL callbacks run on
 * the GLSurfaceView render thread. Everything that touches views is posted to messageHandler,
 * which runs on the UI thread.
 */
public class GameActivity extends BaseActivity implements SurfaceTexture.OnFrameAvailableListener,Camera.PreviewCallback,GLSurfaceView.Renderer,
		CountDownAnimManager.CountDownListener, MusicPlayerManager.MusicPlayerListener, FaceExpressionDetector
				.ExpressionListener,FaceAnimView.OnFaceListener{

	private static final String TAG = "GameActivity";

	/**
	 * Four (x, y) corners covering the whole viewport, eight floats in all, matching the eight
	 * floats of each texture-coordinate array below.
	 */
	private final static float[] VERTEX_COORDS = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
	/**
	 * The v axis runs opposite to the vertex y axis, so the bottom-left vertex (-1, -1) takes
	 * texture point (0, 1).
	 */
	public final static float[] TEXTURE_COORDS = {0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f};
    /**
     * Each (u, v) of TEXTURE_COORDS becomes (1 - u, 1 - v), which turns the image by 180 degrees;
     * initRenderer picks this array only for the one device model it matches.
     */
    public final static float[] TEXTURE_COORDS_FLIPPED = {1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f};

	
	/**
	 * Set to this in initViews, which onCreate calls before any use in onResume, startCountdown or
	 * the dialogs.
	 */
	private Context context;

	private View faceDetectLayout;
	private View gameLayout;
	// 人脸检测
	private ProgressBar faceDetectProgress;
	/**
	 * Fades the face-detect layout out; its end listener swaps in the game layout and requests
	 * screen capture, so ending it early still runs that step.
	 */
	private ObjectAnimator faceDetectFadeAnimator;
	// 分数、控制栏
	private CountNumberView scoreView;
	private LinearLayout countdownLayout;
	private ImageView countdownImage;
	private ImageView countdownReadyImage;
	/**
	 * Created in startReadyAnimation and repeats without end; it stops only when count 0 arrives
	 * or cancelAnimators ends it.
	 */
	private ObjectAnimator readyAnimator;
	// 搓脸动作
	private FaceAnimView faceAnimView;
	private TextView musicPositionText;
	private TextView musicDurationText;
	private TextView musicNameText;
	private ProgressBar musicProgressBar;
	// 评价
	private ImageView detectLevelLightImage;
	private ImageView detectLevelTopLightImage;
	private ImageView detectLevelBottomLightImage;
	private ImageView detectLevelImage;
	private LinearLayout levelComboLayout;
	private TextView comboNumText;
	private ImageView musicAnimImage;
	private ImageView crazyTimeImage;
	/**
	 * Taken from crazyTimeImage when a level-2 action arrives; the next action of any other level
	 * stops it and hides the image.
	 */
	private AnimationDrawable crazyAnimation;

	private RelativeLayout  surfaceContainer;

	// 录屏
	private MediaProjectionManager projectionManager;
	private MediaProjection mediaProjection;
	/**
	 * Filled only once the bound service connects, so it stays null below Android 5.0 and until
	 * the asynchronous bind completes.
	 */
	private ScreenRecordService recordService;

	/**
	 * Filled in onCreate; its width, height and density are passed to the recorder in
	 * onActivityResult.
	 */
	DisplayMetrics displayMetrics = new DisplayMetrics();

	/**
	 * -1 when the start intent carries no face id.
	 */
	private int faceId;
	private MusicInfoBean musicInfo;
	/**
	 * Running total built in onScore and saved by onStatsChanged.
	 */
	private int score;
	/**
	 * Set by the first onStatsChanged, so later calls save no second record; it also makes
	 * updateProgress stop touching the progress views.
	 */
	private boolean gameFinished;
	/**
	 * Set in onTrackComplete; after that updateProgress shows a full bar and returns 0, so only
	 * actions with position 0 or below can still fire.
	 */
	private boolean musicFinished;
	private CountDownAnimManager countdown;
	/**
	 * dispatchNextAction looks only at the item at actionIndex, so the list must be in ascending
	 * position order or a later item waits behind an earlier one.
	 */
	private List<FaceBean> faceActions;
	private int actionIndex;
	/**
	 * Built in initViews on the UI thread, so its looper is the main looper and every runnable
	 * posted to it runs there.
	 */
	private MessageHandler messageHandler;

	// GL
	private GLSurfaceView glSurfaceView;
	private CameraHelper cameraHelper;
	/**
	 * Its shakeDirection, read on the detect thread, picks the rotation given to the face
	 * detector.
	 */
	private ShakeDetector orientationHelper;
	/**
	 * Runs each queued preview frame in turn on detectThread, so detection never blocks the camera
	 * or UI thread.
	 */
	private Handler detectHandler;
	private HandlerThread detectThread = new HandlerThread("facepp");
	private BaseRenderer renderer;
	private SurfaceTexture surfaceTexture;
	private FaceExpressionDetector expressionDetector;
	/**
	 * Created in onCreate, re-created on the detect thread while faceppReady is false, and cleared
	 * on the detect thread in onDestroy.
	 */
	private com.megvii.facepp.sdk.a faceppSdk;
	private Camera camera;
	private boolean faceppReady = false;
	private int textureId = -1;

	/**
	 * Copied into the detector config by initFacepp, as is detectInterval below.
	 */
	private int minFaceSize = 200;
	private int detectInterval = 100;
	/**
	 * 360 minus the sensor orientation, set in startCamera; for example, a sensor at 270 gives 90.
	 */
	private int cameraOrientation;
	private float faceThreshold = 0.8f;

	/**
	 * Song length plus 5000 ms, saved as the record duration.
	 */
	private long playEndTime;

	/**
	 * Set on the preview callback thread and cleared at the end of each detect job; while it is
	 * true, new frames are dropped, so at most one frame waits on the detect thread.
	 */
	boolean previewBusy = false;
	/**
	 * Field initializers run before startCamera, so this starts at 0 and is set per frame in
	 * onPreviewFrame.
	 */
	int frameRotation = cameraOrientation;

	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	/**
	 * Flips in completeFaceDetect; before that, frames feed the presence bar, after it they feed
	 * expression detection.
	 */
	private boolean gameStarted = false;
	private boolean cameraStarted = false;
	/**
	 * Set in onActivityResult for request 101 whether or not the user allowed capture; it decides
	 * whether onPause or onDestroy releases the camera.
	 */
	private boolean screenCaptureStarted = false;

	/**
	 * Holds the activity weakly so queued messages do not keep it alive; once it is collected, the
	 * next message clears the whole queue.
	 */
	private static final class MessageHandler extends Handler {
		private WeakReference<GameActivity> activityRef;

		public MessageHandler(GameActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GameActivity activity = activityRef.get();
			if (activity == null) {
				removeCallbacksAndMessages(null);
				return;
			}
			switch (msg.what) {
				// Each message 1 dispatches one step and queues the next, so the loop runs until
				// stopActionLoop removes the pending message.
				case 1:
					activity.dispatchNextAction();
					// 200ms 判断一次开始出现下一个人脸
					sendEmptyMessageDelayed(1, 200);
					break;
			}
		}
	}

	/**
	 * The two extra keys must match those read in readIntentExtras.
	 */
	public static void start(Context context, MusicInfoBean musicInfoBean, int selectFaceId) {
		Intent intent = new Intent(context, GameActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("music_info_bean", musicInfoBean);
		bundle.putInt("select_face_id", selectFaceId);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Order matters: initFaceDetectViews sets the progress max and time baseline, initDetectors
	 * starts the detect thread, and initViews sets context and surfaceContainer, which onResume
	 * then needs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_game);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 5.0以上
			// 录屏
			projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			Intent serviceIntent = new Intent(this, ScreenRecordService.class);
			bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		ActivityConfigurer.configure(this);
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		initFaceDetectViews();
		initDetectors();
		initViews();
		initSoundEffects();
	}

	private void initFaceDetectViews() {
		faceDetectLayout = findViewById(R.id.layout_face_detect);
		gameLayout = findViewById(R.id.layout_game);
		faceDetectLayout.setVisibility(View.VISIBLE);
		gameLayout.setVisibility(View.GONE);
		faceDetectProgress = findViewById(R.id.bar_face_detect);
		// The max equals the required face time, so the bar's progress is counted in milliseconds.
		faceDetectProgress.setMax(FACE_DETECT_DURATION_MS);
		faceDetectProgress.setProgress(0);
		// Baseline for the first elapsed-time step in handleFaceResult.
		lastDetectTime = System.currentTimeMillis();
	}

	/**
	 * The thread must be started before getLooper returns a looper for detectHandler.
	 */
	private void initDetectors() {
		cameraHelper = new CameraHelper();
		orientationHelper = new ShakeDetector(this);
		// 表情检测
		expressionDetector = new FaceExpressionDetector();
		expressionDetector.setListener(this);
		// 人脸检测
		detectThread.start();
		detectHandler = new Handler(detectThread.getLooper());
		// On a new activity the field has no initializer, so this branch runs and loads the
		// detector model.
		if (faceppSdk == null) {
			FileLogger.writeCommonLog("GameActivityinitCameraView facepp is null");
			initFacepp();
		}
		initRenderer();
	}


	/**
	 * Preloads seven raw effects; this class itself plays game_over, perfect, good and ok.
	 */
	private void initSoundEffects() {
		ArrayList<Integer> resList = new ArrayList<>();
		resList.add(R.raw.ready);
		resList.add(R.raw.count_down);
		resList.add(R.raw.go);
		resList.add(R.raw.game_over);
		resList.add(R.raw.perfect);
		resList.add(R.raw.good);
		resList.add(R.raw.ok);
		MusicPlayerManager.getInstance().loadSoundEffects(resList);
	}

	/**
	 * On the first resume, and after an onPause that released the camera, this opens the camera
	 * and builds a fresh GLSurfaceView; its onSurfaceCreated later binds the preview to a new
	 * texture.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		FileLogger.writeCommonLog("GameActivityonResume isStartedCamera is " + cameraStarted);
		WakeLockUtil.acquireWakeLock(this);
		if (!cameraStarted) {
			// Clears any GLSurfaceView from an earlier resume so only one view renders the
			// preview.
			surfaceContainer.removeAllViews();
			startCamera();
			initRenderer();
			glSurfaceView = new GLSurfaceView(context);
			glSurfaceView.setEGLContextClientVersion(2);
			glSurfaceView.setRenderer(this);
			glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			// Sized by the camera helper from the opened preview, so startCamera must run first.
			RelativeLayout.LayoutParams layoutParams = cameraHelper.getPreviewLayoutParams();
			glSurfaceView.setLayoutParams(layoutParams);
			surfaceContainer.addView(glSurfaceView);
		}
		MusicPlayerManager.getInstance().resumeIfPaused();
		// A position above 0 means a song was playing when onPause stopped the loop, so the action
		// loop is restarted.
		if (MusicPlayerManager.getInstance().getCurrentPosition() > 0){
			startActionLoop();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		FileLogger.writeCommonLog("GameActivityonPause isStartedCamera is " + cameraStarted);
		WakeLockUtil.releaseWakeLock();
		// The camera is released here only after capture was requested, and the flags are cleared
		// so onResume reopens it.
		if (screenCaptureStarted) {
			releaseResources();
			camera = null;
			cameraStarted = false;
		}
		MusicPlayerManager.getInstance().pause();
		// False deletes the unfinished recording; finishToResult passes true to keep it.
		stopRecording(false);
		stopActionLoop();
	}

	/**
	 * Asks for a 640x480 preview; if opening fails, camera stays null and cameraStarted stays
	 * false, so the next onResume tries again.
	 */
	private void startCamera() {
		HashMap<String, Integer> parameters = new HashMap<String, Integer>();
		parameters.put("width", 640);
		parameters.put("height", 480);
		camera = cameraHelper.openCamera(false, this, parameters);
		if (camera != null) {
			cameraOrientation = 360 - cameraHelper.sensorOrientation;
			cameraStarted = true;
		}
	}


	/**
	 * Called on the GL thread from onSurfaceCreated once surfaceTexture exists; from then on
	 * preview frames reach both the texture and onPreviewFrame.
	 */
	private void bindCameraPreview(){
		if (cameraHelper != null) {
			cameraHelper.setPreviewTexture(surfaceTexture);
			cameraHelper.setPreviewCallback(this);
		}
	}

	/**
	 * Runs on the UI thread from initDetectors and on the detect thread from onPreviewFrame; the
	 * preview size can still be 0 when onCreate calls it, since the camera opens later in
	 * onResume.
	 */
	private void initFacepp() {
		faceppSdk = new com.megvii.facepp.sdk.a();
		int previewWidth = 0;
		int previewHeight = 0;
		if (cameraHelper != null){
			previewWidth = cameraHelper.previewWidth;
			previewHeight = cameraHelper.previewHeight;
		}
		// The model bytes are read from a raw resource.
		String errorCode = faceppSdk.a(this, WakeLockUtil.readRawResource(this, R.raw.megviifacepp_0_4_7_model));
		// A null or MG_RETCODE_OK return counts as success; any other code leaves faceppReady
		// false, so each later frame calls this again.
		if (errorCode == null || "MG_RETCODE_OK".equals(errorCode)) {
			com.megvii.facepp.sdk.a.c config = faceppSdk.a();
			config.c = detectInterval;
			config.a = minFaceSize;
			config.i = 1;
			// Fields e to h are set to 0, 0, width and height only when both preview dimensions
			// are known.
			if (previewWidth != 0 && previewHeight != 0) {
				config.e = 0;
				config.f = 0;
				config.g = previewWidth;
				config.h = previewHeight;
			}
			config.d = 4;
			faceppSdk.a(config);
			faceppReady = true;
			FileLogger.writeCommonLog("GameActivityinit facepp success, errorCode:" + errorCode);
		} else {
			FileLogger.writeCommonLog("GameActivityinit facepp fail，errorCode:" + errorCode);
			// The next frame creates a new detector, so this one is released.
			faceppSdk.b();
		}
	}

	/**
	 * Writes the config back only when the rotation differs from the stored one, so a steady
	 * device does not reapply the config on every frame.
	 */
	private void setFaceRotation(int rotation) {
		if (faceppSdk != null) {
			com.megvii.facepp.sdk.a.c config = faceppSdk.a();
			if (config.b != rotation) {
				config.b = rotation;
				faceppSdk.a(config);
			}
		}
	}

	/**
	 * 101 is the request code onActivityResult checks; below Android 5.0 there is no capture, and
	 * the countdown starts at once.
	 */
	private void requestScreenCapture() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 5.0以上
			Intent intent = projectionManager.createScreenCaptureIntent();
			startActivityForResult(intent, 101);
		} else {
			// 无录屏
			if (musicInfo != null) {
				startCountdown(musicInfo.getFaceJson(), musicInfo.getMusicId());
			}
		}
	}

	/**
	 * Listeners are detached before the music is stopped and the views are recycled, so no
	 * callback reaches a torn-down screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FileLogger.logVerbose(TAG, "onDestroy");
		MusicPlayerManager.getInstance().removeListener(this);
		MusicPlayerManager.getInstance().stop();
		if (countdown != null) {
			countdown.detachListener();
		}
		cancelAnimators();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 5.0以上
			unbindService(serviceConnection);
		}
		if (faceAnimView != null) {
			faceAnimView.setOnFaceListener(null);
			faceAnimView.recycleFrames();
		}
		if (orientationHelper != null) {
			orientationHelper.release();
		}
		// Releases the detector and clears faceReady on the detect thread, after the frame it may
		// be working on, then ends that thread: frames arriving later are dropped.
		detectHandler.post(new Runnable() {
			@Override
			public void run() {
				if (faceppSdk != null) {
					FileLogger.writeCommonLog("GameActivityonPause release facepp ");
					faceppSdk.b();
					faceppSdk = null;
					faceppReady = false;
				}
			}
		});
		// quitSafely still runs messages already due, so the release posted just above runs before
		// the thread ends.
		detectThread.quitSafely();
		// If capture was never requested, onPause kept the camera open, so it is released here.
		if (!screenCaptureStarted) {
			releaseResources();
		}
	}

	/**
	 * Only running animators are ended and cleared; end() fires their end listeners, which hide
	 * the animated views.
	 */
	private void cancelAnimators() {
		if (levelAnimator != null && levelAnimator.isRunning()) {
			levelAnimator.end();
			levelAnimator = null;
		}
		if (lightAnimator != null && lightAnimator.isRunning()) {
			lightAnimator.end();
			lightAnimator = null;
		}
		if (topLightAnimator != null && topLightAnimator.isRunning()) {
			topLightAnimator.end();
			topLightAnimator = null;
		}
		if (bottomLightAnimator != null && bottomLightAnimator.isRunning()) {
			bottomLightAnimator.end();
			bottomLightAnimator = null;
		}
		if (faceDetectFadeAnimator != null && faceDetectFadeAnimator.isRunning()) {
			faceDetectFadeAnimator.end();
			faceDetectFadeAnimator = null;
		}
		if (readyAnimator != null && readyAnimator.isRunning()) {
			readyAnimator.end();
			readyAnimator = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 5.0以上
			if (requestCode == 101) {
				// Set before the result check, so a refused capture still starts the countdown,
				// just without recording.
				screenCaptureStarted = true;
				if (resultCode == RESULT_OK) {
					mediaProjection = projectionManager.getMediaProjection(resultCode, data);
					// The recording uses the full display size and density captured in onCreate.
					recordService.setConfig(displayMetrics.widthPixels, displayMetrics.heightPixels, displayMetrics.densityDpi);
					recordService.setMediaProjection(mediaProjection);
					recordService.startRecording();
				}
				if (musicInfo != null) {
					startCountdown(musicInfo.getFaceJson(), musicInfo.getMusicId());
				}
			}
		}
	}

	/**
	 * Four bytes per float, so eight floats take 32 bytes. GL reads direct buffers in native byte
	 * order, and position is reset to 0 so reading starts at the first float.
	 */
	private FloatBuffer toFloatBuffer(float[] array) {
		ByteBuffer bb = ByteBuffer.allocateDirect(array.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(array);
		fb.position(0);
		return fb;
	}

	/**
	 * readIntentExtras must run before loadFaceSet, which needs faceId, and before the labels,
	 * which need musicInfo.
	 */
	private void initViews() {
		context = this;
		readIntentExtras();
		messageHandler = new MessageHandler(this);
		faceAnimView = findViewById(R.id.face_anim_view);
		faceAnimView.loadFaceSet(faceId);
		faceAnimView.setOnFaceListener(this);
		scoreView = findViewById(R.id.tv_game_score);
		countdownLayout = findViewById(R.id.ll_countdown);
		countdownImage = findViewById(R.id.iv_countdown);
		countdownReadyImage = findViewById(R.id.iv_countdown_ready);
		musicDurationText = findViewById(R.id.tv_music_duration);
		musicNameText = findViewById(R.id.tv_music_name);
		musicProgressBar = findViewById(R.id.pb_now_playing);
		musicProgressBar.setProgress(0);
		musicPositionText = findViewById(R.id.tv_music_position);
		detectLevelLightImage = findViewById(R.id.iv_detect_level_light);
		detectLevelTopLightImage = findViewById(R.id.iv_detect_level_top_light);
		detectLevelBottomLightImage = findViewById(R.id.iv_detect_level_bottom_light);
		detectLevelImage = findViewById(R.id.iv_detect_level);
		musicAnimImage = findViewById(R.id.iv_music_anim);
		levelComboLayout = findViewById(R.id.ll_level_combo);
		levelComboLayout.setVisibility(View.GONE);
		comboNumText = findViewById(R.id.tv_combo_num);
		crazyTimeImage = findViewById(R.id.iv_crazy_time);
		surfaceContainer = findViewById(R.id.rl_surface_view);
		if (musicInfo != null) {
			musicDurationText.setText(musicInfo.getMusicDuration());
			String name = musicInfo.getMusicName();
			// Shows "name (singer)" when a singer is set, otherwise just the name.
			if (!TextUtils.isEmpty(musicInfo.getMusicSinger())) {
				name += " (" + musicInfo.getMusicSinger() + ")";
			}
			musicNameText.setText(name);
		}
		MusicPlayerManager.getInstance().addListener(this);
	}

	private void readIntentExtras() {
		faceId = getIntent().getIntExtra("select_face_id", -1);
		musicInfo = (MusicInfoBean) getIntent().getSerializableExtra("music_info_bean");
		Log.d(TAG, "mMusicInfoBean is " + musicInfo);
	}

	/**
	 * Creates a new renderer on each call; its GL program is built later in onSurfaceCreated, once
	 * a GL context exists.
	 */
	private void initRenderer() {
		renderer = new FaceRenderer();
		vertexBuffer = toFloatBuffer(VERTEX_COORDS);
		// The model name is lowercased and stripped of spaces, so case and spacing do not affect
		// the match.
		if (Build.MODEL.toLowerCase().replace(" ", "").equals("nexus6p")) {
			textureBuffer = toFloatBuffer(TEXTURE_COORDS_FLIPPED);
		} else {
			textureBuffer = toFloatBuffer(TEXTURE_COORDS);
		}
	}


	/**
	 * Releases the camera; until screen capture is requested, onPause keeps it open.
	 */
	private void releaseResources() {
		if (cameraHelper != null) {
			cameraHelper.release();
		}
	}

	/**
	 * Music ids 11 to 20 load their face track from assets and all others through loadModel; if
	 * loading returns null, faceActions keeps its previous value and the index still resets to 0.
	 */
	private void startCountdown(String faceTrackFileName, int musicId) {
		FaceTrackBean data;
		if (musicId >= 11 && musicId <= 20){
			data = FaceTrackModelLoader.loadFromAssets(context, faceTrackFileName);
		} else {
			data = FaceTrackModelLoader.loadModel(context, faceTrackFileName);
		}
		if (data != null) {
			faceActions = data.getFaceList();
		}
		actionIndex = 0;
		if (faceAnimView != null) {
			faceAnimView.reset();
		}
		if (scoreView != null) {
			scoreView.setNumber(0);
		}
		// 显示倒数动画
		countdownLayout.setVisibility(View.VISIBLE);
		countdownImage.setVisibility(View.VISIBLE);
		countdownImage.setAlpha(1);
		countdownReadyImage.setVisibility(View.VISIBLE);
		// The countdown runs from 3 and reports each step to onCountChanged; the 500 ms delay lets
		// the shown layout settle first.
		countdown = new CountDownAnimManager(context, countdownImage, 3, this);
		countdownLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				countdown.startCountDown();
				startReadyAnimation();
			}
		}, 500);
	}


	/**
	 * Swings the ready image between -2.5 and 2.5 degrees, reversing every 100 ms.
	 */
	private void startReadyAnimation() {
		readyAnimator = ObjectAnimator.ofFloat(countdownReadyImage, "rotation", -2.5f, 2.5f);
		readyAnimator.setDuration(100);
		readyAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		readyAnimator.setRepeatMode(ObjectAnimator.REVERSE);
		readyAnimator.start();
	}


	/**
	 * Count 0 stops the ready wobble. Count -1 follows the last number: the digit zooms to twice
	 * its size while fading over 500 ms, and only then do the music, the action loop and
	 * playEndTime start.
	 */
	@Override
	public void onCountChanged(int count) {
		switch (count) {
			case -1:
				PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 2.0f);
				PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 2.0f);
				PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
				ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(countdownImage, scaleXHolder, scaleYHolder, alphaHolder);
				objectAnimator.setDuration(500);
				objectAnimator.start();
				objectAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						countdownLayout.setVisibility(View.GONE);
						musicAnimImage.setVisibility(View.VISIBLE);
						musicAnimImage.setImageDrawable(getResources().getDrawable(R.drawable.anim_game_music));
						AnimationDrawable animationDrawable = (AnimationDrawable) musicAnimImage.getDrawable();
						animationDrawable.start();
						startActionLoop();
						startMusic();
						// Read right after playback starts; for a 200000 ms song this gives
						// 205000, matching the 5000 ms delay in onTrackComplete.
						playEndTime = MusicPlayerManager.getInstance().getDuration() + 5000;// 音乐结束时间(毫秒)
					}
				});
				break;
			case 0:
				if (readyAnimator != null) {
					readyAnimator.end();
				}
				countdownReadyImage.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	/**
	 * Ids 11 to 20 play a raw resource; other songs play a file named after the song in the music
	 * directory, and a missing file only writes a log line.
	 */
	private void startMusic() {
		musicFinished = false;
		if (musicInfo != null) {
			int musicId = musicInfo.getMusicId();
			if (musicId >= 11 && musicId <= 20){//内置默认音乐
				MusicPlayerManager.getInstance().playRawResource(MusicListManager.getInstance().getMusicResId(musicId));
			} else {
				if (StorageUtil.isMusicFileExists(musicInfo.getMusicName())) {
					String musicPath = StorageUtil.getMusicDir() + musicInfo.getMusicName();
					MusicPlayerManager.getInstance().playFile(musicPath);
				} else {
					FileLogger.writeCommonLog("GameActivitymusic file not exist");
				}
			}
		}
	}

	/**
	 * Each call queues its own message 1, which then reschedules itself every 200 ms;
	 * stopActionLoop removes every pending message 1 at once.
	 */
	private void startActionLoop() {
		if (messageHandler != null) {
			messageHandler.sendEmptyMessage(1);
		}
		if (faceAnimView != null){
			faceAnimView.setOnFaceListener(this);
		}
	}

	/**
	 * Detaching the listener and pausing the view keeps a paused game from scoring.
	 */
	private void stopActionLoop(){
		if (messageHandler != null && messageHandler.hasMessages(1)) {
			messageHandler.removeMessages(1);
		}
		if (faceAnimView != null){
			faceAnimView.setOnFaceListener(null);
			faceAnimView.setPause();
		}
	}

	/**
	 * Releases at most one action per 200 ms tick. With ticks at 11900 and 12100 ms, an action at
	 * position 12000 fires on the 12100 tick. A level-2 action only starts the crazy-time
	 * animation; any other level stops it and adds a face. Either way the index advances.
	 */
	private void dispatchNextAction() {
		int position = updateProgress();
		if (faceAnimView != null) {
			if (faceActions != null && faceActions.size() > 0 && actionIndex < faceActions.size()) {
				FaceBean nextFaceBean = faceActions.get(actionIndex);
				if (nextFaceBean != null && position >= nextFaceBean.getPosition()) {
					if (crazyTimeImage != null && nextFaceBean.getLevel() == 2) {
						crazyTimeImage.setVisibility(View.VISIBLE);
						crazyAnimation = (AnimationDrawable) crazyTimeImage.getDrawable();
						crazyAnimation.start();
					} else {
						if (crazyAnimation != null){
							crazyAnimation.stop();
							crazyTimeImage.setVisibility(View.GONE);
						}
						faceAnimView.addFace(nextFaceBean.getTrack(), nextFaceBean.getFace(), nextFaceBean.getLevel());
					}
					actionIndex++;
				}
			}
		}
	}

	/**
	 * Returns the playback position in milliseconds, or 0 once the game or music has finished or
	 * the views are missing; after the music ends, max and progress are both 2 so the bar shows
	 * full.
	 */
	private int updateProgress(){
		if (!gameFinished && musicProgressBar != null && musicPositionText != null) {
			if (!musicFinished){
				int duration = MusicPlayerManager.getInstance().getDuration();
				int currentPosition = MusicPlayerManager.getInstance().getCurrentPosition();
				musicPositionText.setText(TimeFormatUtil.formatDuration(currentPosition));
				musicProgressBar.setMax(duration);
				musicProgressBar.setProgress(currentPosition);
				return currentPosition;
			} else {
				musicProgressBar.setMax(2);
				musicProgressBar.setProgress(2);
			}
		}
		return 0;
	}

	/**
	 * Only the first call saves: it stores this round's score and counts in the local database and
	 * passes the new row id to the result screen.
	 */
	@Override
	public void onStatsChanged(int perfect, int good, int ok, int maxCombo) {
		if (!gameFinished) {
			gameFinished = true;
			if (musicInfo != null) {
				int newScore = score;// 本次分数
				GameRecord item = new GameRecord();
				item.setMusicId(musicInfo.getMusicId());
				String musicName = musicInfo.getMusicName();
				item.setMusicName(musicName);
				item.setMaxScore(musicInfo.getMusicMaxScore());
				item.setSinger(musicInfo.getMusicSinger());
				item.setScores(newScore);
				item.setPlayTime(System.currentTimeMillis());
				item.setMaxCombo(maxCombo);
				item.setPerfect(perfect);
				item.setGreet(good);
				item.setOk(ok);
				item.setDuration(playEndTime);
				item.setFaceId(String.valueOf(faceId));
				item.setMusicCoverUrl(musicInfo.getMusicCover());
				// Stays empty when the record service never connected.
				String recordPath = "";
				if (recordService != null) {
					recordPath = recordService.getOutputPath();
				}
				item.setLocalPath(recordPath);
				long recordId = LocalDatabase.getInstance().insertRecord(item);
				finishToResult(recordPath, String.valueOf(newScore), maxCombo, perfect, good, ok, recordId, musicInfo.getMusicMaxScore(), musicInfo.getMusicId(), musicInfo.getMusicName(), musicInfo.getMusicSinger(), 101);
			}
		}
	}

	/**
	 * Stops the loop and keeps the recording before starting the result screen and finishing, so
	 * no further action or score arrives after the record is saved.
	 */
	private void finishToResult(String outputPath, String score, int maxCombo, int perfect, int good, int ok, long recordId, int musicMaxScore, int musicId, String musicName, String musicSinger, int fromType) {
		Log.i(TAG, "perfect is " + perfect + "@greet is " + good + "@ok is " + ok + "@maxCombo is " + maxCombo);
		stopActionLoop();
		faceAnimView.setOnFaceListener(null);
		stopRecording(true);
		AnalyticsUtil.reportEvent(context, "huanglian_endgame");
		GameEndActivity.start(context, outputPath, score, maxCombo, perfect, good, ok, recordId, musicMaxScore, musicId, faceId, musicName, musicSinger, fromType);
		EventBus.getDefault().post(new Reserved());
		finish();
	}

	/**
	 * Acts only when the service is bound and recording; save decides whether the file is kept.
	 */
	private void stopRecording(boolean save) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// lollipop 以下不需停止录制
			if (recordService != null && recordService.isRecording()) {
				recordService.stopRecording(save);
			}
		}
	}

	/**
	 * Kept as fields so each new rating can end the previous set, and so cancelAnimators can end
	 * them at destroy.
	 */
	private ObjectAnimator topLightAnimator;
	private ObjectAnimator bottomLightAnimator;
	private ObjectAnimator lightAnimator;
	private ObjectAnimator levelAnimator;

	/**
	 * Ratings of 100, 50 and 10 map to perfect, good and ok. Each call adds score plus combo times
	 * 20, so good with combo 4 adds 130; any other value adds points but shows no rating.
	 */
	@Override
	public void onScore(final int score, final int combo) {
		if (scoreView != null) {
			float oldNum = scoreView.getNumber();
			this.score += score + combo * 20;
			scoreView.animateNumber(oldNum, this.score);
		}
		int levelPic = 0;
		int lightPic = 0;
		if (score == 100) {
			levelPic = R.drawable.pic_recording_perfect;
			lightPic = R.drawable.pic_recording_perfect_light;
		} else if (score == 50) {
			levelPic = R.drawable.pic_recording_good;
			lightPic = R.drawable.pic_recording_good_light;
		} else if (score == 10) {
			levelPic = R.drawable.pic_recording_ok;
		}
		// Ok has no light picture, and its light animation is not started below.
		if (levelPic != 0) {
			detectLevelImage.setImageDrawable(context.getResources().getDrawable(levelPic));
			if (lightPic != 0) {
				detectLevelLightImage.setBackgroundResource(lightPic);
			}
			PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.9f, 1.0f);
			PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.9f, 1.0f);
			// Four alpha values over 1200 ms give three 400 ms stages: fade in, hold, fade out.
			PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0, 1, 1, 0);
			// A rating that arrives mid-animation ends the old animators first; their end
			// listeners hide the views, and the new animators show them again on start.
			if (levelAnimator != null && levelAnimator.isRunning()) {
				levelAnimator.end();
			}
			if (lightAnimator != null && lightAnimator.isRunning()) {
				lightAnimator.end();
			}
			if (topLightAnimator != null && topLightAnimator.isRunning()) {
				topLightAnimator.end();
			}
			if (bottomLightAnimator != null && bottomLightAnimator.isRunning()) {
				bottomLightAnimator.end();
			}
			levelAnimator = ObjectAnimator.ofPropertyValuesHolder(detectLevelImage, scaleXHolder, scaleYHolder, alphaHolder);
			levelAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					detectLevelImage.setVisibility(View.VISIBLE);
					// The combo counter shows only from a combo of 3.
					if (combo >= 3) {
						levelComboLayout.setVisibility(View.VISIBLE);
						comboNumText.setText("X" + combo);
					}
					switch (score) {
						case 10:
							MusicPlayerManager.getInstance().playSoundEffect(R.raw.ok);
							break;
						case 50:
							MusicPlayerManager.getInstance().playSoundEffect(R.raw.good);
							// Math.random() times 6, cast to int, gives 0 to 5, so a ring type may
							// emit no particles at all.
							spawnParticles(detectLevelImage, (int) (Math.random() * 6), R.drawable.ring_10);
							spawnParticles(detectLevelImage, (int) (Math.random() * 4), R.drawable.ring_11);
							spawnParticles(detectLevelImage, (int) (Math.random() * 3), R.drawable.ring_12);
							spawnParticles(detectLevelImage, (int) (Math.random() * 3), R.drawable.ring_13);
							spawnParticles(detectLevelImage, (int) (Math.random() * 4), R.drawable.ring_15);
							spawnParticles(detectLevelImage, (int) (Math.random() * 6), R.drawable.ring_14);
							spawnParticles(detectLevelImage, (int) (Math.random() * 6), R.drawable.ring_16);
							spawnParticles(detectLevelImage, (int) (Math.random() * 6), R.drawable.ring_17);
							spawnParticles(detectLevelImage, (int) (Math.random() * 3), R.drawable.ring_18);
							spawnParticles(detectLevelImage, (int) (Math.random() * 3), R.drawable.ring_19);
							spawnParticles(detectLevelImage, (int) (Math.random() * 4), R.drawable.ring_20);
							spawnParticles(detectLevelImage, (int) (Math.random() * 4), R.drawable.ring_21);
							spawnParticles(detectLevelImage, (int) (Math.random() * 4), R.drawable.ring_22);
							break;
						case 100:
							MusicPlayerManager.getInstance().playSoundEffect(R.raw.perfect);
							spawnParticles(detectLevelImage, (int) (Math.random() * 4), R.drawable.ring_01);
							spawnParticles(detectLevelImage, (int) (Math.random() * 6), R.drawable.ring_02);
							spawnParticles(detectLevelImage, (int) (Math.random() * 8), R.drawable.ring_03);
							spawnParticles(detectLevelImage, (int) (Math.random() * 8), R.drawable.ring_04);
							spawnParticles(detectLevelImage, (int) (Math.random() * 8), R.drawable.ring_05);
							spawnParticles(detectLevelImage, (int) (Math.random() * 6), R.drawable.ring_06);
							spawnParticles(detectLevelImage, (int) (Math.random() * 6), R.drawable.ring_07);
							spawnParticles(detectLevelImage, (int) (Math.random() * 8), R.drawable.ring_08);
							spawnParticles(detectLevelImage, (int) (Math.random() * 8), R.drawable.ring_09);
							break;
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					detectLevelImage.setVisibility(View.INVISIBLE);
					levelComboLayout.setVisibility(View.GONE);
				}
			});
			levelAnimator.setDuration(1200);
			levelAnimator.start();

			PropertyValuesHolder lightScaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.4f, 1.0f);
			PropertyValuesHolder lightAlphaHolder = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
			lightAnimator = ObjectAnimator.ofPropertyValuesHolder(detectLevelLightImage, lightScaleYHolder, lightAlphaHolder);
			lightAnimator.setDuration(800);
			lightAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					detectLevelLightImage.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					detectLevelLightImage.setVisibility(View.INVISIBLE);
				}
			});
			// Ok ratings skip the side light but still run the top and bottom light fades.
			if (score != 10) {
				lightAnimator.start();
			}
			topLightAnimator = ObjectAnimator.ofFloat(detectLevelTopLightImage, "alpha", 0.0f, 1.0f);
			topLightAnimator.setDuration(800);
			topLightAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					detectLevelTopLightImage.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					detectLevelTopLightImage.setVisibility(View.INVISIBLE);
				}
			});
			topLightAnimator.start();
			bottomLightAnimator = ObjectAnimator.ofFloat(detectLevelBottomLightImage, "alpha", 0.0f, 1.0f);
			bottomLightAnimator.setDuration(800);
			bottomLightAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					detectLevelBottomLightImage.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					detectLevelBottomLightImage.setVisibility(View.GONE);
				}
			});
			bottomLightAnimator.start();
		}
	}

	/**
	 * Emits particlesCount copies of the drawable once from anchorView. Each copy lives 600 ms,
	 * drifts with a small random speed and downward acceleration, spins from a random start, grows
	 * from 0 to 1.5 times its size and fades out over its last 500 ms.
	 */
	private void spawnParticles(View anchorView, int particlesCount, int iconsResource) {
		new ParticleSystem(this, particlesCount, iconsResource, 600).setSpeedByComponentsRange(-0.2f, 0.2f, -0.2f, 0.1f).setAcceleration(0.00000030f, 90).setInitialRotationRange(0, 360).setRotationSpeed(120).setFadeOut(500).addModifier(new ScaleModifier(0.0f, 1.5f, 0, 500)).oneShot(anchorView, particlesCount);
	}


	/**
	 * The view renders only when dirty, so each new camera frame produces exactly one render
	 * request.
	 */
	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		requestRender();
	}


	/**
	 * Frames arriving while a job is pending are dropped. The data array is captured by the
	 * runnable and read later on the detect thread.
	 */
	@Override
	public void onPreviewFrame(final byte[] data, final Camera camera) {
		if (!previewBusy) {
			previewBusy = true;
			detectHandler.post(new Runnable() {
				@Override
				public void run() {
					final int width = cameraHelper.previewWidth;
					final int height = cameraHelper.previewHeight;
					// Direction 0 uses cameraOrientation, 1 uses 0, 2 uses 180 and 3 uses 360
					// minus cameraOrientation; with cameraOrientation 90, direction 3 gives 270,
					// and any other value keeps the previous rotation.
					int facing = orientationHelper.shakeDirection;
					if (facing == 0) {
						frameRotation = cameraOrientation;
					} else if (facing == 1) {
						frameRotation = 0;
					} else if (facing == 2) {
						frameRotation = 180;
					} else if (facing == 3) {
						frameRotation = 360 - cameraOrientation;
					}
					if (faceppSdk != null && faceppReady) {
						setFaceRotation(frameRotation);
						// 2: NV21 preview frame
						com.megvii.facepp.sdk.a.b[] faces = faceppSdk.a(data, width, height, 2);
						// Before the game starts, every result, empty or not, updates the presence
						// bar; after it starts, only the first face is passed on, with
						// cameraOrientation rather than frameRotation.
						if (!gameStarted) {
							handleFaceResult(faces);
						}
						if (faces != null) {
							if (faces.length >= 0) {
								if (faces.length != 0) {
									if (gameStarted) {
										expressionDetector.detectExpressions(faces[0], cameraOrientation);
									}
								}
							}
						} else {
							FileLogger.writeCommonLog("GameActivityface is null");
						}
					} else {
						FileLogger.writeCommonLog("GameActivityfacepp is null when detect");
						// Retries detector setup on this thread; the frame itself goes undetected.
						initFacepp();
					}
					// Cleared only after the job finishes, so the next frame can be queued.
					previewBusy = false;
				}
			});
		}
	}

	private void requestRender() {
		if (glSurfaceView != null) {
			glSurfaceView.requestRender();
		}
	}

	/**
	 * The face must stay in view for this many milliseconds in total before the game begins.
	 */
	private static final int FACE_DETECT_DURATION_MS = 3000;
	private long lastDetectTime = 0;
	private int faceDetectProgressMs = 0;

	/**
	 * The result is taken on the detect thread and applied on the UI thread. With a face, elapsed
	 * time is added: 30 frames about 100 ms apart reach 3000 and finish detection. Without a face,
	 * elapsed time is subtracted: a 200 ms gap removes 200, floored at 0.
	 */
	private boolean handleFaceResult(final com.megvii.facepp.sdk.a.b[] faces) {
		final long now = System.currentTimeMillis();
		final boolean detected = faces != null && faces.length > 0;
		messageHandler.post(new Runnable() {
			@Override
			public void run() {
				if (detected) {
					faceDetectLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.pic_face_recognition_on));
					faceDetectProgressMs += (int) (now - lastDetectTime);
					if (faceDetectProgressMs < FACE_DETECT_DURATION_MS) {
						faceDetectProgress.setProgress(faceDetectProgressMs);
					} else {
						// Runnables queued before gameStarted flipped can still arrive, and this
						// check keeps them from restarting the fade.
						if (!gameStarted) {
							completeFaceDetect();
						}
					}
				} else {
					faceDetectLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.pic_face_recognition_off));
					faceDetectProgressMs -= (int) (now - lastDetectTime);
					if (faceDetectProgressMs < 0) {
						faceDetectProgressMs = 0;
					}
					faceDetectProgress.setProgress(faceDetectProgressMs);
				}
				lastDetectTime = System.currentTimeMillis();
			}
		});
		return detected;
	}

	/**
	 * gameStarted is set at once, so the detect thread switches to expression detection while the
	 * layout is still fading.
	 */
	private void completeFaceDetect() {
		gameStarted = true;
		faceDetectProgress.setProgress(FACE_DETECT_DURATION_MS);
		faceDetectFadeAnimator = ObjectAnimator.ofFloat(faceDetectLayout, "alpha", 1.0f, 0.0f);
		faceDetectFadeAnimator.setDuration(500);
		faceDetectFadeAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				faceDetectLayout.setVisibility(View.GONE);
				gameLayout.setVisibility(View.VISIBLE);
				AppUtil.keepScreenOn(GameActivity.this);
				requestScreenCapture();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		faceDetectFadeAnimator.start();
	}

	/**
	 * Runs on the GL thread with a current context. The texture must exist before the
	 * SurfaceTexture wrapping it, and both before bindCameraPreview gives it to the camera.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.d(TAG, "onSurfaceCreated");
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		textureId = TextureFactory.createTexture();
		surfaceTexture = new SurfaceTexture(textureId);
		renderer.initProgram();
		surfaceTexture.setOnFrameAvailableListener(this);
		FpsCounter.resetFps();
		bindCameraPreview();
	}


	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.d(TAG, "onSurfaceChanged");
		GLES20.glViewport(0, 0, width, height);
		// The program is made current before the renderer receives the surface size.
		GLES20.glUseProgram(renderer.getProgram());
		renderer.setScreenSize(width, height);
		float ratio = (float) width / height;
		// Fixed bounds of plus and minus 1, with near plane 3 and far plane 7.
		Matrix.frustumM(projectionMatrix, 0, -1.0f, 1.0f, -1.0f, 1.0f, 3.0f, 7.0f);
	}

	private final float[] mvpMatrix = new float[16];
	private final float[] projectionMatrix = new float[16];
	private final float[] viewMatrix = new float[16];

	/**
	 * updateTexImage runs after draw, so each call draws the image latched on the previous call
	 * and latches the newest one for the next.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		long start = System.currentTimeMillis();
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		renderer.draw(textureId, vertexBuffer, textureBuffer);
		// The eye sits at z = -3 looking at the origin with y up, so the origin lies exactly on
		// the near plane set in onSurfaceChanged.
		Matrix.setLookAtM(viewMatrix, 0,
				0.0f, 0.0f, -3.0f,
				0.0f, 0.0f, 0.0f,
				0.0f, 1.0f, 0.0f);
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
		surfaceTexture.updateTexImage();
		FpsCounter.countFrame();
	}


	/**
	 * May be called on the detect thread, where detectExpressions runs, so the mapped index is
	 * applied to the view on the UI thread.
	 */
	@Override
	public void onExpressionDetected(int faceIndex) {
		final int index = FaceExpressionDetector.lookupExpressionCode(faceIndex);
		messageHandler.post(new Runnable() {
			@Override
			public void run() {
				if (faceAnimView != null){
					faceAnimView.setFaceIndex(index);
				}
			}
		});
	}

	/**
	 * Progress is polled by updateProgress on each 200 ms tick instead.
	 */
	@Override
	public void onProgress(int currentPosition, int duration) {
	}

	/**
	 * The 5000 ms wait before reportStats matches the extra 5000 ms added into playEndTime.
	 */
	@Override
	public void onTrackComplete(MediaPlayer player) {
		Log.d(TAG, "onCompletion");
		musicFinished = true;
		MusicPlayerManager.getInstance().playSoundEffect(R.raw.game_over);
		if (faceAnimView != null){
			faceAnimView.postDelayed(new Runnable() {
				@Override
				public void run() {
					faceAnimView.reportStats();
				}
			}, 5000);
		}
	}

	/**
	 * recordService is set on connect and not cleared on disconnect.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ScreenRecordService.LocalBinder binder = (ScreenRecordService.LocalBinder) service;
			recordService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * Opens the same exit dialog as the back key.
	 */
	public void back(View view) {
		showExitDialog();
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	/**
	 * Cancel leaves the game running. Confirm ends the detect fade if the detect screen still
	 * shows, stops the music, and finishes with an analytics event only if the activity is not
	 * already finishing.
	 */
	private void showExitDialog() {
		DialogUtil.showConfirmDialog(context, getString(R.string.confirm_exit_message), getString(R.string.return_main_page), getString(R.string.continue_play), new ConfirmDialog.ConfirmCallback() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onConfirm() {
				if (faceDetectLayout.getVisibility() == View.VISIBLE) {
					if (faceDetectFadeAnimator != null) {
						faceDetectFadeAnimator.end();
						faceDetectFadeAnimator = null;
					}
				}
				MusicPlayerManager.getInstance().stop();
				if (!isFinishing()) {
					finish();
					AnalyticsUtil.reportEvent(context, "huanglian_zhongzhi");
				}
			}
		});
	}
}
