/*
 * Handles the app's audio playback. One shared MediaPlayer plays a song from a raw resource or a
 * file, and one SoundPool plays short effects by resource id. Play, pause, resume and stop keep
 * the paused flag in step with the player. They also start or cancel a 500 ms progress poll that
 * reports position and duration to the registered listeners, and completion goes to the same
 * listeners. loadSoundEffects must run before playSoundEffect has a map to read.
 */
package com.yx.shakeface.manager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;

import com.yx.shakeface.activity.SfApplication;
import com.yx.shakeface.util.FileLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MusicPlayerManager implements MediaPlayer.OnCompletionListener {

    /**
     * Holds the singleton together with its MediaPlayer and a SoundPool of up to 5 simultaneous
     * streams, all created the first time PlayerHolder is touched.
     */
    private static class PlayerHolder {
        private static MusicPlayerManager instance = new MusicPlayerManager();
        private static MediaPlayer mediaPlayer = new MediaPlayer();
        private static SoundPool soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    }

    public interface MusicPlayerListener {

        void onTrackComplete(MediaPlayer mediaPlayer);

        void onProgress(int current, int total);
    }

    /**
     * True only between pause and the next resume, resumeIfPaused or stop. isPlaying is false
     * while paused, so stop and resume read this flag to know a track is still loaded.
     */
    private boolean paused;
    /**
     * Maps a raw resource id to the sample id SoundPool returned on load; it is null until
     * loadSoundEffects gets a non-empty list.
     */
    private HashMap<Integer, Integer> soundIds;
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            reportProgress();
        }
    };

    private ArrayList<MusicPlayerListener> listeners;
    /**
     * Created in the constructor, so progress ticks run on the Looper of the thread that first
     * touches PlayerHolder.
     */
    private Handler handler;

    private MusicPlayerManager() {
        listeners = new ArrayList<MusicPlayerListener>();
        handler = new Handler();
    }

    public static MusicPlayerManager getInstance() {
        return PlayerHolder.instance;
    }

    /**
     * Duplicates are ignored, so each listener hears each event once.
     */
    public void addListener(MusicPlayerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MusicPlayerListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void playRawResource(int resId) {
        // reset returns the player to idle from any state, which setDataSource requires before a
        // new track.
        PlayerHolder.mediaPlayer.reset();

        Context appContext = SfApplication.getContext();
        final AssetFileDescriptor ad = appContext.getResources().openRawResourceFd(resId);

        try {
            PlayerHolder.mediaPlayer.setDataSource(ad.getFileDescriptor(), ad.getStartOffset(), ad.getLength());
            PlayerHolder.mediaPlayer.prepare();
            ad.close();

            PlayerHolder.mediaPlayer.start();
            PlayerHolder.mediaPlayer.setOnCompletionListener(this);

            scheduleProgress();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void playFile(String fileName) {
        PlayerHolder.mediaPlayer.reset();

        // The file is closed however preparing ends.
        try (FileInputStream fis = new FileInputStream(fileName)) {
            PlayerHolder.mediaPlayer.setDataSource(fis.getFD());
            PlayerHolder.mediaPlayer.prepare();
            PlayerHolder.mediaPlayer.start();
            PlayerHolder.mediaPlayer.setOnCompletionListener(this);

            scheduleProgress();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        // A paused player reports isPlaying as false, so the paused flag is checked too; when
        // nothing is playing or paused, the call does nothing.
        if (PlayerHolder.mediaPlayer.isPlaying() || paused) {
            paused = false;
            PlayerHolder.mediaPlayer.stop();
            PlayerHolder.mediaPlayer.reset();

            cancelProgress();
        }
    }

    public void pause() {
        if (PlayerHolder.mediaPlayer.isPlaying()) {
            PlayerHolder.mediaPlayer.pause();
            paused = true;

            cancelProgress();
        }
    }

    public void resume() {
        if (paused) {
            PlayerHolder.mediaPlayer.start();
            paused = false;

            scheduleProgress();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Has the same effect as resume: it restarts the player and the polling only when pause was
     * the last call.
     */
    public void resumeIfPaused() {
        if (paused) {
            paused = false;
            PlayerHolder.mediaPlayer.start();

            // schedule the update task.
            scheduleProgress();
        }
    }

    /**
     * Returns 0 while paused or stopped, not the last position; reportProgress relies on this to
     * end its polling.
     */
    public int getCurrentPosition() {
        int p = 0;

        if (PlayerHolder.mediaPlayer.isPlaying()) {
            p = PlayerHolder.mediaPlayer.getCurrentPosition();
        }

        return p;
    }

    public int getDuration() {
        int d = 0;

        if (PlayerHolder.mediaPlayer.isPlaying()) {
            d = PlayerHolder.mediaPlayer.getDuration();
        }

        return d;
    }

    // ///////////////////////////////////////////////////////////////////////
    // OnCompletionListener implementation
    // //////////////////////////////////////////////////////////////////////
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("MusicPlayerManager", "onCompletion");

        if (listeners != null) {
            for (MusicPlayerListener listener : listeners) {
                listener.onTrackComplete(mp);
            }
        }
    }

    /**
     * Each call replaces the map, so only the latest list can be played; a null or empty list
     * keeps the previous map. The load listener does nothing but log.
     */
    public void loadSoundEffects(final ArrayList<Integer> resIdList) {
        if (null != resIdList && resIdList.size() > 0) {
            soundIds = new HashMap<>();
            for (int i = 0; i < resIdList.size(); ++i) {
                int id = resIdList.get(i);
                soundIds.put(id, PlayerHolder.soundPool.load(SfApplication.getContext(), id, 1));
            }

            PlayerHolder.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    FileLogger.logVerbose("MusicPlayerManager", "sound effect load complete.");
                }
            });
        }
    }

    public void playSoundEffect(int resId) {
        if (soundIds != null) {
            // Plays at full volume on both channels, with priority 0, no loop and normal rate.
            PlayerHolder.soundPool.play(soundIds.get(resId), 1, 1, 0, 0, 1);
        }
    }

    private void scheduleProgress() {
        if (handler != null) {
            // Polls every 500 ms. reportProgress posts the next tick itself; a tick already
            // pending (a new track while one plays) is replaced, so only one chain runs.
            handler.removeCallbacks(progressTicker);
            handler.postDelayed(progressTicker, 500);
        }
    }

    private void cancelProgress() {
        if (handler != null) {
            handler.removeCallbacks(progressTicker);
        }
    }

    private void reportProgress() {
        int current = getCurrentPosition();

        int total = getDuration();

        if (listeners != null) {
            for (MusicPlayerListener listener : listeners) {
                listener.onProgress(current, total);
            }
        }

        // Polling continues while position is below duration. Once the player is no longer
        // playing, both read 0, 0 < 0 is false, and the chain ends after that last report.
        if (current < total) {
            scheduleProgress();
        }
    }
}
