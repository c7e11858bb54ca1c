/*
 * Coordinates book fragments in one activity's cover fragment manager: an active book, at most one
 * next book stacked behind it, and a map from book ID to fragment. startBookFragment either stacks
 * a book behind the current one or clears the stack for a new active book. A detach listener on
 * each fragment drops it from the map, promotes the next book when the active one leaves, and ends
 * scroll switching. A lazily built main-looper Handler routes messages to the right fragment's
 * handler, falling back to the activity's message helper.
 */
package com.torbedor.ReadComponent.ReadModule.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.torbedor.iReader.JNI.runtime.BookProperty;
import com.torbedor.iReader.JNI.runtime.ReaderController;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.easynet.interfaces.DetachObserver;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 多书页面管理
 */
public class MultipleBookFragmentHandler {
    private ActivityBase mActivity;
    private CoverFragmentManager mCoverFragmentManager;
    /**
     * Set by newActiveBookFragment or startBookFragment; replaced by the next fragment when the
     * active one detaches.
     */
    private BookBrowserFragment mActiveFragment;
    /**
     * Fragment added behind the active one; cleared whenever a fragment becomes active.
     */
    private BookBrowserFragment mNextFragment;
    /**
     * Keys are book IDs from the file's BookProperty or an explicit backId; isHijackMsg looks up
     * msg.arg1 here.
     */
    private Map<Integer, BookBrowserFragment> mBookFragmentMap = new HashMap<>();
    private Handler mDelegateHandler;
    private IBookFragmentChangeListener mBookFragmentChangeListener;
    private DetachObserver mBookFragmentDetachListener = new DetachObserver<BookBrowserFragment>() {
        @Override
        public void release(BookBrowserFragment pFragment) {
            if (pFragment == null) {
                return;
            }

            // Only the active fragment triggers promotion; every detach turns scroll switching off
            // with animation and removes the map entry.
            if (pFragment.equals(mActiveFragment)) {
                //去掉当前的activeFragment，如果底层还有，就通过topview 继续往下滑动
                onActiveFragmentDetach(pFragment);
            }
            mCoverFragmentManager.enableScrollY(false, true);

            //从集合移除pFragment
            mBookFragmentMap.remove(pFragment.getBookID());
        }
    };

    public MultipleBookFragmentHandler(@NonNull ActivityBase activity) {
        mActivity = activity;
        mCoverFragmentManager = mActivity.getCoverFragmentManager();
    }

    /**
     * Makes the new fragment active at once, before it is started; the next fragment is left as it
     * was.
     */
    public BookBrowserFragment newActiveBookFragment() {
        mActiveFragment = new BookBrowserFragment();
        return mActiveFragment;
    }

    public BookBrowserFragment getActiveFragment() {
        return mActiveFragment;
    }

    public Handler getHandler() {
        return getDelegateHandler();
    }

    /**
     * True while the manager's vertical scroll flag is on; enableScrollSwitch sets it, and
     * cancelScrollSwitch and each detach clear it.
     */
    public boolean isScrollSwitching() {
        return mCoverFragmentManager.isEnableScrollY();
    }

    public BookBrowserFragment getNextFragment() {
        return mNextFragment;
    }


    public void cancelScrollSwitch() {
        mCoverFragmentManager.enableScrollY(false, true);
    }

    /**
     * @param hasAnimation 有动画
     */
    public void enableScrollSwitch(boolean hasAnimation) {
        mCoverFragmentManager.enableScrollY(true, hasAnimation);
    }

    public void setBookFragmentChangeListener(IBookFragmentChangeListener listener) {
        mBookFragmentChangeListener = listener;
    }

    /**
     * 启动一本书，覆盖在之前的BookFragment上，或者直接启动一本新书
     *
     * @param backId 直接启动的新书的bookId
     */
    public void startBookFragment(BookBrowserFragment pFragment, FrameLayout container, boolean backFragment, String filePath, int backId) {
        addDetachListener(pFragment);
        // Back path: refused when the container already stacks a book; otherwise the fragment is
        // recorded as next, added behind, and paused at once because it is not in front. It is
        // mapped only if filePath yields a BookProperty.
        if (backFragment) {
            //启动一本书，覆盖在之前的BookFragment上,不能多本书覆盖
            if (!((BookFragmentContainer) mCoverFragmentManager.getContainer()).canAddFragmentBack()) {
                return;
            }
            onStartFragment(pFragment, true);//背后的书
            mCoverFragmentManager.addFragmentBack(pFragment, container);

            pFragment.onPause();
            int bookId = 0;
            BookProperty bp = ReaderController.getFileBookProperty(filePath);
            if (bp != null) {
                bookId = bp.getBookId();
                mBookFragmentMap.put(bookId, pFragment);
            }
        } else {
            //启动一本新书
            BookBrowserFragment oldFragment = mActiveFragment; //老书

            // oldFragment is read before onStartFragment replaces mActiveFragment, so the listener
            // receives old and new. A positive backId is used as the map key directly; otherwise
            // the ID comes from filePath.
            onStartFragment(pFragment, false);
            //直接启动新书
            mCoverFragmentManager.startFragmentClearTop(pFragment, container);
            if (backId > 0) {
                mBookFragmentMap.put(backId, pFragment);
            } else {
                if (filePath == null) {
                    return;
                }
                int bookId = 0;
                BookProperty bp = ReaderController.getFileBookProperty(filePath);
                if (bp != null) {
                    bookId = bp.getBookId();
                    mBookFragmentMap.put(bookId, pFragment);
                }
            }
            if (mBookFragmentChangeListener != null) {
                mBookFragmentChangeListener.onActive(oldFragment, mActiveFragment);
            }
        }
    }

