package im.autobot.drabefen.common;

import android.app.Application;
import android.content.Context;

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
}
