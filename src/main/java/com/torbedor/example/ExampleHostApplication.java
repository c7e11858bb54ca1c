package com.torbedor.example;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.base.router.IReaderProvider;
import com.torbedor.iReader.app.AppState;
import com.torbedor.router.api.Router;

import java.util.HashMap;
import java.util.Map;

/**
 * Example host: does what the app that loads the reader plug-in does, in the order the plug-in
 * expects, and nothing more. The reader is found through the router by its provider path; its
 * build info (which gives it the Application) comes before the plug-ins are set up.
 */
public class ExampleHostApplication extends Application {
    public static final String READER_PATH = "/plugin/pluginwebdiff_reader_shortstory/ReaderProviderImpl";
    private IReaderProvider reader;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppState.mainProcessName = getPackageName();
        Router.getInstance().init(this);
        Router.getInstance().initPlugin(getClassLoader(), null);
        reader = Router.getInstance().navigation(IReaderProvider.class, READER_PATH);
        reader.initBuildInfo(this, new Handler(Looper.getMainLooper()), buildInfo());
        AppState.onApplicationAttachBaseContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        reader.init(Thread.currentThread(), true, this, null);
        reader.initReader(getClassLoader());
    }

    private Map<String, Object> buildInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("APPLICATION_ID", getPackageName());
        map.put("DEBUG", true);
        map.put("VERSION_CODE", 1);
        map.put("VERSION_NAME", "1.0");
        map.put("BETA", false);
        map.put("FOLDER_NAME", "reader");
        map.put("DG_CONFIG", false);
        map.put("LOG_DEBUG", true);
        map.put("PLGUIN_API_VERSION", 1);
        map.put("CSJ_APP_ID", "");
        map.put("GDT_APP_ID", "");
        map.put("FLAVOR", "example");
        map.put("BUILD_TYPE", "debug");
        return map;
    }
}
