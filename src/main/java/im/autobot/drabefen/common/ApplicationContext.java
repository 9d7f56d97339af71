package im.autobot.drabefen.common;

import android.app.Application;
import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app's Application: gives the code a context where none is at hand.
 */
public class ApplicationContext extends Application {
    private static ApplicationContext instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext2() {
        return instance;
    }

    // -- dash cam --
    private IWXAPI shareApi;

    /** The WeChat share API, registered once with the app's WeChat id. */
    public IWXAPI getShareApi() {
        if (shareApi == null) {
            shareApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
            shareApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        return shareApi;
    }
}
