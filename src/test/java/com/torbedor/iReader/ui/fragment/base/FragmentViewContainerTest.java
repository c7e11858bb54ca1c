/*
 * Exercises the cover-page stack of a ClubPlayerActivity with two empty Page fragments. startWith
 * pushes both pages, lets the main looper run, then measures and lays the container out at 480x800
 * so views have real positions. Removal is animated and advances only while the container draws,
 * so each test calls pump after a back press or release before checking the stack. The drag and
 * touch helpers feed synthetic MotionEvents with a shared down time, stepping the main looper 16
 * ms before each so event times advance. Checks cover the top fragment, the count and whether the
 * removed page's view is still attached.
 */
package com.torbedor.iReader.ui.fragment.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.ui.activity.ClubPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Pages pushed through the activity's CoverFragmentManager stack up in its FragmentViewContainer;
 * back, or a swipe to the right, slides the top page away and takes it off, leaving the page below;
 * the last page stays.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentViewContainerTest {

    /**
     * A minimal BaseFragment whose view is a bare FrameLayout, so only stacking and sliding are
     * under test.
     */
    public static class Page extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The container's slide runs as it draws: draw it frame by frame. */
    private static void pump(View container) {
        // Drawing needs a backing bitmap; its size matches the container's layout.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Sixty frames of 16 ms each (about 960 ms) with a draw after each step; the final 100 ms
        // lets anything posted at the end of the slide run.
        for (int i = 0; i < 60; i++) {
            idle(16);
            container.draw(canvas);
        }
        idle(100);
    }

    private static void touch(View view, long down, int action, float x) {
        idle(16);
        // Every event of one gesture carries the same down time and a fresh event time; y is fixed
        // at 300 and metaState at 0.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, 300, 0);
        view.dispatchTouchEvent(e);
        // The obtained event goes back to the pool once it has been dispatched.
        e.recycle();
    }

    /** Puts a finger down at x 20 and moves it right in 40px steps up to toX; returns the down time. */
    private static long drag(View container, int toX) {
        long down = SystemClock.uptimeMillis();
        touch(container, down, MotionEvent.ACTION_DOWN, 20);
        // For toX 380 this sends moves at 60, 100, …, 380, nine in all; for toX 140, moves at 60,
        // 100 and 140.
        for (int x = 60; x <= toX; x += 40) {
            touch(container, down, MotionEvent.ACTION_MOVE, x);
        }
        return down;
    }

    /** Starts the activity, pushes the two pages and lays the container out at 480x800. */
    private static CoverFragmentManager startWith(Page first, Page second) {
        CoverFragmentManager manager = Robolectric.buildActivity(ClubPlayerActivity.class).setup().get().getCoverFragmentManager();
        manager.startFragment(first);
        manager.startFragment(second);
        // Lets the work posted by startFragment run before layout.
        idle(500);
        View v = manager.getContainer();
        // Exact specs fix the container at 480x800, so the drag's x values fall in a known range.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        return manager;
    }

    @Test
    public void backPressRemovesTopPageButNotTheLast() {
        Page first = new Page();
        Page second = new Page();
        CoverFragmentManager manager = startWith(first, second);
        View container = manager.getContainer();
        assertTrue(manager.onBackPress());
        pump(container);
        assertSame(first, manager.getTopFragment());
        assertEquals(1, manager.getFragmentCount());
        // The removed page's view may be gone or only detached; either way it must have no parent.
        assertNull(second.getView() == null ? null : second.getView().getParent());
        // With one page left, back is not consumed, so the last page stays.
        assertFalse(manager.onBackPress());
    }

    @Test
    public void swipeRightRemovesTopPage() {
        Page first = new Page();
        Page second = new Page();
        CoverFragmentManager manager = startWith(first, second);
        View container = manager.getContainer();
        long down = drag(container, 380);
        // The top page follows the finger: after reaching x 380 it sits past half of the 480 px
        // width.
        assertTrue(second.getView().getX() > 240);
        // Releasing this far right lets the slide finish and takes the page off.
        touch(container, down, MotionEvent.ACTION_UP, 380);
        pump(container);
        assertSame(first, manager.getTopFragment());
        assertEquals(1, manager.getFragmentCount());
        assertNull(second.getView() == null ? null : second.getView().getParent());
    }

    @Test
    public void backPressAfterDragRolledBackRemovesTopPage() {
        Page first = new Page();
        Page second = new Page();
        CoverFragmentManager manager = startWith(first, second);
        View container = manager.getContainer();
        long down = drag(container, 140);
        // A 200 ms pause before the last move and the release at 140; with the finger this near
        // the left edge, the page is expected to slide back rather than off.
        idle(200);
        touch(container, down, MotionEvent.ACTION_MOVE, 140);
        touch(container, down, MotionEvent.ACTION_UP, 140);
        pump(container);
        assertEquals(0f, second.getView().getX(), 0f);

        // A drag that rolled back must not leave the stack stuck: back still removes the top page.
        assertTrue(manager.onBackPress());
        pump(container);
        assertSame(first, manager.getTopFragment());
        assertNull(second.getView() == null ? null : second.getView().getParent());
    }
}
