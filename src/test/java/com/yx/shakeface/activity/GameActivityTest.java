/*
 * Runs GameActivity on a simulated device. device sets up a front camera, mounted storage and a
 * bound ScreenRecordService. tick feeds one camera frame, drains the detect thread and the main
 * looper, then advances display time in 16 ms steps, drawing the face view at each step; elapsed
 * carries that simulated time across calls. The Encoder and TargetSdk28 shadows change how
 * MediaRecorder and Compatibility behave, and setUp resets the Encoder's static switches before
 * every test. The tests cover a whole game, face-detection progress, combo scoring, leaving with
 * back, and the recorder's size fallback and recovery.
 */
package com.yx.shakeface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.compat.Compatibility;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.IInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yx.screenrecorder.ScreenRecordService;
import com.yx.shakeface.FaceFrames;
import com.yx.shakeface.R;
import com.yx.shakeface.bean.FaceBean;
import com.yx.shakeface.bean.MusicInfoBean;
import com.yx.shakeface.database.dao.LocalDatabase;
import com.yx.shakeface.database.entity.GameRecord;
import com.yx.shakeface.manager.MusicListManager;
import com.yx.shakeface.manager.MusicPlayerManager;
import com.yx.shakeface.util.FaceTrackModelLoader;
import com.yx.shakeface.view.ConfirmDialog;
import com.yx.shakeface.view.FaceAnimView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowCompatibility;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The game as the program starts it. Its own classes are instrumented so that the clock they read
 * (System.currentTimeMillis, nanoTime) is Robolectric's; the camera's preview callback is fed
 * NV21 frames as the camera would, and the face view is drawn 60 times a second as the display
 * would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameActivityTest.Encoder.class, GameActivityTest.TargetSdk28.class},
        instrumentedPackages = {"com.yx.shakeface.activity", "com.yx.shakeface.view", "com.yx.screenrecorder"})
public class GameActivityTest {

    /**
     * The encoder writes the file it was given once it starts. As on a device, a recorder is
     * configured from its initial state only; a test may make it reject a width or fail to stop.
     */
    @Implements(MediaRecorder.class)
    public static class Encoder extends ShadowMediaRecorder {
        /**
         * Widths whose prepare fails; the set is static, so every recorder shares it, and setUp
         * clears it.
         */
        static final Set<Integer> rejectedWidths = new HashSet<>();
        /**
         * When set, every stop throws; setUp resets it to false.
         */
        static boolean stopFails;

        @Implementation
        @Override
        protected void setAudioSource(int source) {
            // A recorder reused without being reset to its initial state throws here instead of
            // being silently reconfigured.
            if (getState() != STATE_INITIAL) {
                throw new IllegalStateException("setAudioSource in state " + getState());
            }
            super.setAudioSource(source);
        }

        @Implementation
        @Override
        protected void prepare() {
            // The check runs before super.prepare, so a rejected width leaves the shadow's state
            // as it was before prepare.
            if (rejectedWidths.contains(getVideoWidth())) {
                Encoder.<RuntimeException>fail(new IOException("size not supported")); // as the device's prepare does
            }
            super.prepare();
        }

        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void fail(Throwable e) throws E {
            throw (E) e;
        }

        @Implementation
        @Override
        protected void stop() {
            // Throws before super.stop, so the shadow's state stays as it was when stop was
            // called.
            if (stopFails) {
                throw new RuntimeException("stop failed");
            }
            super.stop();
        }

