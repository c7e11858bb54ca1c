/*
 * Calls the host makes on the reader plug-in: three setup methods, then openBook to show a book.
 * The example host calls initBuildInfo during attachBaseContext, then init and initReader in
 * onCreate.
 */
package com.torbedor.base.router;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.torbedor.router.api.IProvider;

import java.util.Map;

/**
 * What the host app calls on the reader plug-in (implemented by ReaderProviderImpl).
 */
public interface IReaderProvider extends IProvider {
    String init(Thread mainThread, boolean LoggerAble, Application application, Activity mActivity);

    String initBuildInfo(Application application, Handler handler, Map<String, Object> map);

    void initReader(ClassLoader mClassLoader);

    void openBook(Activity activity, int bookId, int bookType, String bookFrom, Bundle extra);
}
