/*
 * Shows WindowReadMenu instances through a ClubPlayerActivity's WindowControl and checks click
 * routing and back-key closing. Windows are registered by id. The control attaches each one to the
 * activity's decor view and detaches it only after its close animation has run, which is why every
 * step idles the main looper for one or two seconds. The shared clicks list collects MenuListener
 * calls from both menus. The back helper sends a down then an up key and returns only whether the
 * down was consumed.
 */
package com.torbedor.iReader.ui.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.torbedor.iReader.common.R;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The reader's bottom menu as the activity's WindowControl shows it: its buttons reach the
 * MenuListener, and the back key closes the top window after its close animation.
 */
@RunWith(RobolectricTestRunner.class)
public class WindowControlTest {

    private final List<String> clicks = new ArrayList<String>();

    /**
     * Records each callback by name, with the vote's argument.
     */
    private final WindowReadMenu.MenuListener listener = new WindowReadMenu.MenuListener() {
        @Override
        public void onMenuClick() {
            clicks.add("menu");
        }

        @Override
        public void onVoteClick(boolean like) {
            clicks.add("vote " + like);
        }

        @Override
        public void onAddBKClick() {
            clicks.add("add");
        }
    };

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean back(WindowControl control) {
        // Only the down event's result is returned; the up is still sent so the key press is
        // complete.
        boolean down = control.dispathKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        control.dispathKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return down;
    }

    @Test
    public void readMenuButtonsReachListenerAndBackClosesIt() {
        ClubPlayerActivity activity = Robolectric.buildActivity(ClubPlayerActivity.class).setup().get();
        WindowControl control = activity.getWindowControl();
        WindowReadMenu menu = new WindowReadMenu(activity, listener);
        control.show(WindowControl.ID_READ_MENU, menu);
        // Long enough for the open animation to finish.
        idle(1000);

        assertTrue(control.isShowing(WindowControl.ID_READ_MENU));
        assertSame(menu, control.getWindow(WindowControl.ID_READ_MENU));
        // Shown windows are added to the decor view itself.
        assertSame(activity.getWindow().getDecorView(), menu.getParent());

        menu.findViewById(R.id.ll_menu).performClick();
        idle(1000);
        menu.findViewById(R.id.ll_like).performClick();
        idle(1000);
        menu.findViewById(R.id.tvAddBk).performClick();
        idle(1000);
        // Once on the shelf, the add button does nothing.
        menu.refreshAddBK(true);
        menu.findViewById(R.id.tvAddBk).performClick();
        // Three recorded clicks: the fourth click, after refreshAddBK(true), added nothing.
        assertEquals("[menu, vote true, add]", clicks.toString());

        // Back is consumed while a window shows.
        assertTrue(back(control));
        // Removal waits for the close animation, so the menu stays attached until the looper has
        // run on.
        idle(2000);
        assertFalse(control.isShowing(WindowControl.ID_READ_MENU));
        assertNull(menu.getParent());
        assertFalse(control.hasShowWindow());
    }

    @Test
    public void backClosesOnlyTheTopWindowAndDismissFindsById() {
        ClubPlayerActivity activity = Robolectric.buildActivity(ClubPlayerActivity.class).setup().get();
        WindowControl control = activity.getWindowControl();
        WindowReadMenu lower = new WindowReadMenu(activity, listener);
        WindowReadMenu top = new WindowReadMenu(activity, listener);
        // Ids 1 and 2 are shown in that order, so 2 is on top.
        control.show(1, lower);
        control.show(2, top);
        idle(1000);

        back(control);
        idle(2000);
        // Only the top window closed; the lower one stays registered and attached.
        assertFalse(control.isShowing(2));
        assertNull(top.getParent());
        assertSame(lower, control.getWindow(1));
        assertTrue(lower.getParent() != null);

        // dissmiss returns false for an id that is no longer shown and true for one that is.
        assertFalse(control.dissmiss(2));
        assertTrue(control.dissmiss(1));
        idle(2000);
        assertFalse(control.hasShowWindow());
        assertNull(lower.getParent());
        // With nothing showing, back is not consumed.
        assertFalse(back(control));
    }
}
