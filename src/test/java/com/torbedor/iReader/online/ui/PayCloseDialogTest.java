/*
 * Checks that PluginBridge.showPayCloseDialog, given an address on the StandInServer, loads the
 * picture there and shows it in the dialog. The test writes a 9 by 12 PNG where the server serves
 * it and calls the bridge from a bare Robolectric activity. The dialog need not exist when the
 * call returns, so the test pumps the main looper until one appears. It then reads the picture's
 * width back from the dialog's ImageView.
 */
package com.torbedor.iReader.online.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.torbedor.cartoonreader.R;
import com.torbedor.iReader.plugin.PluginBridge;
import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The pay-close dialog a plug-in opens through PluginBridge shows the picture it loaded from the
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class PayCloseDialogTest {
    @Rule
    public final StandInServerRule standIn = new StandInServerRule();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
    }

    @Test
    public void payCloseDialogShowsItsPicture() throws Exception {
        // The file behind the address /files/pay_close.png; its folder may not exist yet, so
        // mkdirs runs before the write.
        File picture = server.file("files/pay_close.png");
        picture.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(picture);
        // A blank 9 by 12 bitmap saved as PNG; its width 9 is what the last assertion reads back,
        // which tells the downloaded picture apart from any other drawable.
        Bitmap.createBitmap(9, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        PluginBridge.showPayCloseDialog(activity, "31", "2", false, "", server.baseUrl() + "/files/pay_close.png", "1");
        // Up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 seconds, ending
        // as soon as a dialog has been shown; the sleep lets work on other threads progress
        // between idles.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // A BitmapDrawable of width 9 in the view with this layout id means the PNG from the
        // server was decoded into it.
        ImageView picView = dialog.findViewById(R.id.id_pay_close_confirm_with_default);
        assertTrue(picView.getDrawable() instanceof BitmapDrawable);
        assertEquals(9, ((BitmapDrawable) picView.getDrawable()).getBitmap().getWidth());
    }
}
