/*
 * Centred dialog with five share icons. A tap on any icon shows a short toast naming the target
 * and then closes the dialog. The dialog wraps its content, and the dim value is passed to
 * BaseDialFragment.
 */
package com.yx.shakeface.fragment;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.yx.shakeface.R;
import com.yx.shakeface.util.ToastUtil;

public class ShareGameFragment extends BaseDialFragment implements View.OnClickListener {

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_share_game;
	}

	@Override
	protected void initViews() {
		contentView.findViewById(R.id.iv_share_weixin).setOnClickListener(this);
		contentView.findViewById(R.id.iv_share_weibo).setOnClickListener(this);
		contentView.findViewById(R.id.iv_share_penyou).setOnClickListener(this);
		contentView.findViewById(R.id.iv_share_qq).setOnClickListener(this);
		contentView.findViewById(R.id.iv_share_qzone).setOnClickListener(this);
	}

	@Override
	protected int getGravity() {
		return Gravity.CENTER;
	}

	@Override
	protected int getDialogWidth() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	protected int getDialogHeight() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}
	
	@Override
	protected float getDimAmount() {
		return 0.5f;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_share_weixin:
			ToastUtil.showToast("share weixin", Toast.LENGTH_SHORT);
			break;
		case R.id.iv_share_weibo:
			ToastUtil.showToast("share weibo", Toast.LENGTH_SHORT);
			break;
		case R.id.iv_share_qq:
			ToastUtil.showToast("share qq", Toast.LENGTH_SHORT);
			break;
		case R.id.iv_share_penyou:
			ToastUtil.showToast("share pengyou", Toast.LENGTH_SHORT);
			break;
		case R.id.iv_share_qzone:
			ToastUtil.showToast("share qzone", Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
		// Runs after the switch for every click, including ids not listed, so any tap closes the
		// dialog.
		dismissDialog();
	}
}
