/*
 * Shows each kind of dialog a ClubPlayerActivity offers and checks what happens when it is used.
 * setUp builds a fresh activity per test, and idle drains the main looper after each show or click
 * so posted show, dismiss and listener work runs. The alert test reuses one events list across
 * three dialogs, setting a new listener and tag before each. The final list therefore shows which
 * button or cancel produced which event type with which tag. The remaining tests check that a list
 * row click reports its map key as the id, that the progress dialog toggles, and that
 * HalfDialogManager tracks its showing state.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torbedor.ReadComponent.ReadModule.Coin.HalfDialogManager;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The activity's alert (AlertDialogManager), a list dialog (ListDialogHelper) and the progress
 * dialog (ProgressDialogHelper) as ActivityBase shows them, and the half-height dialog
 * (HalfDialogManager) that its close icon dismisses.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private ClubPlayerActivity activity;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ClubPlayerActivity.class).setup().get();
    }

    /**
     * Records each event as its type and parameter; type 11 with param book7 gives "11 book7".
     */
    private DialogEventListener recorder() {
        return new DialogEventListener() {
            @Override
            public void onEvent(int type, Object param) {
                events.add(type + " " + param);
            }
        };
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alertButtonsReachTheirEventListener() {
        // The second argument is what the listener later receives as its param.
        activity.setDialogEventListener(recorder(), "book7");
        activity.getAlertDialogController().showDialog(activity, "Delete it?", "Title");
        idle();
        // ShadowDialog tracks the most recently shown dialog, which is how the test reaches the
        // alert the controller built.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button both reports to the listener and closes the dialog.
        assertFalse(dialog.isShowing());

        activity.setDialogEventListener(recorder(), "book8");
        activity.getAlertDialogController().showDialog(activity, "Delete it?", "Title");
        idle();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        activity.setDialogEventListener(recorder(), "book9");
        activity.getAlertDialogController().showDialog(activity, "Delete it?", "Title");
        idle();
        // Cancelling the dialog, rather than pressing a button, reports its own type.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        // Each dialog reported to the listener set just before it, with its own tag; positive,
        // negative and cancel gave types 11, 12 and 1 here.
        assertEquals("[11 book7, 12 book8, 1 book9]", events.toString());
    }

    @Test
    public void listDialogRowReachesItemListenerWithItsKey() {
        // LinkedHashMap keeps insertion order, so row 0 is Camera (key 5) and row 1 is Album (key
        // 9).
        LinkedHashMap<Integer, String> items = new LinkedHashMap<Integer, String>();
        items.put(5, "Camera");
        items.put(9, "Album");
        final ListDialogHelper helper = new ListDialogHelper(activity, items);
        final List<String> picked = new ArrayList<String>();
        CustomDialogBuilder dialog = helper.buildDialog(activity, new DialogItemClickListener() {
            @Override
            public void onItemClick(CustomDialogBuilder d, AdapterView<?> parent, View view, int position, long id) {
                // Records the row position and the id the adapter gives that row.
                picked.add(position + ":" + id);
                d.dismiss();
            }
        });
        dialog.show();
        idle();
        assertTrue(dialog.isShowing());
        ListView list = helper.getView();
        // The list is measured and laid out by hand so that getChildAt(1) returns a row view to
        // click.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 400, list.getMeasuredHeight());
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        idle();
        // Row 1 reports the map key 9 as its id, not its position.
        assertEquals("[1:9]", picked.toString());
        // The item listener's dismiss closed the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void progressDialogShowsAndHides() {
        activity.showProgressDialog("Loading");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        activity.hideProgressDialog();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void halfDialogClosesByItsIcon() {
        // The close ImageView is the second child, after a FrameLayout; clicking it below is what
        // closes the dialog.
        LinearLayout content = new LinearLayout(activity);
        content.addView(new FrameLayout(activity));
        ImageView close = new ImageView(activity);
        content.addView(close);
        // Showing state is static on HalfDialogManager and is read back through getShowing.
        HalfDialogManager.openHalfH5(activity, content, null);
        idle();
        assertTrue(HalfDialogManager.getShowing());
        close.performClick();
        idle();
        assertFalse(HalfDialogManager.getShowing());
    }
}
