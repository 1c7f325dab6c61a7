package com.syledex.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.syledex.R;
import com.syledex.StartUpTestCase;

import org.junit.Test;
import org.robolectric.annotation.Config;

import standin.Cloud;
import standin.StandIn;

/**
 * Customer lookup and emulation for an administrator. The drawer decides its admin
 * entry once a process, when SectionItems loads, so these tests run in a sandbox of their own.
 */
@Config(instrumentedPackages = "com.syledex.content.SectionItems")
public class CustomerLookupTest extends StartUpTestCase {

    /** A search lists the matching customers; tapping one emulates that customer's system. */
    @Test
    public void adminLooksUpACustomerAndEmulatesTheirSystem() {
        // Admin is set before start, so the drawer gets Customer Lookup and isAdmin is saved as
        // "Y".
        StandIn.setAdmin(true);
        Cloud.Account jordan = account("Lee");
        jordan.hasDevice = true;
        // With no property address, Rivera's row shows the e-mail address instead (see below).
        account("Rivera").propertyAddress = null;
        startSignedIn();
        assertEquals("Y", saved("isAdmin"));

        ListView list = search("example.com");
        // Three accounts match the search text.
        waitFor(() -> list.getCount() == 3);
        assertEquals("Morgan, Alex\n100 Main St, Austin, TX\n", textOf(row(list, 0)));
        assertEquals("Lee, Jordan\n22 Elm St, Dallas, TX\n", textOf(row(list, 1)));
        assertEquals("Rivera, Sam\nsam.rivera@example.com\n", textOf(row(list, 2)));

        // Row 1 is Lee, the account given a device.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitFor(() -> contentFragment() instanceof SecurityFragment);
        assertEquals("127.0.0.1", saved("emulate_lanIp"));
        assertEquals("127.0.0.1", saved("emulate_ddns"));
        assertEquals(Integer.toString(StandIn.devicePort()), saved("emulate_port"));
        assertEquals(StandIn.device().webIid, saved("emulate_iid"));
        assertEquals(jordan.id, saved("emulate_aid"));
        // After emulation starts, the app addresses the device by its webIid.
        waitFor(() -> StandIn.device().requestIids.contains(StandIn.device().webIid));
    }

    /** A search that matches no customer says so. */
    @Test
    public void searchMatchingNoCustomerShowsNoneFound() {
        StandIn.setAdmin(true);
        startSignedIn();
        View screen = search("nobody@nowhere").getRootView();
        waitFor(() -> screen.findViewById(R.id.customer_lookup_none_found).getVisibility() == View.VISIBLE);
        assertTrue(textOf(screen).contains("No customers found."));
    }

    /** Opens Customer Lookup from the drawer and searches for the text; returns the result list. */
    private ListView search(String text) {
        openDrawerItem("Customer Lookup");
        View screen = contentFragment().getView();
        type(screen.findViewById(R.id.customer_lookup_search), text);
        click(screen.findViewById(R.id.btn_customer_lookup_search));
        return (ListView) screen.findViewById(R.id.customer_lookup_list);
    }

    private static Cloud.Account account(String lastName) {
        for (Cloud.Account account : StandIn.cloud().accounts.values()) {
            if (account.lastName.equals(lastName)) {
                return account;
            }
        }
        // The name in the error shows which account was missing.
        throw new AssertionError(lastName);
    }
}
