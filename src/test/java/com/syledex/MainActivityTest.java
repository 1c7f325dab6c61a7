package com.syledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** With no saved settings, the start asks for the network settings. */
    @Test
    public void firstStartShowsSetupNetworkDialog() {
        Robolectric.buildActivity(MainActivity.class).setup();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Setup Network", shadowOf(dialog).getTitle().toString());

        for (int id : new int[] {R.id.dialog_txt_ip, R.id.dialog_txt_port, R.id.dialog_txt_dns}) {
            TextView field = (TextView) dialog.findViewById(id);
            assertEquals(View.VISIBLE, field.getVisibility());
            assertEquals("", field.getText().toString());
        }
        TextView test = (TextView) dialog.findViewById(R.id.dialog_btn_network_test);
        TextView exit = (TextView) dialog.findViewById(R.id.dialog_btn_network_exit);
        assertEquals(View.VISIBLE, test.getVisibility());
        assertEquals("Test", test.getText().toString());
        assertEquals(View.VISIBLE, exit.getVisibility());
        assertEquals("Exit", exit.getText().toString());
        // Status is offered only once settings have been saved.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_btn_network_status).getVisibility());
    }
}
