/*
 * Declares an IProvider contract for bookshelf screens. It covers checks on views and ViewParents
 * used for shelf grids, dragging and select mode, and creation or lookup of shelf fragments and
 * activities. It also covers status bar styling, account status changes and a small int flag.
 * Results are typed as ActivityBase, BaseFragment or Intent.
 */
package com.torbedor.router.provider;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewParent;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.router.api.IProvider;

public interface BookShelfProvider extends IProvider {

    boolean checkIsAbsViewGridBookShelf(ViewParent parent);

    boolean getDragPosition(View view, ViewParent parent);

    BaseFragment createBookShelfFragment();

    void hideShelfWindows(BaseFragment fragment);

    void initStatusBar(Activity activity);

    void confirmToDownloadPDFPlugin(Activity mActivity);

    boolean getEnterSelectMode(ViewParent viewParent);

    void addShelfLongClickListener(PluginBridge.ShelfLongClickListener ShelfLongClickListener);

    BaseFragment getTopFragment(Activity activity);

    ActivityBase getTopActivity(Activity mActivity);

    String getBookShelfFragmentName();

    boolean checkIsActivityBookShelf(Activity activity);

    boolean getsIsCreated();

    Intent getActivityBookShelfIntent(Activity activity);

    void setStatusBarColor(Activity activity, int color);

    void changeAccountStatus(boolean isLogin);

    /**
     * Declared beside isShowPolyEyes and resetShowPolyEyes; this contract puts no range on the int
     * passed in or returned.
     */
    void hasShowPolyEyes(int show);

    int isShowPolyEyes();

    void resetShowPolyEyes();

    boolean isWifiSendBook(Uri uri);

    /**
     * The target screen is passed as a Class bounded to Activity subtypes, so any Activity class
     * fits.
     */
    void openBookFix(Activity activity, int bookId, String path, Class<? extends Activity> cls);
}
