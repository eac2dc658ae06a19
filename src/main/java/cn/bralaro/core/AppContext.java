package cn.bralaro.core;

import android.app.Application;
import android.content.Context;

/**
 * The application named in the manifest; gives code without an activity the app and its context.
 */
public class AppContext extends Application {
    private static AppContext instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
