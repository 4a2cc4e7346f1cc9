/*
 * Share action that supplies SharePanel as its page and reports results with short toasts.
 * createPanel registers a listener that logs and shows a toast on completion, error and cancel. On
 * completion it also records an analytics event chosen by shareScene.
 */
package com.yx.shakeface.share;

import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.yx.analytics.AnalyticsUtil;
import com.yx.shakeface.R;
import com.yx.shakeface.util.ToastUtil;
import com.yx.sharelib.action.BaseShareAction;
import com.yx.sharelib.onekeyshare.BaseSharePage;

import java.util.HashMap;

public class ShareSceneAction extends BaseShareAction {
    // 1 and 2 pick the analytics event reported after a successful share
    int shareScene;
    public ShareSceneAction(int shareScene){
        this.shareScene = shareScene;
    }

    @Override
    protected BaseSharePage createPanel() {
        // The listener is set each time a panel is created, before the panel is returned.
        setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> res) {

                Log.i("share","shareComplete===========");
                ToastUtil.showToast(context.getString(R.string.share_success),500);

                // Any scene other than 1 or 2 reports no event.
                if(shareScene == 1){
                    AnalyticsUtil.reportEvent(context,"huanglian_fxchenggong");
                }else if(shareScene == 2){
                    AnalyticsUtil.reportEvent(context,"huanglian_playfenxiang");
                }
            }

            public void onError(Platform platform, int action, Throwable t) {
                Log.i("share","shareError===========");
                ToastUtil.showToast(context.getString(R.string.share_fail),500);
            }

            public void onCancel(Platform platform, int action) {
                Log.i("share","shareCancel=============");
                ToastUtil.showToast(context.getString(R.string.share_cancel),500);
            }
        });

        // The panel receives this action and casts it back in its constructor to call share.
        return new SharePanel(this);
    }



}
