/*
 * Drives the account screens under Settings (the profile, billing history and subscription
 * cancellation) through SettingsTestCase's helpers, and checks both the labels shown and what
 * StandIn's cloud holds for the device's account. Most tests sign in, open the profile and work
 * its edit dialogs; edit opens each dialog from its row and finds it by its title. Failures are
 * made in two ways: by removing the account record, or by whileCloudSilent, which shortens the
 * read timeouts and holds the cloud object's lock while a step runs. The validation tests rely on
 * each refused save leaving its dialog open for the next try.
 */
package com.syledex.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.syledex.R;
import com.syledex.utilities.Persistence;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Cloud;
import standin.StandIn;

public class AccountJobsTest extends SettingsTestCase {
    /**
     * The text the app shows when a cloud request fails; failedAddressLookupClosesTheAddressDialog
     * and profileSaveReportsAnUnreachableCloud both look for it.
     */
    private static final String NETWORK_ERROR = "There was an error communicating with your security network. Please check all connections and try again.";

    /**
     * The cloud's record for the account the device belongs to; tests read it after a save and
     * edit it before sign-in.
     */
    private static Cloud.Account account() {
        return StandIn.cloud().accounts.get(StandIn.device().accountId);
    }

    private void openProfile() {
        openSetting("Account Profile");
        // The profile arrives from the cloud after the screen opens; a name label longer than one
        // character shows that it has been filled.
        waitFor(() -> textOf(view(R.id.textview_profile_name)).length() > 1);
    }

    /** Opens a profile dialog from its row. */
    private AlertDialog edit(int row, String title) {
        click(view(row));
        // The click opens the row's dialog, which is then found by its title.
        return dialog(title);
    }

