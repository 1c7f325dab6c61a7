package com.syledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.syledex.utilities.Installation;

import org.junit.Test;

import standin.StandIn;

public class StartUpTest extends JobTestCase {

    /** An install the device does not know is asked for the access key; unpaid, the app stops there. */
    @Test
    public void unknownInstallAuthenticatesThenUnpaidAccountIsInactive() {
        saveNetworkSettings();
        startApp();

        waitFor(() -> latestDialog() != null && "Authenticate Device".equals(titleOf(latestDialog())));
        AlertDialog dialog = latestDialog();
        type(dialog.findViewById(R.id.dialog_txt_accesskey), StandIn.device().accessKey);
        click(dialog.findViewById(R.id.dialog_btn_access_key));

        waitFor(() -> textOf(activity.findViewById(android.R.id.content)).contains("account is not active"));
        assertTrue(StandIn.device().authorised.containsKey(Installation.id(activity)));
        assertEquals("N", new com.syledex.utilities.Persistence().getSavedValue("accountActive", activity));
    }
}
