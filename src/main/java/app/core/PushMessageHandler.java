/*
 * Handles data-only push messages. Flag keys in the payload select one action: a voicemail, text
 * or picture notification, or a remote command such as toggling debug logging, clearing or
 * uploading logs, renewing the login, or wiping app data. Receipt is reported to analytics twice
 * per message, once before handling and once afterwards with the finish time.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;

import com.amazon.A3L.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrevia.olelo.LoginManager;
import com.evrevia.olelo.voicemail.list.VoicemailActivity;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Map;

import common.LogApi;
import common.LogApiFactory;
import o.DebugLogging;

public class PushMessageHandler {

    public final Gson gson = new Gson();

    /**
     * Created once from the factory and passed along to log uploads.
     */
    public final LogApi analytics;

    public final Context context;

    public final NotificationManagerHelper notifier;

    public final DeviceInfoDumper logSession;

    public PushMessageHandler(Context context, NotificationManagerHelper notifier, LogApiFactory analyticsFactory, DeviceInfoDumper logSession) {
        this.context = context;
        this.notifier = notifier;
        this.logSession = logSession;
        this.analytics = analyticsFactory.create();
    }

    /**
     * Dispatches on remoteCommandType. A missing type becomes an empty string and, like any
     * unknown type, does nothing.
     */
    public final void handleRemoteCommand(Map<String, String> data) {
        String str = data.get("remoteCommandType");
        if (str == null) {
            str = "";
        }
        switch (str) {
            case "enableDebugLogging":
                Logger.log("[push] Remote command: Logs enabled");
                DebugLogging.INSTANCE.setEnabled(true);
                break;
            case "emptyLogs":
                Logger.log("[push] Remote command: Empty logs");
                LogUtils.resetLogs(this.context);
                break;
            case "requestNewToken":
                Logger.log("[push] Remote command: Request new token");
                LoginManager.getInstance().loginWithSavedCredentials();
                break;
            case "disableDebugLogging":
                Logger.log("[push] Remote command: Logs disabled");
                DebugLogging.INSTANCE.setEnabled(false);
                break;
            case "sendLogs":
                Logger.log("[push] Remote command: Uploading logs...");
                // remoteCommandParams is parsed as a JSON object of string values, and only its
                // endpoint entry is used as the upload target.
                String params = data.get("remoteCommandParams");
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                String endpoint = (String) ((Map) this.gson.fromJson(params, type)).get("endpoint");
                this.logSession.dump();
                LogUtils.uploadLogs(this.context, endpoint, this.analytics);
                break;
            case "logout":
                Logger.log("[push] Remote command: Logout");
                ((ActivityManager) this.context.getSystemService("activity")).clearApplicationUserData();
                break;
            default:
                break;
        }
    }

    /**
     * Only the first flag equal to the string true is acted on, checked in the order voicemail,
     * text, picture, remote command. Messages with no such flag are only logged and reported.
     */
    public void handleRemoteMessage(RemoteMessage message, Date messageReceivedDate, String messageId) {
        Logger.log("[push] Processing remote message " + message + ", data: " + message.getData());
        Date date = new Date();
        // This first report passes null as the finish time. The second report, at the end, passes
        // the completion time, and both share the same start date.
        AnalyticsTracker.instance.logNotificationReceived(message, messageId, messageReceivedDate, date, null);
        Map<String, String> data = message.getData();
        if ("true".equals(data.get("isVoicemail"))) {
            String str = data.get("voicemailFrom");
            // A voicemail without a sender is ignored. Otherwise the notification is shown and the
            // voicemail list is told to refresh.
            if (str != null) {
                this.notifier.notifyVoicemail(str);
                VoicemailActivity.sendRefreshBroadcast(this.context.getApplicationContext());
            }
        } else if ("true".equals(data.get("isTextNotification"))) {
            this.notifier.showSimpleNotification(data.get("title"), data.get("body"), data.get("largeIcon"));
        } else if ("true".equals(data.get("isPictureNotification"))) {
            this.notifier.showBigPictureNotification(data.get("title"), data.get("body"), data.get("largeIcon"), data.get("bigLargeIcon"), data.get("bigPicture"));
        } else if ("true".equals(data.get("isRemoteCommand"))) {
            handleRemoteCommand(data);
        }
        AnalyticsTracker.instance.logNotificationReceived(message, messageId, messageReceivedDate, date, new Date());
    }
}