    /** Account profile: every dialog changes its label, Save sends the profile, and a reload shows it. */
    @Test
    public void profileEditsAreSavedAndShownOnReload() {
        startSignedIn();
        openProfile();
        assertEquals("Alex Morgan\n", textOf(view(R.id.textview_profile_name)));
        assertEquals("Visa ****4242 (expires 04/2030)\n", textOf(view(R.id.textview_profile_credit_card)));

        AlertDialog d = edit(R.id.layout_profile_name, "Name");
        type(d.findViewById(R.id.edittext_profile_firstname), "Jamie");
        type(d.findViewById(R.id.edittext_profile_lastname), "Rivers");
        click(d.findViewById(R.id.btn_profile_name_save));
        d = edit(R.id.layout_profile_billing_name, "Name on credit card");
        type(d.findViewById(R.id.edittext_profile_firstname), "Pat");
        type(d.findViewById(R.id.edittext_profile_lastname), "Rivers");
        click(d.findViewById(R.id.btn_profile_name_save));
        d = edit(R.id.layout_profile_phone, "Phone");
        type(d.findViewById(R.id.edittext_profile_phone), "5125550199");
        click(d.findViewById(R.id.btn_profile_phone_save));
        d = edit(R.id.layout_profile_email, "Email");
        type(d.findViewById(R.id.edittext_profile_email), "jamie@example.com");
        click(d.findViewById(R.id.btn_profile_email_save));

        // Two years ahead keeps the expiry in the future whatever year the test runs in: in year Y
        // the spinner gets Y+2.
        String year = Integer.toString(Calendar.getInstance().get(Calendar.YEAR) + 2);
        d = edit(R.id.layout_profile_credit_card, "Credit card information");
        // The card field shows only the last four digits of the stored card. The promo-code layout
        // stays hidden here, unlike in noSubscriptionOffersTheTermsInstead, where the account has
        // no subscription.
        assertEquals("****4242", textOf(d.findViewById(R.id.edittext_profile_creditcard)).trim());
        assertEquals(View.GONE, d.findViewById(R.id.layoutPromoCode).getVisibility());
        // The card type is picked before the number; profileDialogsCheckTheirInput shows the same
        // number refused while the account's own type is still checked.
        click(d.findViewById(R.id.radioButton_profile_creditcard_type_mastercard));
        type(d.findViewById(R.id.edittext_profile_creditcard), "5555555555554444");
        select((Spinner) d.findViewById(R.id.drpdwn_profile_creditcard_month), "08");
        select((Spinner) d.findViewById(R.id.drpdwn_profile_creditcard_year), year);
        type(d.findViewById(R.id.edittext_profile_ccv), "321");
        click(d.findViewById(R.id.btn_profile_paymentinfo_save));

        d = edit(R.id.layout_profile_property_address, "Property Address");
        assertEquals("Austin", textOf(d.findViewById(R.id.drpdwn_city)).trim());
        type(d.findViewById(R.id.edittext_profile_address), "7 Harbor Dr");
        select((Spinner) d.findViewById(R.id.drpdwn_profile_state), "CA");
        AlertDialog address = d;
        // Picking a new state clears the city; waiting for that clear keeps it from wiping the
        // city typed next.
        waitFor(() -> textOf(address.findViewById(R.id.drpdwn_city)).trim().isEmpty());
        // Focus in, type, focus out: leaving the field is what sends the city lookup, as the
        // unknown-city toast in profileDialogsCheckTheirInput shows.
        d.findViewById(R.id.drpdwn_city).requestFocus();
        type(d.findViewById(R.id.drpdwn_city), "san diego");
        d.findViewById(R.id.edittext_profile_address).requestFocus();
        Spinner zips = (Spinner) d.findViewById(R.id.drpdwn_profile_zip);
        // The lookup fills the zip spinner; three entries mean its answer has arrived.
        waitFor(() -> zips.getCount() == 3);
        select(zips, "92103");
        click(d.findViewById(R.id.btn_profile_address_save));
        assertFalse(d.isShowing());

        // The labels show values reformatted: 5125550199 reads (512) 555-0199, "san diego" reads
        // San Diego, and the zip follows the state after two spaces.
        assertEquals("Jamie Rivers\nPat Rivers\n(512) 555-0199\njamie@example.com\n", textOf(view(R.id.textview_profile_name))
                + textOf(view(R.id.textview_profile_billing_name)) + textOf(view(R.id.textview_profile_phone)) + textOf(view(R.id.textview_profile_email)));
        assertEquals("Mastercard ****4444 (expires 08/" + year + ")\n", textOf(view(R.id.textview_profile_credit_card)));
        assertEquals("7 Harbor Dr\nSan Diego, CA  92103\n", textOf(view(R.id.textview_profile_propertyAddress1)) + textOf(view(R.id.textview_profile_propertyAddress2)));

        // Only the Save action sends the edits; the screen then returns to Settings with a toast.
        click(view(R.id.profile_save));
        waitFor(() -> contentFragment() instanceof SettingsFragment);
        assertEquals("User profile successfully updated.", ShadowToast.getTextOfLatestToast());
        Cloud.Account a = account();
        // The cloud gets the card type as a single letter, the last four digits, the expiry as
        // month/year and the CCV; the billing city stays Austin because only the property address
        // changed.
        assertEquals("Jamie Rivers Pat Rivers (512) 555-0199 jamie@example.com M 4444 08/" + year + " 321 7 Harbor Dr San Diego CA 92103 Austin",
                String.join(" ", a.firstName, a.lastName, a.billingFirstName, a.billingLastName, a.phone, a.email, a.creditCardType,
                        a.creditCardLast4, a.creditCardExpireDate, a.ccv, a.propertyAddress, a.propertyCity, a.propertyState, a.propertyZip, a.billingCity));

        // Reopening loads the profile from the cloud again, so these labels prove the save was
        // kept.
        openProfile();
        assertEquals("Jamie Rivers\n", textOf(view(R.id.textview_profile_name)));
        assertEquals("San Diego, CA  92103\n", textOf(view(R.id.textview_profile_propertyAddress2)));
    }

