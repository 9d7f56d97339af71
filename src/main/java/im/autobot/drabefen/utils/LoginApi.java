package im.autobot.drabefen.utils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import im.autobot.drabefen.common.AppConfig;

/**
 * The account server's calls: method "loginuser" (by password, or with an empty one after an SMS
 * code), "reg" (register the phone) and "updateprofile" (pwd is the new password). The reply is
 * JSON {"status", "message", "data": {"phone", "_id": {"$oid"}}}.
 */
public class LoginApi {

    public static void login(Callback callback, String phone, String pwd, String method) {
        OkHttpUtils.post().url(AppConfig.ACCOUNT_URL + "?method=" + method)
                .addParams("phone", phone).addParams("pwd", pwd)
                .build().execute(callback);
    }
}
