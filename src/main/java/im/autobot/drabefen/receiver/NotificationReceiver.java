/*
 * Logs JPush broadcast intents and, when the user opens a notification, shows the "url" field from
 * its JSON extra in a browser. onReceive logs each intent together with its extras, rendered by
 * formatExtras, and then branches on the action. Only the notification-opened action does anything
 * beyond logging. formatExtras writes one line per bundle key, reads known keys with typed
 * getters, and expands the JSON extra into one line per field.
 */
package im.autobot.drabefen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Extras are formatted before the action is checked, so every incoming broadcast is logged
        // in full.
        Log.d("NotificationReceiver", "onReceive - " + intent.getAction() + ", extras: " + formatExtras(bundle));

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            Log.d("NotificationReceiver", "JPush用户注册成功");

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d("NotificationReceiver", "接受到推送下来的自定义消息");

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d("NotificationReceiver", "接受到推送下来的通知");
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d("NotificationReceiver", "用户点击打开了通知");

            String extras = bundle.getString("cn.jpush.android.EXTRA");
            Log.d("NotificationReceiver", "extras" + extras);
            // A notification without the extra opens nothing.
            if (extras == null) {
                return;
            }
            try {
                JSONObject j = new JSONObject(extras);
                // getString throws JSONException when "url" is absent, and the catch below then
                // skips the launch.
                String url = j.getString("url");
                Uri content_url = Uri.parse(url);
                String scheme = content_url.getScheme();
                // Only http and https links are opened. A relative URL has a null scheme, so it is
                // logged and dropped here as well.
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    Log.w("NotificationReceiver", "Unsupported url scheme: " + scheme);
                    return;
                }
                Intent website = new Intent();
                // NEW_TASK is needed because the context passed to a receiver is not an activity.
                website.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                website.setAction("android.intent.action.VIEW");
                // BROWSABLE limits the match to activities that declare they can handle browser
                // links.
                website.addCategory(Intent.CATEGORY_BROWSABLE);
                website.setData(content_url);
                context.startActivity(website);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            Log.d("NotificationReceiver", "Unhandled intent - " + intent.getAction());
        }

    }

    public static String formatExtras(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // These keys hold an int and a boolean, so they are read with the matching typed
            // getter.
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty or missing extra adds no lines and is only logged.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.i("NotificationReceiver", "This message has no Extra data");
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next();
                        // For the extra {"url":"a"}, this appends the line
                        // "key:cn.jpush.android.EXTRA, value: [url - a]".
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e("NotificationReceiver", "Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

}