    /** Billing history: none found until the cloud lists payments, then one row each. */
    @Test
    public void billingHistoryListsThePayments() {
        startSignedIn();
        openSetting("Billing History");
        // Before any payment is added the cloud lists none, and the none-found label shows.
        waitFor(() -> view(R.id.billing_history_none_found).getVisibility() == View.VISIBLE);
        assertEquals("No payments found.\n", textOf(view(R.id.billing_history_none_found)));

        // The third argument shows as the status word: 3 reads Successful and 2 reads Declined in
        // the rows below. Amounts get a dollar sign, and timestamps show as month, day and year.
        StandIn.addPayment("INV-1001", "19.99", 3, "2026-03-05T14:07:09");
        StandIn.addPayment("INV-1002", "14.50", 2, "2026-04-05T09:00:00");
        // Passing the refresh item's id makes the screen fetch the payments again.
        contentFragment().onOptionsItemSelected(new RoboMenuItem(R.id.action_billing_history_refresh));
        waitFor(() -> view(R.id.billing_history_list).getVisibility() == View.VISIBLE);
        // The expected string ends every row with a bar, so two rows give two bars.
        assertEquals("Mar 5, 2026 $19.99 Ref # INV-1001 Successful|Apr 5, 2026 $14.50 Ref # INV-1002 Declined|",
                rowsOf((ListView) view(R.id.billing_history_list)));
        assertEquals(View.GONE, view(R.id.billing_history_none_found).getVisibility());
    }
    /** Each profile dialog checks its input before it changes the profile. */
    @Test
    public void profileDialogsCheckTheirInput() {
        startSignedIn();
        openProfile();

        AlertDialog d = edit(R.id.layout_profile_name, "Name");
        // Each case gives a first name, a last name and the alert expected; a lone space counts as
        // no first name.
        String[][] names = {{" ", "Rivers", "Please enter a first name."}, {"Jamie", "", "Please enter a last name."}};
        for (String[] c : names) {
            type(d.findViewById(R.id.edittext_profile_firstname), c[0]);
            type(d.findViewById(R.id.edittext_profile_lastname), c[1]);
            click(d.findViewById(R.id.btn_profile_name_save));
            // A refused save leaves the dialog open, so the next case types into the same one.
            assertAlert(c[2]);
        }
        click(d.findViewById(R.id.btn_profile_name_cancel));
        d = edit(R.id.layout_profile_billing_name, "Name on credit card");
        // Only the last name is cleared, and that alone is refused.
        type(d.findViewById(R.id.edittext_profile_lastname), "");
        click(d.findViewById(R.id.btn_profile_name_save));
        assertAlert("Please enter a last name.");
        click(d.findViewById(R.id.btn_profile_name_cancel));

        // Columns hold the row, the dialog title, the input, the Save and Cancel ids, and then
        // pairs of typed value and expected alert from index 5 on. The inner loop steps by two, so
        // the phone dialog tries "" and then the too-short 512555.
        Object[][] fields = {
            {R.id.layout_profile_phone, "Phone", R.id.edittext_profile_phone, R.id.btn_profile_phone_save, R.id.btn_profile_phone_cancel,
                "", "Please enter a phone number.", "512555", "Invalid phone number entered."},
            {R.id.layout_profile_email, "Email", R.id.edittext_profile_email, R.id.btn_profile_email_save, R.id.btn_profile_email_cancel,
                " ", "Please enter an email address.", "alex@", "Invalid email address entered."}};
        for (Object[] f : fields) {
            d = edit((Integer) f[0], (String) f[1]);
            for (int i = 5; i < f.length; i += 2) {
                type(d.findViewById((Integer) f[2]), (String) f[i]);
                click(d.findViewById((Integer) f[3]));
                assertAlert((String) f[i + 1]);
            }
            // Cancel closes the dialog without touching the profile, which the final check
            // confirms.
            click(d.findViewById((Integer) f[4]));
        }

        d = edit(R.id.layout_profile_credit_card, "Credit card information");
        String thisYear = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
        String lastYear = Integer.toString(Calendar.getInstance().get(Calendar.YEAR) - 1);
        // Each row gives a card number, an expiry year, a CCV and the alert. The second number is
        // the one accepted in profileEditsAreSavedAndShownOnReload once its type was picked, so
        // here it fails against the type already checked. The third row fails only on its past
        // year.
        String[][] cards = {
            {"4111111111111112", thisYear, "123", "The credit card number you entered was not valid."},
            {"5555555555554444", thisYear, "123", "The credit card number you entered was not valid."},
            {"4111111111111111", lastYear, "123", "The credit card date that you entered has expired."},
            {"4111111111111111", thisYear, "", "Please enter your CCV number."},
            {"4111111111111111", thisYear, "12", "Invalid CCV entered."},
            {"", thisYear, "123", "Please enter your credit card number."}};
        // December is never past in the current year, so the thisYear rows pass the expiry check
        // and the lastYear row does not.
        select((Spinner) d.findViewById(R.id.drpdwn_profile_creditcard_month), "12");
        for (String[] c : cards) {
            type(d.findViewById(R.id.edittext_profile_creditcard), c[0]);
            select((Spinner) d.findViewById(R.id.drpdwn_profile_creditcard_year), c[1]);
            type(d.findViewById(R.id.edittext_profile_ccv), c[2]);
            click(d.findViewById(R.id.btn_profile_paymentinfo_save));
            assertAlert(c[3]);
        }
        ((RadioGroup) d.findViewById(R.id.radioGroup_profile_creditcard_type)).clearCheck();
        // This runs after the loop because every case above needs a type checked to reach its own
        // alert.
        click(d.findViewById(R.id.btn_profile_paymentinfo_save));
        assertAlert("Please select a credit card type.");
        click(d.findViewById(R.id.btn_profile_paymentinfo_cancel));

        d = edit(R.id.layout_profile_billing_address, "Billing Address");
        type(d.findViewById(R.id.edittext_profile_address), " ");
        click(d.findViewById(R.id.btn_profile_address_save));
        assertAlert("Please enter the street address.");
        type(d.findViewById(R.id.edittext_profile_address), "100 Main St");
        // Selecting the blank entry leaves no zip.
        select((Spinner) d.findViewById(R.id.drpdwn_profile_zip), "");
        click(d.findViewById(R.id.btn_profile_address_save));
        assertAlert("Please select a zip code.");
        // Leaving the city field checks the typed name against the city list; an unknown name
        // raises a toast and empties the field.
        d.findViewById(R.id.drpdwn_city).requestFocus();
        type(d.findViewById(R.id.drpdwn_city), "Springfield");
        d.findViewById(R.id.edittext_profile_address).requestFocus();
        assertEquals("City name not found in city list.", ShadowToast.getTextOfLatestToast());
        assertEquals("", textOf(d.findViewById(R.id.drpdwn_city)).trim());
        click(d.findViewById(R.id.btn_profile_address_save));
        assertAlert("Please select a city.");
        click(d.findViewById(R.id.btn_profile_address_cancel));

        // After all the cancels, the labels still hold the starting values.
        assertEquals("Alex Morgan\n5125550100\nalex.morgan@example.com\nVisa ****4242 (expires 04/2030)\n100 Main St\n",
                textOf(view(R.id.textview_profile_name)) + textOf(view(R.id.textview_profile_phone)) + textOf(view(R.id.textview_profile_email))
                + textOf(view(R.id.textview_profile_credit_card)) + textOf(view(R.id.textview_profile_billingAddress1)));
    }

