/*
 * Full-screen share sheet that shows five platform buttons at the bottom of the host activity and
 * runs the chosen share only after the panel closes. onCreate sets up the window and view and
 * fills platforms. A button click maps to a platform by its list position. scheduleShare stores
 * the share work in pendingShare and then calls finish. onFinish attaches a listener to the hide
 * animation; when the animation ends, the listener runs and clears pendingShare, sets
 * finishHandled and calls finish again. While that flag is set, onFinish clears it and returns
 * false. The sharing itself goes to the BaseShareAction passed to the constructor.
 */
package com.yx.shakeface.share;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.sharesdk.framework.CustomPlatform;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.mob.tools.utils.ResHelper;
import com.yx.shakeface.R;
import com.yx.sharelib.action.BaseShareAction;
import com.yx.sharelib.onekeyshare.BaseSharePage;
import com.yx.sharelib.onekeyshare.ShareOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class SharePanel extends BaseSharePage implements View.OnClickListener {
    private LinearLayout weiboButton;
    private LinearLayout qzoneButton;
    private LinearLayout wechatButton;
    private LinearLayout wechatMomentsButton;
    private LinearLayout qqButton;
    private Button closeButton;

    /**
     * Built once in onCreate; button clicks index into it by position.
     */
    private ArrayList<Object> platforms;

    /**
     * Null until a platform is chosen. It is set by scheduleShare and run once when the hide
     * animation ends.
     */
    private Runnable pendingShare;

    private Animation showAnimation;
    private Animation hideAnimation;
    private View contentView;

    private BaseShareAction shareDelegate;

    public SharePanel(ShareOptions params) {
        super(params);
        // The options object is cast to the BaseShareAction used later for share, so it must be
        // one.
        shareDelegate = ResHelper.forceCast(params);
    }

    public void onCreate() {
        // 0x4c000000 is black at alpha 0x4c, about 30%, which tints the activity behind the sheet.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(0x4c000000));
        initAnimations();

        FrameLayout rootFrame = new FrameLayout(activity);
        // requestWindowFeature must come before setContentView, or Android throws.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setContentView(rootFrame);

        contentView = View.inflate(activity, R.layout.view_video_share, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Spans the full width and sits at the bottom, with its height taken from its content.
        lp.gravity = Gravity.BOTTOM;
        rootFrame.addView(contentView, lp);

        weiboButton = (LinearLayout)findViewById(R.id.btn_wb);
        qzoneButton = (LinearLayout)findViewById(R.id.btn_kj);
        wechatButton = (LinearLayout)findViewById(R.id.btn_wx);
        wechatMomentsButton = (LinearLayout)findViewById(R.id.btn_wxpyq);
        qqButton = (LinearLayout)findViewById(R.id.btn_qq);
        closeButton = (Button) findViewById(R.id.btn_close);

        platforms = buildPlatformList();

        weiboButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        wechatMomentsButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }


    protected ArrayList<Object> buildPlatformList() {
        ArrayList<Object> list = new ArrayList<Object>();
        Platform[] pList = ShareSDK.getPlatformList();
        // A null platform array or hidden map is replaced by an empty one, so the loop needs no
        // null checks.
        if (pList == null) {
            pList = new Platform[] {};
        }

        HashMap<String, String> hiddens = getHiddenPlatforms();
        if (hiddens == null) {
            hiddens = new HashMap<String, String>();
        }

        for (Platform p : pList) {
            // Hidden platforms are matched by name. Custom platforms are appended after the
            // remaining built-in ones, so their positions come after them.
            if (!hiddens.containsKey(p.getName())) {
                list.add(p);
            }
        }

        ArrayList<Object> custs = getCustomPlatforms();
        if (custs != null && custs.size() > 0) {
            list.addAll(custs);
        }

        return list;
    }

    /** Runs the share for the platform once the panel has finished closing. */
    public final void scheduleShare(final Platform platform) {
        pendingShare = new Runnable() {
            public void run() {
                // These checks are made when the runnable runs, so they see the state at the time
                // the panel closes.
                boolean isCustomerHandles = isCustomerHandled();
                boolean isCustom = platform instanceof CustomPlatform;
                boolean silent = isSilent(platform);

                // Customer-handled, custom or silent shares go to handleSpecialShare. All others
                // are built into ShareParams here.
                if (isCustomerHandles || isCustom || silent) {
                    handleSpecialShare(platform);
                } else {
                    Platform.ShareParams sp = buildShareParams(platform);
                    // A null ShareParams skips the share entirely.
                    if (sp != null) {
                        ShareSDK.logDemoEvent(3, null);
                        // The customize callback gets sp before the delegate sends it.
                        if (getContentCustomizeCallback() != null) {
                            getContentCustomizeCallback().onShare(platform, sp);
                        }

                        shareDelegate.share(activity, platform, sp);
                    }
                }
            }
        };
        // The share waits in pendingShare; the end of the hide animation in onFinish runs it.
        finish();
    }

    private void initAnimations() {
        showAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF,0,
            Animation.RELATIVE_TO_SELF,0,
            Animation.RELATIVE_TO_SELF,0,
            Animation.RELATIVE_TO_SELF,0);
        // Both translations go from 0 to 0 over 5 ms, so showing and hiding happen almost at once
        // while the animation still reaches its end callback.
        showAnimation.setDuration(5);
        hideAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF,0,
            Animation.RELATIVE_TO_SELF,0,
            Animation.RELATIVE_TO_SELF,0,
            Animation.RELATIVE_TO_SELF,0);
        hideAnimation.setDuration(5);
    }

    private boolean finishHandled;
    /** 动画收起 */
    public boolean onFinish() {
        // A call made while the flag is set only resets it, so the next close sets up the
        // animation again.
        if (finishHandled) {
            finishHandled = false;
            return false;
        }
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // Without a pending share, only a logDemoEvent is recorded. Otherwise the share runs
            // exactly once and is then cleared.
            public void onAnimationEnd(Animation animation) {
                if (pendingShare == null) {
                    ShareSDK.logDemoEvent(2, null);
                } else {
                    pendingShare.run();
                    pendingShare = null;
                }
                finishHandled = true;
                finish();
            }
        });
        contentView.clearAnimation();
        contentView.setAnimation(hideAnimation);
        contentView.setVisibility(View.GONE);
        return true;
    }

    public void onClick(View view) {
        int id = view.getId();
        Platform platform = null;
        if (id == R.id.btn_wb) {
            // Positions 0 to 4 follow ShareSDK's platform order with hidden ones removed. The list
            // must hold at least five entries, in an order that matches these buttons.
            platform = ResHelper.forceCast(platforms.get(0));
        } else if (id == R.id.btn_kj) {
            platform = ResHelper.forceCast(platforms.get(1));
        } else if (id == R.id.btn_wx) {
            platform = ResHelper.forceCast(platforms.get(2));
        } else if (id == R.id.btn_wxpyq) {
            platform = ResHelper.forceCast(platforms.get(3));
        } else if (id == R.id.btn_qq) {
            platform = ResHelper.forceCast(platforms.get(4));
        } else if (id == R.id.btn_close) {
            finish();
        }
        if(platform!=null){
            scheduleShare(platform);
        }

    }

    @Override
    public void onPause() {
        // The panel closes whenever the activity is paused.
        super.onPause();
        finish();
    }

}
