package im.autobot.drabefen.common;

import android.content.Context;

import com.drabefen.lib.DrabeFenApplicationContext;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import im.autobot.drabefen.utils.CrashHandler;

/**
 * The app's Application: links the head unit at start, installs the crash handler and gives the code
 * a context where none is at hand.
 */
public class ApplicationContext extends DrabeFenApplicationContext {
    private static ApplicationContext instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CrashHandler.getInstance().init(this);
    }

    public static Context getAppContext() {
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