    /** A city or state lookup that fails is reported, and closes the address dialog it belongs to. */
    @Test
    public void failedAddressLookupClosesTheAddressDialog() {
        startSignedIn();
        openProfile();
        AlertDialog d = edit(R.id.layout_profile_property_address, "Property Address");
        // Choosing a state sends the city lookup while the cloud is held.
        whileCloudSilent(() -> select((Spinner) d.findViewById(R.id.drpdwn_profile_state), "NY"));
        assertAlert(NETWORK_ERROR);
        // The failed lookup closes the address dialog as well as raising the alert.
        assertFalse(d.isShowing());
    }

    /** A profile save the cloud does not answer is reported, and the profile stays open to try again. */
    @Test
    public void profileSaveReportsAnUnreachableCloud() {
        startSignedIn();
        openProfile();
        whileCloudSilent(() -> click(view(R.id.profile_save)));
        // Searches every dialog shown so far for the network error, not only the newest one.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && NETWORK_ERROR.equals(messageOf((AlertDialog) d))));
        // The profile stays open, so the user can save again.
        assertTrue(contentFragment() instanceof UserProfileFragment);
    }

    /** Runs a step while the cloud holds its answers past a one-second read timeout, until an error shows. */
    private void whileCloudSilent(Runnable step) {
        // Both read timeouts drop to 1000 ms, so a request fails about a second after the cloud
        // stops answering.
        new Persistence().save("readTimeoutLocal", "1000", activity);
        new Persistence().save("readTimeoutRemote", "1000", activity);
        // The cloud object's lock is held for the step and until the newest dialog is titled
        // Error; the cloud answers again only after the block ends.
        synchronized (StandIn.cloud()) {
            step.run();
            waitFor(() -> "Error".equals(titleOf(latestDialog())));
        }
    }

