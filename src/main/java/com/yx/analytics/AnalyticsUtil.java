/*
 * Sends analytics calls to MobclickAgent off the caller's thread. Each public report method wraps
 * its arguments in an EventData, tags a Message with a numeric code and posts it to one handler
 * bound to a background HandlerThread that starts when the class loads. EventHandler maps the code
 * back to the matching MobclickAgent call, so reports run one at a time in the order they were
 * posted. The senders here use code 1 for an event, 11 for resume, 12 for pause, 13 for page start
 * and 14 for page end.
 */
package com.yx.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class AnalyticsUtil {
    /**
     * Set by the static initializer before any report method can run, so senders never see it
     * null; all callers share it.
     */
    private static Handler handler;

    static {
        initThread();
    }

    private static void initThread() {
        // The thread is started and never quit, so its looper keeps serving messages for the life
        // of the process.
        HandlerThread thread = new HandlerThread("MobclickAgentUtil");
        thread.start();
        handler = new EventHandler(thread.getLooper());
    }

    public static void reportResume(Context context) {
        // The Context stays referenced by the message until the background thread handles it.
        Message message = handler.obtainMessage(11);
        EventData data = new EventData();
        data.setContext(context);
        message.obj = data;
        message.sendToTarget();
    }

    public static void reportPause(Context context) {
        Message message = handler.obtainMessage(12);
        EventData data = new EventData();
        data.setContext(context);
        message.obj = data;
        message.sendToTarget();
    }

    /**
     * The page name travels in the eventId field, and code 13 reads it back from there.
     */
    public static void reportPageStart(String pageName) {
        Message message = handler.obtainMessage(13);
        EventData data = new EventData();
        data.setEventId(pageName);
        message.obj = data;
        message.sendToTarget();
    }

    public static void reportPageEnd(String pageName) {
        Message message = handler.obtainMessage(14);
        EventData data = new EventData();
        data.setEventId(pageName);
        message.obj = data;
        message.sendToTarget();
    }

    public static void reportEvent(Context context, String eventId) {
        // The id is logged on the caller's thread right away, but the MobclickAgent call happens
        // later on the background thread.
        Log.d("MobclickAgentUtil", "友盟上报 : s = " + eventId);
        Message message = handler.obtainMessage(1);
        EventData eventData = new EventData();
        eventData.setEventId(eventId);
        eventData.setContext(context);
        message.obj = eventData;
        message.sendToTarget();
    }

    private static class EventHandler extends Handler {
        private EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message is expected to carry an EventData, though code 15 does not read it.
            EventData eventData = (EventData) msg.obj;
            int what = msg.what;
            // Code 15 is checked first and signs the profile off; every other code goes through
            // the two switches below.
            if (what != 15) {
                switch (what) {
                    case 1:
                        MobclickAgent.onEvent(eventData.getContext(), eventData.getEventId());
                        return;
                    case 2:
                        MobclickAgent.onEvent(eventData.getContext(), eventData.getEventId(), eventData.getExtras());
                        return;
                    case 3:
                        MobclickAgent.onEvent(eventData.getContext(), eventData.getEventId(), eventData.getEventLabel());
                        return;
                    case 4:
                        MobclickAgent.onEventValue(eventData.getContext(), eventData.getEventId(), eventData.getExtras(), eventData.getEventValue());
                        return;
                    default:
                        // Codes with no case here, such as 5 or 16, are dropped without any call.
                        switch (what) {
                            case 11:
                                MobclickAgent.onResume(eventData.getContext());
                                return;
                            case 12:
                                MobclickAgent.onPause(eventData.getContext());
                                return;
                            case 13:
                                MobclickAgent.onPageStart(eventData.getEventId());
                                return;
                            case 14:
                                MobclickAgent.onPageEnd(eventData.getEventId());
                                return;
                            default:
                                return;
                        }
                }
            } else {
                MobclickAgent.onProfileSignOff();
            }
        }
    }

    /**
     * Holds the arguments for one message. Only context and eventId have setters, so codes 2 to 4
     * read label, value and extras at null or zero.
     */
    private static class EventData {
        private Context context;
        private String eventId;
        private String eventLabel;
        private int eventValue;
        private Map extras;

        public String getEventId() {
            return this.eventId;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public String getEventLabel() {
            return this.eventLabel;
        }

        public int getEventValue() {
            return this.eventValue;
        }

        public Map getExtras() {
            return this.extras;
        }

        public Context getContext() {
            return this.context;
        }

        public void setContext(Context context) {
            this.context = context;
        }
    }
}
