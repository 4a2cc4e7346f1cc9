/*
 * Lets the user pick a song, preview it, then pick a face and start the game. The list first shows
 * bundled entries from MusicListManager, and the server list replaces them once loadMusicList
 * answers. A bundled song plays from a raw resource; a server song plays from its downloaded file,
 * or is downloaded first after a storage-permission check. The current pick is kept in
 * cacheSelected plus selectedCache or selectedMusic, which resumePlayback and enterGame read back.
 * The start button stops playback, checks three runtime permissions, loads the face list and shows
 * FaceSelectFragment, whose callback opens GameActivity with the chosen face id.
 */
package com.yx.shakeface.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.yx.analytics.AnalyticsUtil;
import com.yx.shakeface.R;
import com.yx.shakeface.activity.GameActivity;
import com.yx.shakeface.adapter.MusicListAdapter;
import com.yx.shakeface.bean.MusicInfoBean;
import com.yx.shakeface.http.DownloadCallback;
import com.yx.shakeface.http.HttpManager;
import com.yx.shakeface.http.bean.data.FaceListBean;
import com.yx.shakeface.http.bean.response.FaceListResponse;
import com.yx.shakeface.http.responsebean.BaseResponseBean;
import com.yx.shakeface.http.responsebean.MusicListBean;
import com.yx.shakeface.manager.FaceDownloadManager;
import com.yx.shakeface.manager.MusicListManager;
import com.yx.shakeface.manager.MusicPlayerManager;
import com.yx.shakeface.manager.ResourceDownloadManager;
import com.yx.shakeface.prefs.face.FaceListCache;
import com.yx.shakeface.util.AppUtil;
import com.yx.shakeface.util.AssetUtil;
import com.yx.shakeface.util.BundleParser;
import com.yx.shakeface.util.DialogUtil;
import com.yx.shakeface.util.FileLogger;
import com.yx.shakeface.util.ImageLoader;
import com.yx.shakeface.util.StorageUtil;
import com.yx.shakeface.util.ToastUtil;
import com.yx.shakeface.view.ConfirmDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicListFragment extends BaseFragment implements MusicListAdapter.OnItemSelectedListener, MusicPlayerManager.MusicPlayerListener, FaceSelectFragment.OnFaceSelectListener {
	private ImageView songBgView, musicAnimView, coverView;
	private TextView songNameView, authorNameView;
	private Button startButton;
	private RecyclerView recyclerView;
	/**
	 * True when selectedCache is the current song, false when selectedMusic is; playback, the
	 * face-list check and enterGame all branch on it.
	 */
	private boolean cacheSelected = false;
	/**
	 * -1 until a face is chosen; passed to FaceSelectFragment as the current choice and to
	 * GameActivity with the song.
	 */
	private int selectedFaceId = -1;
	/**
	 * Set while a song download is running; loadFaceList refuses to start the game while it is
	 * true.
	 */
	private boolean downloading = false;
    /**
     * Server song list, replaced by a new empty list on every initViews and filled when
     * loadMusicList succeeds.
     */
    public static List<Object> musicList;
	MusicListAdapter musicAdapter;
	List<Object> cacheList;
    MusicInfoBean selectedCache;
    MusicListBean.DataBean selectedMusic;
    /**
     * Set only at the end of initViews, so onResume and setUserVisibleHint leave the adapter and
     * playback alone before the views exist.
     */
    boolean viewReady = false;
    private final String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA };
    /**
     * Refilled by every hasAllPermissions call with the permissions not yet granted; startGame
     * requests exactly these.
     */
    private ArrayList<String> missingPermissions = new ArrayList<String>();
	/**
	 * The two request codes tell onRequestPermissionsResult whether to continue into the face list
	 * or into a song download.
	 */
	private final int permissionRequestCode = 1;
	private final int storagePermissionRequestCode = 2;

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_music_list;
	}

	@Override
	protected void initViews() {
		songBgView = rootView.findViewById(R.id.iv_song_bg);
		musicAnimView = rootView.findViewById(R.id.iv_music_anim);
        coverView = rootView.findViewById(R.id.iv_song_cover);
        songNameView = rootView.findViewById(R.id.tv_song_name);
		authorNameView = rootView.findViewById(R.id.tv_author_name);
		startButton = rootView.findViewById(R.id.btn_start_game);
		recyclerView = rootView.findViewById(R.id.recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		cacheList = new ArrayList<Object>();
		musicList = new ArrayList<Object>();
		// The bundled entries are shown at once and stay as the fallback if the server list cannot
		// be loaded.
		cacheList.addAll(MusicListManager.getInstance().loadMusicList());
		musicAdapter = new MusicListAdapter(cacheList, context);
		recyclerView.setAdapter(musicAdapter);
        loadMusicList();
		musicAdapter.setOnItemSelectedListener(this);
		startButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopPlayback();
				startGame();
			}
		});
		// Marked ready last, after the adapter and the click listener are in place.
		viewReady = true;
	}


	private void startAnimation() {
		musicAnimView.setImageDrawable(null);
		musicAnimView.setImageResource(R.drawable.anim_play_music);
		// The cast relies on anim_play_music being an animation-list drawable.
		AnimationDrawable ad = (AnimationDrawable) musicAnimView.getDrawable();
		ad.start();
	}
	
	private void stopAnimation() {
		// Before any song has played, the view may hold no animation, so stopping is skipped.
		if (musicAnimView.getDrawable() instanceof AnimationDrawable) {
			AnimationDrawable ad = (AnimationDrawable) musicAnimView.getDrawable();
			ad.stop();
		}
	}

	/**
	 * 展示缓存音乐的信息
	 */
	private void showCacheMusic(MusicInfoBean music) {
		coverView.setImageResource(MusicListManager.getInstance().getCoverResId(music.getMusicId()));
		songNameView.setText(music.getMusicName());
		authorNameView.setText(music.getMusicSinger());
		ImageLoader.loadResource(MusicListManager.getInstance().getCoverResId(music.getMusicId()), songBgView);
	}

	/**
	 * 展示服务器音乐的信息
	 */
	private void showServerMusic(MusicListBean.DataBean music) {
		if (music != null) {
			songNameView.setText(music.getTitle());
			MusicListBean.DataBean.Info info = music.getInfoBean();
			if (info != null) {
				ImageLoader.loadImage(coverView, ImageLoader.buildImageUrl(8, info.getCover()));
				authorNameView.setText(info.getSinger());
				ImageLoader.loadAndBlurUrl(ImageLoader.buildImageUrl(8, info.getCover()), songBgView);
			}
		}
	}


	@Override
	public void onItemSelected(Object object, int position) {
		stopPlayback();
		// Recorded first, so a finished download can check whether this row is still the selected
		// one before playing it.
		musicAdapter.selectedPosition = position;
		//本地缓存音乐
        if (object instanceof MusicInfoBean) {
			FileLogger.writeCommonLog("[" + simpleName + "]select cache music data");
			selectedCache = (MusicInfoBean) cacheList.get(position);
			showCacheMusic(selectedCache);
			playMusicById(MusicListManager.getInstance().getMusicResId(selectedCache.getMusicId()));
			cacheSelected = true;
		} else if (object instanceof MusicListBean.DataBean) {
			MusicListBean.DataBean data = (MusicListBean.DataBean) object;
			//在线获取的缓存音乐
			if (data.getId() >= 11 && data.getId() <= 20) {
				FileLogger.writeCommonLog("[" + simpleName + "]select cache music data, id=" + data.getId());
				int index = data.getId() - 11;
				index = index >= 0 ? index : 0;
				selectedCache = (MusicInfoBean) cacheList.get(index);
				showCacheMusic(selectedCache);
				playMusicById(MusicListManager.getInstance().getMusicResId(selectedCache.getMusicId()));
				cacheSelected = true;
			} else {
				cacheSelected = false;
				selectedMusic = data;
				showServerMusic(data);
				if (!StorageUtil.isMusicFileExists(data.getTitle())) {
					FileLogger.writeCommonLog("[" + simpleName + "]select server music data, not downloaded, id=" + data.getId());
					// playingPosition marks the row whose download progress the adapter draws, and
					// the storage-permission result reuses it to restart the download.
					musicAdapter.playingPosition = position;
					// Without storage permission the download waits; onRequestPermissionsResult
					// starts it once the permission is granted.
					if(ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
						requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
						return;
					}else {
						downloadMusic(position);
					}
				}else{
					FileLogger.writeCommonLog("[" + simpleName + "]select server music data, downloaded, id=" + data.getId());
					downloading = false;
					selectedMusic = data;
					showServerMusic(data);
					// A null path means the title resolved outside the music directory, and then
					// nothing plays.
					String musicPath = resolveMusicPath(selectedMusic.getTitle());
					if (musicPath != null) {
						playMusicFile(musicPath);
					}
					cacheSelected = false;
				}
			}
		}
	}

	/**
	 * Appends the title directly to the music directory string, then compares canonical paths. The
	 * path is returned only if it lies strictly inside the directory. For example, a title of
	 * "song.mp3" stays inside, while "../song.mp3" resolves to the parent and gives null. The
	 * added separator means a sibling such as "musicX" is not treated as inside "music". An
	 * IOException while resolving also gives null.
	 */
	private static String resolveMusicPath(String title) {
		String dir = StorageUtil.getMusicDir();
		String path = dir + title;
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			if (!target.startsWith(base + File.separator)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return path;
	}

	private void downloadMusic(final int position){
		// Uses the song selected at call time; the path and the row position are captured so later
		// picks do not redirect this download.
		final String targetPath = resolveMusicPath(selectedMusic.getTitle());
		if (targetPath == null) {
			downloading = false;
			return;
		}
		downloading = true;
		// Each callback does its work through AppUtil.runOnUiThread before touching the adapter or
		// the player.
		ResourceDownloadManager.getInstance().download(selectedMusic.getUrl(), targetPath,selectedMusic.getBundle(),new DownloadCallback() {

			@Override
			public void onSuccess(String localPath) {
				AppUtil.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						downloading = false;
						musicAdapter.resetPlayState();
						// Plays the file only if the user is still on the row that started the
						// download; otherwise it just stays on disk.
						if (musicAdapter.selectedPosition == position) {
							playMusicFile(targetPath);
						}
					}
				});
			}

			@Override
			public void onProgress(final long finishedLength, final long totalLength) {
				Log.i(simpleName, finishedLength + "=====" + totalLength);
				AppUtil.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (musicAdapter.playingPosition == position) {
							// Fraction done, for example 512 of 2048 bytes gives 0.25; only the
							// row being downloaded is updated.
							musicAdapter.progress = (float) finishedLength / (float) totalLength;
							musicAdapter.notifyDataSetChanged();
						}
					}
				});
			}

			@Override
			public void onFailure(String error) {
				AppUtil.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						musicAdapter.resetPlayState();
					}
				});
			}
		});
	}


	@Override
	public void onResume() {
		super.onResume();
		FileLogger.logVerbose(simpleName, "onResume");
		// The listener is registered only between onResume and onPause, so onTrackComplete reaches
		// this fragment only while it is resumed.
		MusicPlayerManager.getInstance().addListener(this);
		// Does nothing unless the player is paused, for example by onPause.
		resumePlayback();
		if (viewReady) {
			musicAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		FileLogger.logVerbose(simpleName, "onPause");
		MusicPlayerManager.getInstance().removeListener(this);
		pausePlayback();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (viewReady && isVisibleToUser) {
			resumePlayback();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the shared player so the song does not keep playing after the fragment is gone.
		stopPlayback();
	}

	private void playMusicById(int musicId) {
		startAnimation();
		// A paused player is resumed instead of loading musicId.
		if (MusicPlayerManager.getInstance().isPaused()) {
			MusicPlayerManager.getInstance().resume();
		} else {
			//播放本地
			MusicPlayerManager.getInstance().playRawResource(musicId);
		}
	}

	private void playMusicFile(String fileName) {
		startAnimation();
		// Same rule as playMusicById: a paused player resumes rather than opening fileName.
		if (MusicPlayerManager.getInstance().isPaused()) {
			MusicPlayerManager.getInstance().resume();
		} else {
			//播放远程
			MusicPlayerManager.getInstance().playFile(fileName);
		}
	}

	private void resumePlayback() {
		if (MusicPlayerManager.getInstance().isPaused()) {
			// Replays whichever source the last selection used; a server song whose path no longer
			// resolves stays silent.
			if (cacheSelected) {
				if (selectedCache != null) {
					playMusicById(MusicListManager.getInstance().getMusicResId(selectedCache.getMusicId()));
				}
			} else {
				if (selectedMusic != null) {
					String musicPath = resolveMusicPath(selectedMusic.getTitle());
					if (musicPath != null) {
						playMusicFile(musicPath);
					}
				}
			}
		}
	}

	private void stopPlayback() {
		stopAnimation();
		MusicPlayerManager.getInstance().stop();
	}

	private void pausePlayback() {
		MusicPlayerManager.getInstance().pause();
	}

	@Override
	public void onTrackComplete(MediaPlayer mp) {
		FileLogger.logVerbose(simpleName, "music play complete.");
		// Stops the animation along with the player once the track ends.
		stopPlayback();
	}

	@Override
	public void onProgress(int position, int total) {

	}


	public void showFaceSelection(ArrayList<FaceListBean.Materiel> materiels) {
		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		// Any face selector already shown under the same tag is removed in the same transaction,
		// so only one is ever attached.
		Fragment fragment = manager.findFragmentByTag(FaceSelectFragment.FRAGMENT_TAG);
		if (fragment != null) {
			trans.remove(fragment);
		}
		FaceSelectFragment selectFragment = FaceSelectFragment.newInstance(materiels, selectedFaceId, this);
		trans.add(selectFragment, FaceSelectFragment.FRAGMENT_TAG);
		// commitAllowingStateLoss lets this run even after the activity state has been saved, at
		// the cost of the change not surviving a state restore.
		trans.commitAllowingStateLoss();
	}

	
	private void loadMusicList() {
		// Requests page 1 with 200 entries. Both outcomes select index 0; an empty server list
		// selects nothing.
		HttpManager.getMusicList(1, 200, new HttpManager.ResultCallback<BaseResponseBean<MusicListBean>>() {

			@Override
			public void onSuccess(BaseResponseBean<MusicListBean> t) {
				finishRefresh();
				musicList.clear();
				musicList.addAll(t.getB().getData());
				// From here the adapter shows musicList instead of cacheList, so positions refer
				// to server entries.
				musicAdapter.setItems(musicList);
				if (!musicList.isEmpty()) {
					onItemSelected(musicList.get(0), 0);
				}
			}
			
			@Override
			public void onFailure(String reason) {
				finishRefresh();
				// On failure the bundled list stays in use and its first song is selected.
				musicAdapter.setItems(cacheList);
                onItemSelected(cacheList.get(0), 0);
			}
			
		});
	}


	@Override
	public void onFaceSelected(FaceListBean.Materiel materiel) {
		if (materiel != null) {
			// Source 1 is not reported to analytics; every other source is.
			if(materiel.getSource()!=1) {
				AnalyticsUtil.reportEvent(context, "huanglian_changeface");
			}
			selectedFaceId = materiel.getId();
			//本地默认表情
			if (selectedFaceId >= 1 && selectedFaceId <= 5) {
				FileLogger.logDebug(simpleName, "select default face: id" + selectedFaceId);
				enterGameWithFace(selectedFaceId);
			} else {
				//服务器表情
				if (StorageUtil.hasFaceFiles(selectedFaceId)) {
					FileLogger.logDebug(simpleName, "select sercer face: id" + selectedFaceId);
					enterGameWithFace(selectedFaceId);
				} else {
					ToastUtil.showToastOnMainThread(getString(R.string.text_face_not_download));
					// Only a toast follows a successful download; the user must pick the face
					// again to start the game.
					FaceDownloadManager.getInstance().downloadMateriel(materiel, new FaceDownloadManager.DownloadCallback() {
						
						@Override
						public void onSuccess() {
                            ToastUtil.showToastOnMainThread(getString(R.string.text_face_download_success));
						}
						
						@Override
						public void onFailure() {
							ToastUtil.showToastOnMainThread(getString(R.string.text_face_download_fail));
							FileLogger.writeCommonLog("download face fail");
						}
					});
				}
			}
			
		}
	}

	private void startGame() {
		// hasAllPermissions also fills missingPermissions, which is what gets requested when it
		// returns false.
		if (hasAllPermissions()) {
			loadFaceList();
			AnalyticsUtil.reportEvent(context, "huanglian_startgame");
		} else {
			requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]),
					permissionRequestCode);
		}
	}

	private void loadFaceList() {
		// A server song must already be fully on disk and no download may be running. With no song
		// selected only a toast is shown and the face list still loads.
		if(!cacheSelected){
			if(selectedMusic!=null){
				if(!StorageUtil.isMusicFileExists(selectedMusic.getTitle())||downloading){
					ToastUtil.showToastOnMainThread(getString(R.string.text_music_downloading));
					return;
				}
			}else{
				ToastUtil.showToastOnMainThread(getString(R.string.text_select_music_null));
			}
		}
		// The saved server face list comes first; the bundled face_list.json asset is the
		// fallback.
		String jsonString = FaceListCache.loadFaceList();
		if (TextUtils.isEmpty(jsonString)) {
			FileLogger.writeCommonLog("get server face list error");
			jsonString = readDefaultFaceList();
		}
		if (TextUtils.isEmpty(jsonString)) {
            ToastUtil.showToastOnMainThread(getString(R.string.text_get_face_list_fail));
            FileLogger.writeCommonLog("get default face list error");
		} else {
			Gson gson = new Gson();
			FaceListResponse response = gson.fromJson(jsonString, FaceListResponse.class);
			// The selector opens only for a successful response with at least one face; otherwise
			// nothing happens.
			if (response != null && response.isSuccess() && response.getData() != null) {
				FaceListBean data = response.getData();
				if (data != null && data.getData() != null && data.getData().size() > 0) {
					ArrayList<FaceListBean.Materiel> materiels = new ArrayList<FaceListBean.Materiel>();
					materiels.addAll(data.getData());
					showFaceSelection(materiels);
				}
			}
		}
	}
	
	private String readDefaultFaceList() {
		return AssetUtil.readAssetText(context, "face_list.json");
	}

	private void enterGameWithFace(int faceId) {
		// 进入游戏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			enterGame();
		} else {
			// 低于5.0以下，弹出提醒
			DialogUtil.showAlertDialog(context, getString(R.string.text_api_under21_tips),
					getString(R.string.text_api_under21_dialog_confirm), new ConfirmDialog.ConfirmCallback() {

						@Override
						public void onConfirm() {
							enterGame();
						}

						@Override
						public void onCancel() {

						}

					});
		}
	}

    /**
     * 处理跳转到摇脸界面的数据
     */
    private void enterGame() {
        // For a bundled song the stored MusicInfoBean is passed as is; a server song is turned
        // into one from its fields.
        MusicInfoBean musicInfoBean;
        if (cacheSelected) {
            musicInfoBean = selectedCache;
        } else if (selectedMusic == null) {
            ToastUtil.showToastOnMainThread(getString(R.string.text_select_music_null));
            return;
        } else {
            musicInfoBean = new MusicInfoBean();
            musicInfoBean.setMusicId(selectedMusic.getId());
            musicInfoBean.setMusicName(selectedMusic.getTitle());
            musicInfoBean.setFaceJson(BundleParser.parse(selectedMusic.getBundle()));
            MusicListBean.DataBean.Info extraInfo = selectedMusic.getInfoBean();
            // Without the extra info there is no score, duration or singer, so the game is not
            // started.
            if (extraInfo == null) {
                ToastUtil.showToastOnMainThread(getString(R.string.text_select_music_null));
                return;
            }
            musicInfoBean.setMusicMaxScore(extraInfo.getMaxScore());
            musicInfoBean.setMusicDuration(extraInfo.getDuration());
            musicInfoBean.setMusicSinger(extraInfo.getSinger());
            musicInfoBean.setMusicCover(extraInfo.getCover());
        }
        GameActivity.start(context, musicInfoBean, selectedFaceId);
    }

	private boolean hasAllPermissions() {
		// Cleared first so entries from an earlier check do not linger.
		missingPermissions.clear();
		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(context, permissions[i])!=PackageManager.PERMISSION_GRANTED) {
				missingPermissions.add(permissions[i]);
			}
		}
		if (missingPermissions.size() == 0) {
			return true;
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		// For the first denied permission that can still show a rationale, it is requested again
		// on its own (by this fragment, so the result comes back here) and handling stops there.
		// Other denials only show a toast. The face list loads only if every result was granted
		// and every permission is held (a re-request carries one, a cancelled request none).
		case permissionRequestCode:
			// Counts granted results; the face list loads only when this equals the number of
			// results.
			int grantCount = 0;
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions[i])) {
						requestPermissions(new String[] { permissions[i] }, permissionRequestCode);
						return;
					} else {
						Toast.makeText(context, getString(R.string.text_permission_not_granted), Toast.LENGTH_SHORT).show();
					}
				} else {
					grantCount++;
				}
			}
			if (grantCount == grantResults.length && hasAllPermissions()) {
				loadFaceList();
			}
			break;
		case storagePermissionRequestCode:
			// A cancelled request carries no results.
			if (grantResults.length == 0) {
				break;
			}
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions[0])) {
					requestPermissions(new String[] { permissions[0] }, storagePermissionRequestCode);
					return;
				} else {
					Toast.makeText(context, getString(R.string.text_permission_storage_not_granted), Toast.LENGTH_SHORT).show();
				}
			} else {
				// Restarts the download for the row saved in playingPosition when the storage
				// permission was first found missing.
				downloadMusic(musicAdapter.playingPosition);
			}
			break;
		}
	}

}
