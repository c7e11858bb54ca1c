/*
 * Connects a host app to the reader plugin by filling shared static state and starting the reader.
 * The host calls init and initBuildInfo to copy threads, contexts, build values and flags into
 * AppState. It calls initReader to register two router mapping classes through a given class
 * loader, and openBook to launch Activity_BookBrowser_TXT with a bundle built from the book id,
 * type, source and optional extras. A nested Handler, installed as AppState's handler, reacts to
 * message 110 by opening a book through BookOpener unless the reader or the TTS player is already
 * showing. State is shared through AppState, SocketPreferences and IntentKeys.classRegistry.
 */
package com.torbedor.cartoonreader;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.TtsModule.Tts.TtsManager;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.fragment.TTSPlayerFragment;
import com.torbedor.base.router.IReaderProvider;
import com.torbedor.cartoonreader.util.Util;
import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.app.AppInitializer;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.IntentKeys;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.router.annotation.Module;
import com.torbedor.router.annotation.Provider;
import com.torbedor.router.api.IBinder;
import com.torbedor.router.stub.TorbedorRouterMapping_plugin;
import com.torbedor.router.stub.TorbedorRouterMapping_readcomponent;

import java.util.Map;

@Module("pluginwebdiff_reader_shortstory")
@Provider(path = "/plugin/pluginwebdiff_reader_shortstory/ReaderProviderImpl")
public class ReaderProviderImpl implements IReaderProvider {
    /**
     * Copies the host's main thread, logging flag, application and current activity into AppState,
     * then lets AppState start its web view thread and theme after those fields are set; always
     * returns null.
     */
    @Override
    public String init(Thread mainThread, boolean LoggerAble, Application application, Activity mActivity) {
        AppInitializer.initAPPData();
        AppState.loggerAble = LoggerAble;
        AppState.mainThread = mainThread;
        AppState.onApplicationCreated(application);
        AppState.initWebViewThread();
        AppState.setCurrActivity(mActivity);
        AppState.initTheme();
        return null;
    }

    /**
     * The handler argument is not stored; AppState gets a new IreaderApplicationHandler instead.
     * Both guide flags are written as true on every call, and three classes are put into
     * IntentKeys.classRegistry under string names, replacing any earlier entry with the same name.
     * Always returns null.
     */
    @Override
    public String initBuildInfo(Application application, Handler handler, Map<String, Object> map) {
        AppState.application = application;
        AppState.setmAppContext(application);
        AppState.setmHandler(new IreaderApplicationHandler());
        SocketPreferences.getInstance().setBoolean("guideNew12", true);
        SocketPreferences.getInstance().setBoolean("guideNew12Ting", true);
        IntentKeys.classRegistry.put("ClubPlayerActivity", ClubPlayerActivity.class);
        IntentKeys.classRegistry.put("ActivityFee", ActivityFee.class);
        IntentKeys.classRegistry.put("TTSPlayerFragment", TTSPlayerFragment.class);
        // Each cast reads straight from the map. A missing key for DEBUG, VERSION_CODE, BETA,
        // DG_CONFIG, LOG_DEBUG or PLGUIN_API_VERSION throws NullPointerException when unboxing,
        // and a value of another type throws ClassCastException. The String entries just become
        // null when missing.
        AppState.applicationId = (String) map.get("APPLICATION_ID");
        AppState.DEBUG = (boolean) map.get("DEBUG");
        AppState.versionCode = (int) map.get("VERSION_CODE");
        AppState.versionName = (String) map.get("VERSION_NAME");
        AppState.beta = (boolean) map.get("BETA");
        AppState.bookTitleW = (String) map.get("FOLDER_NAME");

        AppState.dalbeRix = (boolean) map.get("DG_CONFIG");
        AppState.logDebug = (boolean) map.get("LOG_DEBUG");
        AppState.pluginApiVersion = (int) map.get("PLGUIN_API_VERSION");
        AppState.csjAppId = (String) map.get("CSJ_APP_ID");
        AppState.gdtAppId = (String) map.get("GDT_APP_ID");
        AppState.flavor = (String) map.get("FLAVOR");
        AppState.buildType = (String) map.get("BUILD_TYPE");
        // The plugin version comes from the Util constant, not from the map.
        AppState.pluginVersion = Util.PLUGIN_VERSION;
        return null;
    }

