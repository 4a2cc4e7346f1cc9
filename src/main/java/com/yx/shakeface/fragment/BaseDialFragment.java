/*
 * Base for dialog fragments whose subclasses supply a layout and view setup and may override hooks
 * for style, size, gravity, dim and status-bar handling. onCreate applies the style and stores the
 * host activity before calling onSetup. onCreateView inflates the layout and calls initViews once
 * contentView is set. onActivityCreated then applies the window hooks to the dialog's window.
 * dismissDialog both dismisses the dialog and removes the fragment.
 */
package com.yx.shakeface.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.yx.shakeface.R;

public abstract class BaseDialFragment extends DialogFragment {

    protected Context hostContext;
    protected View contentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to take effect before the dialog is created, which is why it sits in
        // onCreate. Subclasses change the style by overriding getStyleResId.
        setStyle(DialogFragment.STYLE_NORMAL, getStyleResId());
        // Captured before onSetup so that subclass setup can already use hostContext.
        hostContext = getActivity();
        onSetup();
    }

    /**
     * 获取 DialogFragment 的样式 ResId
     *
     * @return R.style.yx_dialog_fragment
     */
    protected int getStyleResId() {
        return R.style.yx_dialog_fragment;
    }

    /**
     * 这里可以书写弹框 初始化的一些额外动作，比如参数的初始化等
     */
    protected void onSetup() {
    }

    /**
     * 获取 DialogFragment 的布局 ResId
     *
     * @return layout resId
     */
    @LayoutRes
    protected abstract int getLayoutResId();

    /**
     * 这里可以进行 contentView 初始化的一些事项
     */
    protected abstract void initViews();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutResId = getLayoutResId();
        // A layout id of 0 falls back to DialogFragment's default view, which leaves contentView
        // null and initViews uncalled.
        if (layoutResId != 0) {
            contentView = inflater.inflate(layoutResId, container, false);
            initViews();
            return contentView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog exists by this point. getDialog returns null when the fragment is not shown
        // as a dialog, and every window setting is then skipped.
        Dialog mDialog = getDialog();
        if (mDialog != null) {
            Window window = mDialog.getWindow();
            // -1 is the default and keeps the window's own gravity.
            if (getGravity() != -1) {
                window.setGravity(getGravity());
            }
            // Each side is WRAP_CONTENT unless a subclass overrides getDialogWidth or
            // getDialogHeight.
            window.setLayout(getDialogWidth(), getDialogHeight());
            window.setDimAmount(getDimAmount());

            if (isImmersiveStatusBar()) {//状态栏透明和间距处理
                // From Lollipop on, the layout extends under a transparent status bar. On KitKat
                // only the translucent-status flag is available.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    View decor = window.getDecorView();
                    decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        }
    }

    /**
     * 获取弹框的宽度，默认是 WRAP_CONTENT
     */
    protected int getDialogWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 获取弹框的高度，默认是 WRAP_CONTENT
     */
    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 获取弹框的背景颜色的透明度
     */
    protected float getDimAmount() {
        // 0 leaves the background undimmed; the window accepts values up to 1, which is fully
        // dark.
        return 0f;
    }

    /**
     * 获取弹框的内容显示到屏幕的位置
     */
    protected int getGravity() {
        return -1;
    }

    /**
     * 决定弹框是否要显示到状态栏
     */
    protected boolean isImmersiveStatusBar() {
        return true;
    }

    /**
     * 关闭 Dialog 窗口
     */
    public void dismissDialog() {
        // Does nothing unless the dialog is visible. commitAllowingStateLoss lets the removal go
        // through even after the state has been saved.
        if (isVisible()) {
            Dialog mDialog = getDialog();
            if (mDialog != null) {
                mDialog.dismiss();
            }
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.commitAllowingStateLoss();
        }
    }



}
