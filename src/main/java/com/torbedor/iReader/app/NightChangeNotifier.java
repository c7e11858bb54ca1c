/*
 * Keeps two lists of observers in one shared instance and calls the night observers when
 * notifyNightChange runs. Registration skips null and an observer already listed, so each page is
 * called at most once per notice. Pages unregister to stop being called.
 */
package com.torbedor.iReader.app;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered pages when night mode is switched (GeneralConfig.changeNight), so each
 * repaints its night shadow.
 */
public class NightChangeNotifier {

    public interface NightChangeObserver {
        void onNightChanged();
    }

    public interface EpubFontSwitchObserver {
        void onEpubFontSwitchRefresh(boolean isCommitFont);
    }

    private static final NightChangeNotifier sInstance = new NightChangeNotifier();

    /**
     * Copy-on-write lists let an observer unregister itself from inside onNightChanged, because
     * the loop walks the snapshot taken when it started and so raises no
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<NightChangeObserver> mObservers = new CopyOnWriteArrayList<NightChangeObserver>();
    private final CopyOnWriteArrayList<EpubFontSwitchObserver> mFontObservers = new CopyOnWriteArrayList<EpubFontSwitchObserver>();

    public static NightChangeNotifier getInstance() {
        return sInstance;
    }

    public void registerNightChangeObserver(NightChangeObserver observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unRegisterNightChangeObserver(NightChangeObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * Runs each callback on the caller's thread, in registration order.
     */
    public void notifyNightChange() {
        for (NightChangeObserver observer : mObservers) {
            observer.onNightChanged();
        }
    }

    public void registerEpubFontSwitchObserver(EpubFontSwitchObserver observer) {
        if (observer != null && !mFontObservers.contains(observer)) {
            mFontObservers.add(observer);
        }
    }

    public void unRegisterEpubFontSwitchObserver(EpubFontSwitchObserver observer) {
        mFontObservers.remove(observer);
    }
}
