package com.yx.screenrecorder;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecordService extends Service {
	/**
	 * 540x960 is tried first; the requested size is used only if prepare fails at that size.
	 */
	private int videoWidth = 540, videoHeight = 960;	//默认分辨率，如果手机不支持默认的分辨率，将改用请求的分辨率
	private int dpi = 240;	//DPI

	private MediaProjection mediaProjection;
	private MediaRecorder mediaRecorder;
	private VirtualDisplay virtualDisplay;

	private boolean recording = false;


	/**
	 * 使用的输出路径
	 */
	private String outputPath = "";

	private int requestedWidth = 0, requestedHeight = 0;	//真实请求的分辨率，可能和分辨率不一样

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// After a restart the projection field is null, so startRecording refuses until
		// setMediaProjection is called again.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		recording = false;
		mediaRecorder = new MediaRecorder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A recording still running is stopped (display and projection released) and kept.
		stopRecording(true);
		mediaRecorder.release();
	}

	public class LocalBinder extends Binder {
		public ScreenRecordService getService() {
			return ScreenRecordService.this;
		}
	}

	/**
	 * 设置流对象
	 * @param projection
	 */
	public void setMediaProjection(MediaProjection projection) {
		mediaProjection = projection;
	}

	/**
	 * 设置配置
	 * @param width	请求的分辨率
	 * @param height 请求的分辨率
	 * @param dpi	DPI
	 */
	public void setConfig(int width, int height, int dpi) {
		requestedWidth = width;
		requestedHeight = height;
		this.dpi = dpi;
		//先录制默认所支持的分辨率宽高

		videoWidth = 540;	//组合出来的宽高是540x960
		videoHeight = 960;
	}

	
	public boolean isRecording(){
		return recording;
	}
	
	/**
	 * 开始录制
	 * @return 是否成功开始录制
	 */
	public boolean startRecording() {
		if (mediaProjection == null || recording) return false;
		
		try {
			// The size fields change only on fallback, so the virtual display matches the size
			// given to the recorder.
			if (!prepareRecorder(videoWidth, videoHeight)) {	//如果高宽分辨率不能录制的话，改成请求的分辨率
				// A failed prepare must be reset before the recorder is configured again.
				mediaRecorder.reset();
				if (!prepareRecorder(requestedWidth, requestedHeight)) {
					throw new IOException("prepare failed at " + requestedWidth + "x" + requestedHeight);
				}
				videoWidth = requestedWidth;
				videoHeight = requestedHeight;
			}
			// getSurface is valid only after prepare, so the display must be created after
			// prepareRecorder.
			createVirtualDisplay(videoWidth, videoHeight);	//先用modified的宽高初始化VD
			mediaRecorder.start();
			recording = true;
			return true;
		} catch (Exception ex) {
			// Leaves the recorder ready to be configured again and the display released.
			mediaRecorder.reset();
			if (virtualDisplay != null) {
				virtualDisplay.release();
			}
			recording = false;
			return false;
		}
	}


	/**
	 * 停止录制
	 * @param save	为false时删除输出文件
	 * @return	之前是否在录制，未在录制时返回false
	 */
	public boolean stopRecording(boolean save) {
		if (!recording) return false; 	//原本就没开始录制呢~
		// Cleared first so a failed stop still leaves the service marked as not recording.
		recording = false;

		try {
			mediaRecorder.stop();
			return true;
		} catch (Exception ex) {
			return true;	//停止失败也是可以接受的
		}finally{
			// Runs even when stopping threw, so the recorder, display and projection are always
			// released and an unsaved file is always removed.
			mediaRecorder.reset();
			virtualDisplay.release();
			// A stopped projection cannot be reused; a new one must be set before the next start.
			mediaProjection.stop();
			if( !save ){
				deleteOutput();
			}
		}
	}


	/**
	 * 创建VD
	 * @param width
	 * @param height
	 */
	private void createVirtualDisplay(int width, int height){
		if (mediaProjection != null) {
			virtualDisplay = mediaProjection.createVirtualDisplay("Screen", width, height,
				dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
				mediaRecorder.getSurface(), null, null);
		}
	}


	/**
	 * 准备录制器
	 * @param width
	 * @param height
	 * @return 是否准备成功
	 */
	private boolean prepareRecorder(int width, int height) {
		// MediaRecorder needs sources before the output format and encoders after it.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mediaRecorder.setAudioSamplingRate(44100);
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mediaRecorder.setVideoSize(width, height);
		mediaRecorder.setVideoFrameRate(30);
		// Each prepare creates a new timestamped file name, so a fallback writes a different file.
		mediaRecorder.setOutputFile(generateOutputPath());
		// 3 * 1024 * 512 = 1,572,864 bits per second.
		mediaRecorder.setVideoEncodingBitRate(3 * 1024 * 512);	//设置比特率
		try {
			mediaRecorder.prepare();
		} catch (IOException e) {	//准备失败
			return false;
		}
		return true;
	}

	/**
	 * 生成一个输出路径
	 * @return 新的输出路径
	 */
	public String generateOutputPath() {
		outputPath = RecordStorage.getVideoDirectory() + System.currentTimeMillis() + ".mp4";
		return outputPath;
	}

	/**
	 * 获取输出路径
	 * @return 文件存在时返回path，否则返回null
	 */
	public String getOutputPath() {
		if (TextUtils.isEmpty(outputPath)) return null;
		return new File(outputPath).exists() ? outputPath : null;
	}

	/**
	 * 删除输出文件
	 */
	public void deleteOutput() {
		if (!TextUtils.isEmpty(outputPath)) {
			File file = new File(outputPath);
			if (file.exists()) file.delete();
		}
	}
}