        @Implementation
        @Override
        protected void start() {
            // The file is created only after super.start succeeds, at the output path that the
            // code under test set.
            super.start();
            try {
                new File(getOutputPath()).createNewFile();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** As on a device for this app's target SDK (28): the projection callback is required from 34 on. */
    @Implements(value = Compatibility.class, isInAndroidSdk = false)
    public static class TargetSdk28 extends ShadowCompatibility {
        @Implementation
        protected static boolean isChangeEnabled(long changeId) {
            // Returns false for this one change id and defers to Robolectric for every other id.
            return changeId != 269849258L && ShadowCompatibility.isChangeEnabled(changeId);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    // An offscreen 320x470 canvas that the face view is drawn into on every display step.
    private final Canvas display = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
    private ScreenRecordService recorder;
    private ActivityController<GameActivity> controller;
    private GameActivity game;
    // Simulated milliseconds added by display in 16 ms steps; the tests loop on it as their clock.
    private int elapsed;
    // Camera frames cached by face number 0 to 16, each built by FaceFrames.frame the first time
    // it is used.
    private final byte[][] frames = new byte[17][];

    @Before
    public void setUp() {
        Encoder.rejectedWidths.clear();
        Encoder.stopFails = false;
        // device runs before each test because Robolectric resets shadow state between tests.
        recorder = device();
        // the bundled songs' audio lasts 30 s (song 11's face track ends at 24 s)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    /** A front camera, storage, the recording service the game binds, and a clock that moves only as the test moves it. */
    public static ScreenRecordService device() {
        ShadowChoreographer.setPaused(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // The front camera is registered as id 0, the only camera present.
        ShadowCamera.addCameraInfo(0, front);
        Application app = RuntimeEnvironment.getApplication();
        ScreenRecordService recorder = Robolectric.buildService(ScreenRecordService.class).create().get();
        // Binding this component then hands the app this service's binder, so the test holds the
        // same ScreenRecordService instance the game drives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecordService.class), recorder.onBind(null));
        return recorder;
    }

    private void startGame(MusicInfoBean song) {
        // GameActivity.start only queues an intent on this plain activity; setup then creates,
        // starts and resumes the game with that intent.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        GameActivity.start(home, song, 1);
        controller = Robolectric.buildActivity(GameActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        game = controller.get();
    }

    /** 1/30 s: one camera frame showing that face (0: none), and two display frames. */
    private void tick(int face) {
        if (frames[face] == null) {
            frames[face] = FaceFrames.frame(face);
        }
        // The frame is passed on the test thread with a null camera, the way the preview callback
        // delivers it.
        game.onPreviewFrame(frames[face], null);
        // Idling the detect thread's looper waits for the detection that onPreviewFrame posted;
        // the main looper is idled next so anything posted back is applied before drawing.
        shadowOf(((HandlerThread) ReflectionHelpers.getField(game, "detectThread")).getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        display(33);
    }

    private void display(int ms) {
        // Steps run until elapsed reaches the target, so elapsed can overshoot by up to 15 ms.
        // From 0, display(33) steps at 0, 16 and 32 and leaves elapsed at 48; the next call counts
        // its end from 48.
        for (int end = elapsed + ms; elapsed < end; elapsed += 16) {
            // Each step advances the main looper's clock by 16 ms, running callbacks and frames
            // that fall due, before the face view is drawn.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            game.findViewById(R.id.face_anim_view).draw(display);
        }
    }

    private int detectProgress() {
        return ((ProgressBar) game.findViewById(R.id.bar_face_detect)).getProgress();
    }

    /** The system's side of the capture permission: a projection token. */
    public static Intent projectionGranted() {
        // The projection binder's local interface is a proxy: asBinder returns the token, boolean
        // methods answer true, int methods 0 and all others null.
        Binder token = new Binder();
        IInterface projection = (IInterface) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) ->
                        method.getName().equals("asBinder") ? token
                                : method.getReturnType() == boolean.class ? true
                                : method.getReturnType() == int.class ? 0 : null);
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // The platform's getMediaProjection reads the binder from this extra in the result data.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    @Test
    public void wholeGameIsRecordedScoredSavedAndShown() {
        MusicInfoBean song = MusicListManager.getInstance().loadMusicList().get(0);
        List<FaceBean> track = FaceTrackModelLoader.loadFromAssets(app, song.getFaceJson()).getFaceList();
        startGame(song);

        // Face 12 is shown throughout detection: at 2900 ms the detection layout is still up, and
        // by 3600 ms the game layout has replaced it.
        while (elapsed < 2900) {
            tick(12);
        }
        assertEquals(View.VISIBLE, game.findViewById(R.id.layout_face_detect).getVisibility());
        while (elapsed < 3600) {
            tick(12);
        }
        assertEquals(View.VISIBLE, game.findViewById(R.id.layout_game).getVisibility());
        // The game asks for screen capture with startActivityForResult; answering RESULT_OK with a
        // projection starts the recording and the countdown.
        Intent capture = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(capture, Activity.RESULT_OK, projectionGranted());
        assertTrue(recorder.isRecording());
        assertEquals(View.VISIBLE, game.findViewById(R.id.ll_countdown).getVisibility());

        // The player pulls each face's expression for half a second once that face has risen into
        // the hit region, and stays out of the picture otherwise (frowns through the countdown).
        List<Integer> dispatched = new ArrayList<>();
        int played = 0;
        while (!game.isFinishing()) {
            int position = MusicPlayerManager.getInstance().getCurrentPosition();
            int face = position == 0 ? 16 : 0;
            // Entry i of dispatched is matched with track entry i.
            for (int i = 0; i < dispatched.size(); i++) {
                FaceBean f = track.get(i);
                // A face is shown from its dispatch position plus its rise time (450 ms for level
                // 1, 1250 ms for the others) for 500 ms, and level 2 faces are never shown. For
                // example, a level-1 face dispatched at 5000 is shown from 5450 up to 5949.
                int risen = dispatched.get(i) + (f.getLevel() == 1 ? 450 : 1250);
                if (f.getLevel() != 2 && position >= risen && position < risen + 500) {
                    face = f.getFace();
                }
            }
            tick(face);
            // actionIndex counts the faces the game has dispatched; once it passes the list size,
            // the position right after this tick is recorded as that face's dispatch time, one
            // face per tick.
            if ((int) ReflectionHelpers.getField(game, "actionIndex") > dispatched.size()) {
                dispatched.add(MusicPlayerManager.getInstance().getCurrentPosition());
            }
            played = Math.max(played, position);
            // Fails if the game has not finished within 60 s of simulated time.
            assertTrue(elapsed < 60000);
        }
        // The music must have played to within 100 ms of the 30 s length set in setUp before the
        // game finished.
        assertTrue(played > 29900);

        assertEquals(track.size(), dispatched.size());
        for (int i = 0; i < track.size(); i++) {
            // Each face must be dispatched no earlier than its track position and less than 250 ms
            // after it.
            assertTrue(dispatched.get(i) >= track.get(i).getPosition() && dispatched.get(i) < track.get(i).getPosition() + 250);
        }

        List<GameRecord> records = LocalDatabase.getInstance().loadRecords();
        // The game's record is taken to be the last one loaded.
        GameRecord record = records.get(records.size() - 1);
        assertFalse(recorder.isRecording());
        // Recording stopped with the game, and the record points at the file the service wrote.
        assertEquals(recorder.getOutputPath(), record.getLocalPath());
        assertNotNull(record.getLocalPath());
        assertEquals(track.size() - 1, record.getPerfect() + record.getGreet() + record.getOk()); // one entry is crazy time
        Intent result = shadowOf(game).getNextStartedActivity();
        assertEquals(GameEndActivity.class.getName(), result.getComponent().getClassName());
        // The result screen is built from the intent the game queued and must show the stored
        // record's numbers.
        Activity end = Robolectric.buildActivity(GameEndActivity.class, result).setup().get();
        assertEquals(String.valueOf(record.getScores()), ((TextView) end.findViewById(R.id.tv_score)).getText().toString());
        assertEquals(String.valueOf(record.getPerfect()), ((TextView) end.findViewById(R.id.tv_perfect)).getText().toString());
        assertEquals(String.valueOf(record.getGreet()), ((TextView) end.findViewById(R.id.tv_greet)).getText().toString());
        assertEquals(String.valueOf(record.getOk()), ((TextView) end.findViewById(R.id.tv_ok)).getText().toString());
    }

    @Test
    public void detectionProgressShrinksWithoutAFace() {
        startGame(MusicListManager.getInstance().loadMusicList().get(0));
        while (elapsed < 2000) {
            tick(12);
        }
        int withFace = detectProgress();
        while (elapsed < 3000) {
            tick(0);
        }
        assertTrue(withFace > 1900 && detectProgress() < withFace - 900);
        while (elapsed < 6000) {
            tick(0);
        }
        assertEquals(0, detectProgress());
        assertEquals(View.VISIBLE, game.findViewById(R.id.layout_face_detect).getVisibility());
    }

    /**
     * A hit scores its band plus 20 per combo step; the combo grows after a PERFECT or GREET and
     * starts again after an OK.
     */
    @Test
    public void comboGrowsAfterPerfectOrGreetOnly() {
        startGame(MusicListManager.getInstance().loadMusicList().get(0));
        FaceAnimView faces = game.findViewById(R.id.face_anim_view);
        int[] heldMs = {1750, 1750, 1750, 1750, 1350, 1550}; // risen to y 46, 46, 46, 46, 145, 95
        for (int i = 0; i < heldMs.length; i++) {
            // With index -1 nothing is matched while face i+1 rises for heldMs; setting the index
            // to i+1 then matches it for 500 ms.
            faces.setFaceIndex(-1);
            faces.addFace(i % 3 + 1, i + 1, 0);
            display(heldMs[i]);
            faces.setFaceIndex(i + 1);
            display(500);
            if (i == 3) {
                // The fourth hit lands on combo step 3, which the label shows as X3.
                assertEquals("X3", ((TextView) game.findViewById(R.id.tv_combo_num)).getText().toString());
            }
        }
        // reportStats stores the record directly, without playing the song to its end.
        faces.reportStats();
        List<GameRecord> records = LocalDatabase.getInstance().loadRecords();
        GameRecord record = records.get(records.size() - 1);
        // The first four hits are PERFECTs whose scores climb by 20 per combo step: 100, 120, 140,
        // 160.
        assertEquals(100 + 120 + 140 + 160 + 90 + 50, (int) record.getScores());
        assertEquals(4, (int) record.getMaxCombo());
        assertEquals(4, (int) record.getPerfect());
        assertEquals(1, (int) record.getGreet());
        assertEquals(1, (int) record.getOk());
    }

    @Test
    public void backAsksBeforeLeaving() throws InterruptedException {
        startGame(MusicListManager.getInstance().loadMusicList().get(0));
        game.onBackPressed();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        TextView stay = dialog.findViewById(R.id.tv_cancel);
        assertEquals(game.getString(R.string.continue_play), stay.getText().toString());
        // Cancel closes the dialog and leaves the game running.
        stay.performClick();
        assertFalse(game.isFinishing());

        game.onBackPressed();
        dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        TextView leave = dialog.findViewById(R.id.tv_confirm);
        assertEquals(game.getString(R.string.return_main_page), leave.getText().toString());
        leave.performClick();
        assertTrue(game.isFinishing());

        // left before the capture request: the camera, the tilt sensor and the detect thread end
        Camera camera = ReflectionHelpers.getField(game, "camera");
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        // The tilt sensor's listener is still registered at this point, so the empty list after
        // destroy shows that destroy removed it.
        assertTrue(shadowOf(sensors).hasListener(ReflectionHelpers.getField(game, "orientationHelper")));
        // Finishing does not run the lifecycle callbacks under Robolectric, so the controller
        // drives pause, stop and destroy itself.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        HandlerThread detect = ReflectionHelpers.getField(game, "detectThread");
        // Waits up to 5 s for the detect thread to end.
        detect.join(5000);
        assertFalse(detect.isAlive());
    }

    /**
     * The recording service tries 540x960 first and falls back to the requested size; a failed
     * start or stop leaves the recorder ready for the next recording, and it is released with the
     * service.
     */
    @Test
    public void recorderFallsBackToTheRequestedSizeAndRecoversFromFailures() {
        MediaProjectionManager projections = app.getSystemService(MediaProjectionManager.class);
        // The service's own MediaRecorder, read by reflection, so its shadow's state can be
        // checked across recordings.
        MediaRecorder mediaRecorder = ReflectionHelpers.getField(recorder, "mediaRecorder");
        ShadowMediaRecorder encoder = Shadow.extract(mediaRecorder);
        // The requested width is 720. With 540 rejected, the first attempt fails at prepare and
        // the fallback to 720 succeeds.
        recorder.setConfig(720, 1280, 320);
        recorder.setMediaProjection(projections.getMediaProjection(Activity.RESULT_OK, projectionGranted()));
        Encoder.rejectedWidths.add(540);
        assertTrue(recorder.startRecording());
        assertEquals(720, encoder.getVideoWidth());
        Encoder.stopFails = true; // stopped right after it started
        recorder.stopRecording(true);
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, encoder.getState());

        Encoder.stopFails = false;
        Encoder.rejectedWidths.add(720);
        // A new projection is supplied for the next attempt; with both 540 and 720 rejected,
        // startRecording returns false.
        recorder.setMediaProjection(projections.getMediaProjection(Activity.RESULT_OK, projectionGranted()));
        assertFalse(recorder.startRecording());
        Encoder.rejectedWidths.clear();
        // Once the rejections are cleared, the same recorder starts again, so the failed attempt
        // left it reusable.
        assertTrue(recorder.startRecording());
        assertNotNull(recorder.getOutputPath());

        // onDestroy is called directly; it must end the recording in progress and release the
        // encoder.
        recorder.onDestroy();
        assertFalse(recorder.isRecording());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, encoder.getState());
    }
}
