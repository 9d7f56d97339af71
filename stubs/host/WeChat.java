package host;

import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat app, a host program: it takes the share that the WeChat SDK sends to its
 * package and keeps it (what was shared, to a friend or to Moments).
 */
public class WeChat {
    public static final String PACKAGE = "com.tencent.mm";

    /** The shares received, oldest first. */
    public static final List<SendMessageToWX.Req> shares = new ArrayList<>();

    /** Takes an intent meant for WeChat; false when the intent is for another app. */
    public static boolean receive(Intent intent) {
        if (intent.getComponent() == null || !PACKAGE.equals(intent.getComponent().getPackageName())
                || intent.getExtras() == null) {
            return false;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req(intent.getExtras());
        shares.add(req);
        System.out.println("wechat: shared to " + (req.scene == SendMessageToWX.Req.WXSceneSession ? "a friend" : "Moments")
                + ": " + describe(req));
        return true;
    }

    public static String describe(SendMessageToWX.Req req) {
        if (req.message == null) {
            return "nothing";
        }
        Object media = req.message.mediaObject;
        String what = media instanceof WXWebpageObject ? "page " + ((WXWebpageObject) media).webpageUrl
                : media instanceof WXImageObject ? "image " + ((WXImageObject) media).imagePath : String.valueOf(media);
        return what + " \"" + (req.message.title != null ? req.message.title : req.message.description) + "\"";
    }
}