    /** Cancel subscription: after the confirmation the cloud cancels it, and the screen closes. */
    @Test
    public void cancelSubscriptionAfterConfirming() {
        startSignedIn();
        openProfile();
        // The cancel item is passed to the fragment by its id, which opens the confirmation.
        contentFragment().onOptionsItemSelected(new RoboMenuItem(R.id.action_profile_cancel_subscription));
        click(dialog("Cancel Subscription").findViewById(R.id.btn_profile_cancel_subscription_confirm));
        waitFor(() -> contentFragment() instanceof SettingsFragment);
        assertEquals("Subscription successfully cancelled.", ShadowToast.getTextOfLatestToast());
        // The cloud's account no longer counts as paid.
        assertFalse(account().isPaid());
    }

    /**
     * With no subscription there is none to cancel, and the card dialog asks to accept the account's
     * rate (an account without a rate lock too).
     */
    @Test
    public void noSubscriptionOffersTheTermsInstead() {
        // These are set before sign-in, so the profile loads without a subscription or a rate
        // lock.
        account().subscriptionId = null;
        account().rateLock = null;
        startSignedIn();
        openProfile();
        contentFragment().onOptionsItemSelected(new RoboMenuItem(R.id.action_profile_cancel_subscription));
        assertAlert("You do not have a subscription active at this time.");

        AlertDialog d = edit(R.id.layout_profile_credit_card, "Credit card information");
        // Without a subscription, the promo-code layout and the terms checkbox show, with the rate
        // of $19.99 every 30 days.
        assertEquals(View.VISIBLE, d.findViewById(R.id.layoutPromoCode).getVisibility());
        assertEquals("I agree to have $19.99 automatically charged to my card every 30 days.\n", textOf(d.findViewById(R.id.checkbox_accept_terms)));
        // A save with the terms unticked is refused, and the dialog stays open.
        click(d.findViewById(R.id.btn_profile_paymentinfo_save));
        assertAlert("Please accept the terms before you continue.");
        assertTrue(d.isShowing());
    }
    /** A cloud that does not answer for the account: the profile closes with a toast, billing shows the error text. */
    @Test
    public void cloudFailuresAreShown() {
        startSignedIn();
        // With the account record gone, the profile and billing requests both fail.
        StandIn.cloud().accounts.remove(StandIn.device().accountId);
        openDrawerItem("Settings");
        waitFor(() -> contentFragment() instanceof SettingsFragment);
        // The profile closes on the failure with a toast and Settings comes back, so its list is
        // ready for the next row.
        clickRow((ListView) view(R.id.settings_list), "Account Profile");
        waitFor(() -> "Error retrieving profile.".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> contentFragment() instanceof SettingsFragment);

        clickRow((ListView) view(R.id.settings_list), "Billing History");
        // Billing shows its loading-error layout rather than the none-found text.
        waitFor(() -> contentFragment() instanceof BillingHistoryFragment && view(R.id.billing_history_err_loading).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.billing_history_none_found).getVisibility());
    }
}
