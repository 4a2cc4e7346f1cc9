/*
 * Shows toasts through SfApplication's context, either on the calling thread or posted to the UI
 * thread through AppUtil.runOnUiThread.
 */
package com.yx.shakeface.util;

import android.widget.Toast;

import com.yx.shakeface.activity.SfApplication;

public class ToastUtil {

	//不设置Gravity，使用默认位置
	public static void showToast(String text, int duration) {
		Toast toast = Toast.makeText(SfApplication.getContext(), text, duration);
		toast.show();
	}

	public static void showToastOnMainThread(final String msg) {
		// Always uses LENGTH_SHORT.
		AppUtil.runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(SfApplication.getContext(), msg, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

}