    /**
     * Loads each mapping class by name through the given loader, creates it with its no-argument
     * constructor and calls map on it, readcomponent first and plugin second.
     */
    @Override
    public void initReader(ClassLoader mClassLoader) {
        // Both loads share one try block, so if the first class cannot be loaded or created, the
        // second mapping is skipped too. The exceptions are printed and not rethrown.
        try {
            Class readComponentMappingClass = mClassLoader.loadClass(TorbedorRouterMapping_readcomponent.class.getName());
            if (readComponentMappingClass != null) {
                IBinder ts = (IBinder) readComponentMappingClass.newInstance();
                ts.map();
            }
            Class pluginMappingClass = mClassLoader.loadClass(TorbedorRouterMapping_plugin.class.getName());
            if (pluginMappingClass != null) {
                IBinder ts = (IBinder) pluginMappingClass.newInstance();
                ts.map();
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        // The loader is stored even when a mapping step failed.
        AppState.classLoader = mClassLoader;
    }

    /**
     * Rejects a null source or a bookId of zero or below with a RuntimeException before any bundle
     * or intent is built.
     */
    @Override
    public void openBook(Activity activity, int bookId, int bookType, String bookFrom, Bundle extra) {
        if (bookFrom == null) {
            throw new RuntimeException("OpenBook failed with: source is null");
        } else if (bookId <= 0) {
            throw new RuntimeException("OpenBook failed with: bookId: " + bookId);
        }
        Bundle bundle = new Bundle();
        bundle.putString(IntentKeys.sourceKey, bookFrom);
        bundle.putInt(IntentKeys.bookGroupIdKey, bookType);
        bundle.putInt(IntentKeys.bookIdKey, bookId);
        if (extra != null) {
            // A chapter id of -1 means absent, so chapter 0 is still passed on. For example, extra
            // with key_chapter_id 0 puts 0, while a missing key reads -1 and is left out.
            int gotoChapter = extra.getInt("key_chapter_id", -1);
            String extJson = extra.getString("key_ext_json");
            String readProgress = extra.getString("key_open_position");
            String searchInBook = extra.getString("key_find_title");
            if (gotoChapter > -1) {
                bundle.putInt(IntentKeys.gotoChapterKey, gotoChapter);
            }
            // extJson and the open position are only checked for null, so an empty string is still
            // passed on; the search title below is dropped when empty.
            if (extJson != null) {
                bundle.putString(IntentKeys.extJsonKey, extJson);
            }
            if (readProgress != null) {
                bundle.putString(IntentKeys.readPositionKey, readProgress);
            }
            if (!TextUtils.isEmpty(searchInBook)) {
                bundle.putString("key_find_title", searchInBook);
            }
            // The delivery flag is written whenever extra is given, as false if absent; with a
            // null extra it is not written at all.
            boolean fromDelivery = extra.getBoolean(IntentKeys.fromDeliveryKey, false);
            bundle.putBoolean(IntentKeys.fromDeliveryKey, fromDelivery);
        }
        Intent intent = new Intent(activity, Activity_BookBrowser_TXT.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing reader activity in the task has the
        // activities above it finished and gets this intent through onNewIntent instead of being
        // created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("OpenBundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * Installed as AppState's handler by initBuildInfo. Only message 110 is acted on; every other
     * what value falls to default and is ignored.
     */
    class IreaderApplicationHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // request to open a book
                case 110: {
                    // The progress dialog is hidden even when the book is not opened below.
                    if (AppState.getCurrActivity() instanceof ActivityBase) {
                        ((ActivityBase) AppState.getCurrActivity()).hideProgressDialog();
                    }
                    // The open is skipped while the reader activity is current or TtsManager
                    // reports the TTS player fragment. Missing bundle keys read as 0, false or
                    // null, following Bundle's defaults.
                    if (!(AppState.getCurrActivity() instanceof Activity_BookBrowser_TXT) && !TtsManager.isTTSPlayerFragment()) {
                        ActivityBase.mLoadChaping = true;
                        com.torbedor.iReader.Entrance.BookOpener.openBook(msg.getData().getString("BookPathName"), msg.getData()
                                .getInt("BookId"), msg.getData().getInt("ChapID"), msg.getData().getBoolean("OnlineRead"), false, msg.getData()
                                .getBoolean("FromWeb"), msg.getData().getBoolean("startShelef"), msg.getData().getBoolean(IntentKeys.enterTwsKey),
                                msg.getData().getInt(IntentKeys.audioIdKey), msg.getData().getInt(IntentKeys.audioChapterIdKey), msg.getData().getString
                                        (IntentKeys.audioRelationBookIdKey), msg.getData().getInt(IntentKeys.audioTypeKey), msg.getData().getString(IntentKeys.extJsonKey),
                                null);
                        // Book status is cleared only on the path that called BookOpener.
                        AppState.clearBookStatus();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

}