    /**
     * 删除第一本书
     */
    public void removeBackBookFragment(BookBrowserFragment pFragment) {
        // Acts only when the manager holds more than one fragment, so the last book is never
        // finished here.
        if (mCoverFragmentManager.getFragmentCount() > 1) {
            mCoverFragmentManager.finishFragment(pFragment, false);
        }
    }

    private void onStartFragment(BookBrowserFragment fragment, boolean next) {
        if (next) {
            mNextFragment = fragment;
        } else {
            activeFragment(fragment);
        }
    }

    /**
     * 设置书籍fragment 监听器
     */
    private void addDetachListener(@NonNull BookBrowserFragment pFragment) {
        BaseFragment fragment = (BaseFragment) pFragment;
        fragment.addDetachListener(mBookFragmentDetachListener);
    }

    /**
     * Delivery is synchronous, with handleMessage called directly rather than posted. With exactly
     * one fragment that has a handler, that fragment gets every message; otherwise listed messages
     * may go to their own book first, then to the top fragment's handler. Returns true when a
     * fragment took the message, else the activity helper's result.
     */
    private boolean preProcessMessage(@NonNull Message msg) {

        // 消息代理
        boolean isHandle = false;
        if (mCoverFragmentManager != null) {
            int fragmentCount = mCoverFragmentManager.getFragmentCount();
            BaseFragment fragment = mCoverFragmentManager.getTopFragment();
            Handler handler = null;
            if (fragment != null) {
                handler = fragment.getHandler();
            }
            if (fragmentCount == 1 && handler != null) {
                isHandle = true;
                // 如果只有一本书，所有消息直接发给顶层Fragment处理
                handler.handleMessage(msg);
            } else {
                if (fragment == null) {
                    isHandle = false;
                } else {
                    boolean isHijackMsg = isHijackMsg(msg, fragment);
                    if (isHijackMsg) {
                        isHandle = true;
                    } else {
                        if (handler == null) {
                            isHandle = false;
                        } else {
                            isHandle = true;
                            handler.handleMessage(msg);
                        }
                    }
                }
            }
        }

        if (!isHandle) {
            return mActivity.getHandlerMessageHelper().handleMessage(msg);
        } else {
            return true;
        }
    }

    /**
     * 消息分发
     */
    private boolean isHijackMsg(@NonNull Message msg, BaseFragment fragment) {
        // For the listed what codes only, a positive arg1 is treated as a book ID; if that book's
        // fragment has a handler, it receives the message and true is returned. Every other case
        // returns false, leaving the top fragment to handle it.
        boolean isHijackMsg = false;
        switch (msg.what) {
            case 121:
                isHijackMsg = true;
                break;
            case 411:
                isHijackMsg = true;
                break;
            case 1141:
                isHijackMsg = true;
                break;
            case 90071:
                isHijackMsg = true;
                break;
            case 90072:
                isHijackMsg = true;
                break;
            case 90074:
                isHijackMsg = true;
                break;
            case 91073:
                isHijackMsg = true;
                break;
        }
        if (isHijackMsg) {
            if (msg.arg1 > 0) {
                int bookId = msg.arg1;
                BaseFragment bookFragment = mBookFragmentMap.get(bookId);
                if (bookFragment != null && bookFragment.getHandler() != null) {
                    isHijackMsg = true;
                    bookFragment.getHandler().handleMessage(msg);
                    return isHijackMsg;
                }
            }
        }

        return false;
    }

    /**
     * Created once on the main looper; a true result from the callback tells Handler the message
     * was consumed.
     */
    private Handler getDelegateHandler() {
        if (mDelegateHandler != null) {
            return mDelegateHandler;
        }
        mDelegateHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                return preProcessMessage(msg);
            }
        });
        return mDelegateHandler;
    }

    /**
     * A null fragment leaves the active one unchanged, but the next reference is always cleared.
     */
    private void activeFragment(BookBrowserFragment fragment) {
        if (fragment != null) {
            mActiveFragment = fragment;
        }
        mNextFragment = null;
    }

    /**
     * topFragment 销毁，自己销毁，重新激活
     */
    private void onActiveFragmentDetach(BookBrowserFragment pFragment) {
        // The change listener gets the detached fragment as old and the current active fragment
        // after promotion as new.
        BookBrowserFragment old = pFragment;
        activeFragment(mNextFragment);
        if (mBookFragmentChangeListener != null) {
            mBookFragmentChangeListener.onActive(old, mActiveFragment);
        }
    }

    /**
     * Requires the manager's container to be a BookFragmentContainer, as does the
     * canAddFragmentBack check in startBookFragment.
     */
    public void closeScrollTip() {
        ((BookFragmentContainer) mCoverFragmentManager.getContainer()).closeScrollTip();
    }
}
