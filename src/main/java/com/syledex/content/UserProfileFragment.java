/*
 * Shows an account profile as tappable rows (name, billing name, phone, email, card, property
 * address, billing address) and lets each row be edited in a modal dialog. loadUserProfile starts
 * an AccountProfileRetrieveTask on resume or refresh, and processResults stores the returned
 * Account, fills the row labels and wires every row to its dialog. Each dialog validates its input
 * and writes only into that shared Account object and its row label, so nothing leaves the device
 * until the main Save button starts AccountSaveTask with the whole object and saveComplete reports
 * the outcome. The address dialogs also start ZipDbRetrieveTask lookups, and the public methods
 * popProfileAddress and updatePropertyAddressDropdowns take CityStateZipList results to build and
 * refill the state, city and zip widgets. Cancelling a subscription uses its own dialog,
 * AccountCancelTask and cancelMembershipComplete.
 */
package com.syledex.content;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syledex.R;
import com.syledex.adapters.GenericStringSpinnerAdapter;
import com.syledex.adapters.MonthSpinnerAdapter;
import com.syledex.objects.Account;
import com.syledex.objects.CityStateZipList;
import com.syledex.support.SyledexAlertDialog;
import com.syledex.tasks.AccountCancelTask;
import com.syledex.tasks.AccountProfileRetrieveTask;
import com.syledex.tasks.AccountSaveTask;
import com.syledex.tasks.ZipDbRetrieveTask;
import com.syledex.utilities.Utilities;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The anonymous listeners below read and write this fragment's fields directly, so state set in
 * one dialog, such as selectedCity, is visible to the others.
 */
public class UserProfileFragment extends Fragment {

    /**
     * Self reference set in onCreateView and handed to every task and used inside listeners; it is
     * null until onCreateView runs, so loadUserProfile and the dialogs depend on that order.
     */
    private UserProfileFragment fragment;
    /**
     * Layout inflated in onCreateView; processResults looks up the rows and the Save and Cancel
     * buttons in it, so results must not arrive before the view exists.
     */
    private View rootView = null;
    /**
     * Account being shown and edited; null until processResults stores a result. Every dialog's
     * save button writes into this object, and the main Save button sends it as a whole.
     */
    private Account user;

    /**
     * This field and the four below point at the widgets and adapters of the address dialog opened
     * most recently; popProfileAddress replaces them each time and updatePropertyAddressDropdowns
     * refills them.
     */
    private Spinner drpdwn_profile_state = null;
    private AutoCompleteTextView textview_profile_city = null;
    private Spinner drpdwn_profile_zip = null;
    private GenericStringSpinnerAdapter zipAdapter;
    private ArrayAdapter<String> cityAdapter = null;
    /**
     * City accepted from the city list, set by the city field's listeners and read by the address
     * Save button; null means the typed text matched no entry. As a field, its value outlives a
     * single dialog.
     */
    private String selectedCity;
    /**
     * Phone text just before the current edit, captured in beforeTextChanged and cleared after
     * each change, so onTextChanged can recognise a single backspace at the end.
     */
    private String previousPhoneValue = "";
    /**
     * False until the state spinner's listener has run once in the current dialog; that first call
     * is ignored and only later calls start a state lookup.
     */
    private boolean stateSelection = false;

    // ************************************************************************
    // Events
    // ************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The anonymous classes below use this reference instead of UserProfileFragment.this.
        this.fragment = this;
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();

        this.rootView = inflater.inflate(R.layout.user_profile, container, false);
        // Allows free rotation here; with setRetainInstance below, the fragment object and so user
        // and the dialog fields are kept across such configuration changes.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getActivity().setTitle("Account Profile");

        // Required for onCreateOptionsMenu to be called, which adds the refresh and
        // cancel-subscription items.
        setHasOptionsMenu(true);
        setRetainInstance(true);

        return this.rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.user, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Refresh starts the same profile retrieval that onResume starts.
        if(id == R.id.action_profile_refresh) {
            this.loadUserProfile();
            return true;
        } else if(id == R.id.action_profile_cancel_subscription) {
            // Before a profile has loaded there is no subscription ID to cancel, so the item is
            // consumed without any feedback.
            if(this.user == null) {
                return true;
            }
            // Both null and empty mean no active subscription, so only an informational alert is
            // shown and no dialog is built.
            if((this.user.getSubscriptionID() == null) || (this.user.getSubscriptionID().length() == 0)) {
                new Utilities().alert(getActivity(), "You do not have a subscription active at this time.");
            } else {

                LayoutInflater inflater = getActivity().getLayoutInflater();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View dialogView = inflater.inflate(R.layout.user_profile_cancel_subscription, null);
                builder.setTitle("Cancel Subscription");
                // Not cancelable, so back presses and outside taps do not close it; only its
                // Cancel button or code such as cancelMembershipComplete does.
                builder.setCancelable(false);
                builder.setView(dialogView);
                AlertDialog dialog = builder.create();

                // create the cancel button
                Button cancel = (Button)dialogView.findViewById(R.id.btn_profile_cancel_subscription_cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final Utilities utilities = new Utilities();

                // create the save button
                Button confirm = (Button)dialogView.findViewById(R.id.btn_profile_cancel_subscription_confirm);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The dialog is passed along with the subscription ID and the account ID
                        // from Utilities; cancelMembershipComplete takes an AlertDialog and
                        // dismisses it only when no error is reported, so a failed request leaves
                        // this dialog open.
                        new AccountCancelTask(fragment, dialog, user.getSubscriptionID(), utilities.getAccountID(fragment.getActivity())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });

                // show the dialog
                dialog.show();
            }
            // The item is consumed whether an alert or the confirmation dialog was shown.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a profile retrieval on every resume, including the first one after onCreateView;
        // fragment is already set then because onCreateView precedes onResume in the fragment
        // lifecycle.
        this.loadUserProfile();
    }

    // ************************************************************************
    // General helper methods
    // ************************************************************************

    private boolean hasCreditCardExpired(int ccExpireMonth, int ccExpireYear) {
        // Calendar.YEAR gives the full four-digit year, which matches the year spinner items built
        // in popProfilePaymentInfo.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12 to match the month spinner
        // values.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // A card stays valid through its expiry month: in month 6 of year Y, 6/Y is not expired,
        // 5/Y is, and any month of an earlier year is.
        return (ccExpireYear < currentYear) || ((ccExpireYear == currentYear) && (ccExpireMonth < currentMonth));
    }

    /**
     * Anything Double.parseDouble accepts counts as numeric, so "-1.5" returns true and "5a"
     * returns false; a null argument throws NullPointerException, which is not caught here.
     */
    private boolean isNumeric(String strNum) {
        try {
            @SuppressWarnings("UnusedAssignment") double d = Double.parseDouble(strNum);
        } catch(NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Checks in three stages: digits only, then prefix and length by card type, then the Luhn
     * checksum. ccType is a radio button ID, so any other ID, including -1 when nothing is
     * checked, gives false.
     */
    private boolean isValidCC(String ccNumber, int ccType) {
        // An empty string fails \d+, and so do spaces; the caller strips the grouping spaces
        // before calling.
        boolean isValid = ccNumber.matches("\\d+");

        if(isValid) {
            if(ccType == R.id.radioButton_profile_creditcard_type_visa) {
                // Visa: leading 4 and 13 to 16 digits in total.
                isValid = (ccNumber.startsWith("4") && ccNumber.length() >= 13 && ccNumber.length() <= 16);
            } else if(ccType == R.id.radioButton_profile_creditcard_type_mastercard) {
                // Mastercard: leading 51 to 55 and 16 to 19 digits in total.
                isValid = ((ccNumber.startsWith("51") || ccNumber.startsWith("52") || ccNumber.startsWith("53") || ccNumber.startsWith("54") || ccNumber.startsWith("55")) && ccNumber.length() >= 16 && ccNumber.length() <= 19);
            } else {
                isValid = false;
            }
        }

        // if it's valid, use the Luhn algorithm
        if(isValid) {
            // Luhn walks from the rightmost digit leftwards, doubling every second digit starting
            // with the second from the right. Example "59": 9 is added as is, 5 doubles to 10
            // which becomes 1, total 10, so the checksum passes.
            int position = ccNumber.length() - 1;
            int total = 0;
            boolean useEvenNumbers = false; // start with the right
            while(position >= 0) {
                int currentDigit = Integer.parseInt(ccNumber.substring(position, position + 1));
                if(useEvenNumbers) {
                    currentDigit = currentDigit * 2;
                    // For a doubled value from 10 to 18, (d % 10) + 1 equals the sum of its two
                    // digits, e.g. 14 becomes 5 and 18 becomes 9.
                    if(currentDigit > 9) currentDigit = (currentDigit % 10) + 1;
                }
                total = total + currentDigit;
                useEvenNumbers = !useEvenNumbers;
                position--;
            }
            // Valid only when the total is a multiple of 10.
            isValid = ((total % 10) == 0);
        }

        return isValid;
    }

    private boolean isValidEmail(String email) {
        Utilities utilities = new Utilities();
        // The email rules are those of Utilities.isValidEmailAddress; this fragment adds only the
        // trim and emptiness check in popProfileEmail.
        return utilities.isValidEmailAddress(email);
    }

    private boolean isValidPhone(String phone) {
        // Removes the formatting that popProfilePhone's watcher inserts, so "(555) 123-4567"
        // becomes "5551234567" and passes; eleven digits or any other characters fail.
        phone = phone.replace("(", "")
                .replace(")", "")
                .replace("-", "")
                .replace(" ", "")
                .trim();
        return isNumeric(phone) && (phone.length() == 10);
    }

    // ************************************************************************
    // Populate dialog boxes with user's saved data
    // ************************************************************************

    private void loadUserProfile() {
        // Both callers, the refresh item and onResume, run after onCreateView, so this.fragment is
        // set when the task is built.
        new AccountProfileRetrieveTask(this.fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void popProfileBillingAddress(TextView labelAddress1, TextView labelAddress2) {
        // Reset before a new address dialog is built, so that dialog's first state spinner
        // callback is ignored again.
        this.stateSelection = false;
        // Looks up with the saved billing state and city; the two row labels travel with the task,
        // and popProfileAddress takes a CityStateZipList together with the same pair of labels.
        new ZipDbRetrieveTask(this.fragment, this.user.getBillingState(), this.user.getBillingCity(), labelAddress1, labelAddress2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void popProfilePropertyAddress(TextView labelAddress1, TextView labelAddress2) {
        this.stateSelection = false;
        // Same as the billing variant, keyed by the saved property state and city.
        new ZipDbRetrieveTask(this.fragment, this.user.getPropertyState(), this.user.getPropertyCity(), labelAddress1, labelAddress2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the address dialog from a lookup result. addressType 2 means billing; any other value
     * saves into the property fields, though the preselection checks below test for 1 explicitly.
     * When exception is true nothing is shown.
     */
    public void popProfileAddress(CityStateZipList list, final TextView labelAddress1, final TextView labelAddress2, boolean exception, final int addressType) {

        if(!exception) {

            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.user_profile_address_dialog, null);
            final SyledexAlertDialog dialog;
            dialog = new SyledexAlertDialog(getActivity());
            dialog.setView(dialogView);
            dialog.setTitle((addressType == 2) ? "Billing Address" : "Property Address");
            dialog.setCancelable(false);

            // Street Address
            final EditText edittext_profile_address = (EditText)dialogView.findViewById(R.id.edittext_profile_address);
            // The street field is plain text and is prefilled from the saved value of the chosen
            // address type.
            edittext_profile_address.setText((addressType == 2) ? this.user.getBillingAddress() : this.user.getPropertyAddress());

            // State
            this.drpdwn_profile_state = (Spinner)dialogView.findViewById(R.id.drpdwn_profile_state);
            GenericStringSpinnerAdapter adapter;
            int index;
            // A new state adapter is built per dialog from the lookup result's states.
            adapter = new GenericStringSpinnerAdapter(list.getStates(),getActivity());
            this.drpdwn_profile_state.setAdapter(adapter);
            // Preselects the saved state with an exact, case-sensitive match against the adapter
            // items.
            if(((addressType == 2) && (this.user.getBillingState() != null)) || ((addressType == 1) && (this.user.getPropertyState() != null))) {
                index = -1;
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getItem(i).equals((addressType == 2) ? this.user.getBillingState() : this.user.getPropertyState())) {
                        index = i;
                        break;
                    }
                }
                // Passing false selects without animation.
                this.drpdwn_profile_state.setSelection(index,false);
            }
            this.drpdwn_profile_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                    // the first invocation only arms the listener
                    if(!stateSelection) {
                        // The first callback, such as the one the spinner makes for its initial
                        // selection, only sets the flag and starts no lookup.
                        stateSelection = true;
                    } else {

                        // query db using the selected state
                        String state = (String) UserProfileFragment.this.drpdwn_profile_state.getSelectedItem();
                        // Lookup by state with an empty city; updatePropertyAddressDropdowns
                        // treats any call type other than 'C' as a state change and refills both
                        // the city and the zip lists.
                        new ZipDbRetrieveTask(fragment, state, "", 'S', dialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) { }
            });

            // City
            this.textview_profile_city = (AutoCompleteTextView)dialogView.findViewById(R.id.drpdwn_city);
            // The city adapter is rebuilt per dialog and later emptied and refilled in place by
            // updatePropertyAddressDropdowns.
            this.cityAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, list.getCities());
            this.textview_profile_city.setAdapter(this.cityAdapter);

            this.textview_profile_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // get/save selected city
                    selectedCity = cityAdapter.getItem(position);

                    // get the currently select state
                    String state = (String)UserProfileFragment.this.drpdwn_profile_state.getSelectedItem();

                    // query the database using the city and state
                    new ZipDbRetrieveTask(fragment, state, selectedCity, 'C', dialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });

            this.textview_profile_city.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // if the user manually enters a city (like they would in a standard
                    // textbox), only accept it when it matches an entry of the city list.
                    try {
                        // Cleared first, so after any edit selectedCity holds a list entry only if
                        // the whole text matches it ignoring case and outer spaces; " springfield"
                        // matches "Springfield".
                        selectedCity = null;
                        for(int i = 0; i < UserProfileFragment.this.cityAdapter.getCount(); i++) {
                            if(s.toString().toLowerCase().trim().equals(UserProfileFragment.this.cityAdapter.getItem(i).toLowerCase().trim())) {
                                selectedCity = UserProfileFragment.this.cityAdapter.getItem(i);
                                break;
                            }
                        }
                    } catch(NullPointerException ev) {
                        // Reached for example when a list item is null; treated like no match.
                        selectedCity = null;
                    }
                }
                @Override
                public void afterTextChanged(Editable s) { }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            });

            this.textview_profile_city.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On leaving the field, text that matched no entry is cleared, with a toast if
                    // anything had been typed, and a 'C' lookup runs even when selectedCity is
                    // null.
                    if(!hasFocus) {
                        if(selectedCity == null) {
                            if(UserProfileFragment.this.textview_profile_city.getText().length() > 0) {
                                Toast.makeText(getActivity(), "City name not found in city list.", Toast.LENGTH_LONG).show();
                            }
                            UserProfileFragment.this.textview_profile_city.setText("");
                        }

                        // get the currently select state
                        String state = (String)UserProfileFragment.this.drpdwn_profile_state.getSelectedItem();

                        // query the database using the city and state
                        new ZipDbRetrieveTask(fragment, state, selectedCity, 'C', dialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });

            // Prefills the saved city only when it appears in the list; setText fires the
            // TextWatcher above, which sets selectedCity to the matching entry, so the dialog can
            // be saved without retyping the city.
            if(((addressType == 2) && (this.user.getBillingCity() != null)) || ((addressType == 1) && (this.user.getPropertyCity() != null))) {
                for(int i = 0; i < this.cityAdapter.getCount(); i++) {
                    if(this.cityAdapter.getItem(i).equals((addressType == 2) ? this.user.getBillingCity() : this.user.getPropertyCity())) {
                        this.textview_profile_city.setText((addressType == 2) ? this.user.getBillingCity() : this.user.getPropertyCity());
                        break;
                    }
                }
            }

            // Zip
            this.drpdwn_profile_zip = (Spinner)dialogView.findViewById(R.id.drpdwn_profile_zip);
            // The zip adapter is kept in a field because updatePropertyAddressDropdowns swaps its
            // data source after each lookup.
            this.zipAdapter = new GenericStringSpinnerAdapter(list.getZipCodes(), getActivity());
            this.drpdwn_profile_zip.setAdapter(this.zipAdapter);
            if(((addressType == 2) && (this.user.getBillingZip() != null)) || ((addressType == 1) && (this.user.getPropertyZip() != null))) {
                index = -1;
                for(int i = 0; i < zipAdapter.getCount(); i++) {
                    if(zipAdapter.getItem(i).equals((addressType == 2) ? this.user.getBillingZip() : this.user.getPropertyZip())) {
                        index = i;
                        break;
                    }
                }
                // Preselects the saved zip with an exact string match.
                this.drpdwn_profile_zip.setSelection(index);
            }

            Button cancel;
            Button save;

            // create the cancel button
            cancel = (Button)dialogView.findViewById(R.id.btn_profile_address_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes without writing anything; user changes only in the Save handler.
                    dialog.dismiss();
                }
            });

            // create the save button
            save = (Button)dialogView.findViewById(R.id.btn_profile_address_save);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks street, then city, then zip; the first failure shows one alert and
                    // leaves user unchanged and the dialog open.
                    boolean error = false;
                    Utilities utilities = new Utilities();

                    if(edittext_profile_address.getText().toString().trim().equals("")) {
                        error = true;
                        utilities.alert(getActivity(),"Please enter the street address.");
                    } else if((selectedCity == null) || (selectedCity.trim().length() == 0)) {
                        error = true;
                        utilities.alert(getActivity(),"Please select a city.");
                    } else if(drpdwn_profile_zip.getSelectedItem().toString().trim().length() == 0) {
                        error = true;
                        utilities.alert(getActivity(),"Please select a zip code.");
                    }

                    if(!error) {

                        if(addressType == 2) {
                            user.setBillingAddress(edittext_profile_address.getText().toString().trim());
                            // State and zip are taken from the spinners at save time, trimmed; the
                            // city is the list entry held in selectedCity.
                            user.setBillingState(drpdwn_profile_state.getSelectedItem().toString().trim());
                            user.setBillingCity(selectedCity);
                            user.setBillingZip(drpdwn_profile_zip.getSelectedItem().toString().trim());
                        } else {
                            user.setPropertyAddress(edittext_profile_address.getText().toString().trim());
                            user.setPropertyState(drpdwn_profile_state.getSelectedItem().toString().trim());
                            user.setPropertyCity(selectedCity);
                            user.setPropertyZip(drpdwn_profile_zip.getSelectedItem().toString().trim());
                        }
                        // Row labels use the same "City, State  Zip" layout, with two spaces
                        // before the zip, that processResults builds.
                        labelAddress1.setText((addressType == 2) ? user.getBillingAddress() : user.getPropertyAddress());
                        labelAddress2.setText((addressType == 2) ? user.getBillingCity() + ", " + user.getBillingState() + "  " + user.getBillingZip() : user.getPropertyCity() + ", " + user.getPropertyState() + "  " + user.getPropertyZip());
                        dialog.dismiss();
                    }
                }
            });
            // Shown only after every listener is attached and the prefill above has run.
            dialog.show();
        }
    }

    /**
     * Edits the email in a dialog; an empty value and one rejected by isValidEmail each give their
     * own alert, and only a trimmed valid value is stored and shown.
     */
    private void popProfileEmail(final TextView labelEmail) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = inflater.inflate(R.layout.user_profile_email_dialog, null);
        builder.setTitle("Email");
        builder.setCancelable(false);
        builder.setView(dialogView);
        // The Save and Cancel buttons inside the layout are the only ways to close it because it
        // is not cancelable.
        final AlertDialog dialog = builder.create();

        // email
        final EditText edittext_profile_email = (EditText)dialogView.findViewById(R.id.edittext_profile_email);
        edittext_profile_email.setText(this.user.getEmail());

        // create the cancel button
        Button cancel = (Button)dialogView.findViewById(R.id.btn_profile_email_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // create the save button
        Button save = (Button)dialogView.findViewById(R.id.btn_profile_email_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities utilities = new Utilities();

                // Emptiness is checked first so the user sees a specific message before the format
                // check.
                if(edittext_profile_email.getText().toString().trim().length() == 0) {
                    utilities.alert(getActivity(),"Please enter an email address.");
                } else if(!isValidEmail(edittext_profile_email.getText().toString().trim())) {
                    utilities.alert(getActivity(),"Invalid email address entered.");
                } else {
                    // Stored in user only; the server sees it after the main Save button runs
                    // AccountSaveTask.
                    user.setEmail(edittext_profile_email.getText().toString().trim());
                    labelEmail.setText(edittext_profile_email.getText().toString().trim());
                    dialog.dismiss();
                }
            }
        });

        // show the dialog
        dialog.show();
    }

    /**
     * Edits the name on the card; same flow as popProfileName but reads and writes the billing
     * first and last names.
     */
    private void popProfileBillingName(final TextView labelName) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = inflater.inflate(R.layout.user_profile_billing_name_dialog, null);
        builder.setTitle("Name on credit card");
        builder.setCancelable(false);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        // firstname
        final EditText edittext_profile_firstname = (EditText)dialogView.findViewById(R.id.edittext_profile_firstname);
        edittext_profile_firstname.setText(this.user.getBillingFirstName());

        // lastname
        final EditText edittext_profile_lastname = (EditText)dialogView.findViewById(R.id.edittext_profile_lastname);
        edittext_profile_lastname.setText(this.user.getBillingLastName());

        // create the cancel button
        Button cancel = (Button)dialogView.findViewById(R.id.btn_profile_name_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // create the save button
        Button save = (Button)dialogView.findViewById(R.id.btn_profile_name_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities utilities = new Utilities();

                // Both names are required after trimming; the first name is checked first.
                if(edittext_profile_firstname.getText().toString().trim().length() == 0) {
                    utilities.alert(getActivity(),"Please enter a first name.");
                } else if(edittext_profile_lastname.getText().toString().trim().length() == 0) {
                    utilities.alert(getActivity(),"Please enter a last name.");
                } else {
                    user.setBillingFirstName(edittext_profile_firstname.getText().toString().trim());
                    user.setBillingLastName(edittext_profile_lastname.getText().toString().trim());
                    // The row label joins the trimmed first and last names with one space.
                    labelName.setText(edittext_profile_firstname.getText().toString().trim() + " " + edittext_profile_lastname.getText().toString().trim());
                    dialog.dismiss();
                }
            }
        });

        // show the dialog
        dialog.show();
    }

    /**
     * Edits the account holder's name; both parts are required and are stored trimmed.
     */
    private void popProfileName(final TextView labelName) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = inflater.inflate(R.layout.user_profile_name_dialog, null);
        builder.setTitle("Name");
        builder.setCancelable(false);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        // firstname
        final EditText edittext_profile_firstname = (EditText)dialogView.findViewById(R.id.edittext_profile_firstname);
        edittext_profile_firstname.setText(this.user.getFirstName());

        // lastname
        final EditText edittext_profile_lastname = (EditText)dialogView.findViewById(R.id.edittext_profile_lastname);
        edittext_profile_lastname.setText(this.user.getLastName());

        // create the cancel button
        Button cancel = (Button)dialogView.findViewById(R.id.btn_profile_name_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // create the save button
        Button save = (Button)dialogView.findViewById(R.id.btn_profile_name_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities utilities = new Utilities();

                if(edittext_profile_firstname.getText().toString().trim().length() == 0) {
                    utilities.alert(getActivity(),"Please enter a first name.");
                } else if(edittext_profile_lastname.getText().toString().trim().length() == 0) {
                    utilities.alert(getActivity(),"Please enter a last name.");
                } else {
                    // Written to user only when both checks pass, so a failed check leaves the
                    // previous names intact.
                    user.setFirstName(edittext_profile_firstname.getText().toString().trim());
                    user.setLastName(edittext_profile_lastname.getText().toString().trim());
                    labelName.setText(edittext_profile_firstname.getText().toString().trim() + " " + edittext_profile_lastname.getText().toString().trim());
                    dialog.dismiss();
                }
            }
        });

        // show the dialog
        dialog.show();
    }

    /**
     * Builds the card dialog. The saved number and CCV appear only as masks; Save validates the
     * input, writes type, expiry, promo code and subscription confirmation, and replaces the
     * stored number or CCV only when the user typed a new one.
     */
    private void popProfilePaymentInfo(final TextView labelCreditCard) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = inflater.inflate(R.layout.user_profile_paymentinfo_dialog, null);
        builder.setTitle("Credit card information");
        builder.setCancelable(false);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        String ccLast4;

        // last four digits of the card entered last by the user, else of the saved card,
        // else empty
        if((this.user.getNewCreditCardNumber() != null) && (this.user.getNewCreditCardNumber().length() >= 13)) {
            ccLast4 = this.user.getNewCreditCardNumber().substring(this.user.getNewCreditCardNumber().length() - 4);
        } else if((this.user.getCreditCardLast4() != null) && (this.user.getCreditCardLast4().length() == 4)) {
            ccLast4 = this.user.getCreditCardLast4();
        } else ccLast4 = "";

        // credit card
        final TextView edittext_profile_creditcard = (TextView)dialogView.findViewById(R.id.edittext_profile_creditcard);
        // Shows e.g. "****4321" when four digits are known, otherwise an empty field.
        edittext_profile_creditcard.setText((ccLast4 != null) && (ccLast4.length() == 4) ? "****" + ccLast4 : "");
        edittext_profile_creditcard.clearFocus();
        edittext_profile_creditcard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    // Only a mask built from the saved last four is cleared on focus, so the user
                    // can type a fresh number; leaving the field empty restores that mask.
                    if(edittext_profile_creditcard.getText().toString().equals("****" + user.getCreditCardLast4())) {
                        edittext_profile_creditcard.setText("");
                    }
                } else {
                    if((edittext_profile_creditcard.getText().toString().equals("")) && (user.getCreditCardLast4() != null) && (user.getCreditCardLast4().length() == 4)) {
                        edittext_profile_creditcard.setText("****" + user.getCreditCardLast4());
                    }
                }
            }
        });

        // Groups card digits in blocks of four as the user types. Changing s inside
        // afterTextChanged calls the watcher again; after an insert the length is no longer a
        // multiple of 5, so that second pass changes nothing.
        edittext_profile_creditcard.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                    // A length that is a multiple of 5 puts the last character where a space
                    // belongs; a trailing space there is removed, so backspacing "1234 5" to "1234
                    // " leaves "1234".
                    if (s.length() > 0 && (s.length() % 5) == 0) {
                        final char c = s.charAt(s.length() - 1);
                        if (' ' == c) {
                            s.delete(s.length() - 1, s.length());
                        }
                    }
                    if (s.length() > 0 && (s.length() % 5) == 0) {
                        char c = s.charAt(s.length() - 1);
                        // Typing the fifth digit of "12345" inserts a space before it, giving
                        // "1234 5". The split check allows up to five groups, so after "1234 5678
                        // 9012 3456 7" later digits get no more spaces.
                        if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(' ')).length <= 4) {
                            s.insert(s.length() - 1, String.valueOf(' '));
                        }
                    }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // spinner for the expiration month (MM)
        Spinner drpdwn_profile_creditcard_month = (Spinner)dialogView.findViewById(R.id.drpdwn_profile_creditcard_month);
        // The month adapter's items are parsed as integers, so they must be numeric strings.
        MonthSpinnerAdapter adapter = new MonthSpinnerAdapter(getActivity());
        drpdwn_profile_creditcard_month.setAdapter(adapter);
        // A saved expiry of length 6 or 7 is read as "M/YYYY" or "MM/YYYY"; the month part is
        // compared as an integer, so "3" and "03" both match item 3.
        if((this.user.getCreditCardExpireDate() != null) && ((this.user.getCreditCardExpireDate().length() == 6) || (this.user.getCreditCardExpireDate().length() == 7))) {
            int index = -1;
            for (int i = 0; i < adapter.getCount(); i++) {
                if (Integer.parseInt(adapter.getItem(i)) == Integer.parseInt(this.user.getCreditCardExpireDate().split("/")[0])) {
                    index = i;
                    break;
                }
            }
            drpdwn_profile_creditcard_month.setSelection(index,false);
        }

        // spinner for the credit card expiration year (YYYY). The list starts 5 years before the current
        // year and holds 15 years.
        Spinner drpdwn_profile_creditcard_year = (Spinner)dialogView.findViewById(R.id.drpdwn_profile_creditcard_year);
        ArrayList<String> dataSource = new ArrayList<>();
        // With current year Y the items run from Y-5 to Y+9, 15 entries; past years stay
        // selectable and hasCreditCardExpired rejects them on save.
        int startYear = Calendar.getInstance().get(Calendar.YEAR) - 5;   // 5 years before current year
        int endYear = startYear + 15;       // exclusive
        for(int i = 0; i < (endYear - startYear); i++) {
            dataSource.add(Integer.toString(startYear + i));
        }
        GenericStringSpinnerAdapter adapter1;
        adapter1 = new GenericStringSpinnerAdapter(dataSource,getActivity());
        drpdwn_profile_creditcard_year.setAdapter(adapter1);
        if((this.user.getCreditCardExpireDate() != null) && ((this.user.getCreditCardExpireDate().length() == 6) || (this.user.getCreditCardExpireDate().length() == 7))) {
            int index = -1;
            for (int i = 0; i < adapter1.getCount(); i++) {
                // The part after the slash is matched against the year items as an integer.
                if (Integer.parseInt(adapter1.getItem(i)) == Integer.parseInt(this.user.getCreditCardExpireDate().split("/")[1])) {
                    index = i;
                    break;
                }
            }
            drpdwn_profile_creditcard_year.setSelection(index,false);
        }

        // credit card type
        final RadioGroup radioGroup_profile_creditcard_type = (RadioGroup)dialogView.findViewById(R.id.radioGroup_profile_creditcard_type);
        if((this.user.getCreditCardType() != null) && (this.user.getCreditCardType().length() == 1)) {
            // Type code "M" checks Mastercard; any other one-character code checks Visa.
            radioGroup_profile_creditcard_type.check((this.user.getCreditCardType().equals("M")) ? R.id.radioButton_profile_creditcard_type_mastercard : R.id.radioButton_profile_creditcard_type_visa);
        }

        // ccv
        final TextView edittext_profile_ccv = (TextView)dialogView.findViewById(R.id.edittext_profile_ccv);
        // A saved CCV of three characters is shown only as "***".
        if((this.user.getCCV() != null) && (this.user.getCCV().length() == 3)) {
            edittext_profile_ccv.setText("***");
        }
        edittext_profile_ccv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same mask handling as the card field: focus clears "***", and leaving the field
                // empty restores it while a saved three-character CCV exists.
                if(hasFocus) {
                    if(edittext_profile_ccv.getText().toString().equals("***")) {
                        edittext_profile_ccv.setText("");
                    }
                } else {
                    if((edittext_profile_ccv.getText().toString().equals("")) & (user.getCCV() != null) && (user.getCCV().length() == 3)) {
                        edittext_profile_ccv.setText("***");
                    }
                }
            }
        });

        final LinearLayout layoutPromoCode = (LinearLayout)dialogView.findViewById(R.id.layoutPromoCode);
        // The promo code and terms section is visible only when there is no subscription ID; the
        // Save handler uses this visibility as its new-subscription flag.
        layoutPromoCode.setVisibility(((this.user.getSubscriptionID() == null) || (this.user.getSubscriptionID().length() == 0)) ? View.VISIBLE : View.GONE);

        // promo code
        final EditText edittext_profile_promo = (EditText)dialogView.findViewById(R.id.edittext_profile_promo);
        edittext_profile_promo.setText((this.user.getPromoCode() != null) ? this.user.getPromoCode() : "");

        // terms
        final CheckBox checkbox_accept_terms = (CheckBox)dialogView.findViewById(R.id.checkbox_accept_terms);
        // The rate is formatted with the device's default currency format.
        checkbox_accept_terms.setText("I agree to have " + NumberFormat.getCurrencyInstance().format(this.user.getCurrentRate()) + " automatically charged to my card every 30 days.");
        // Restores a confirmation given in an earlier, unsaved pass through this dialog.
        checkbox_accept_terms.setChecked(this.user.getConfirmNewSubscription());

        // create the cancel button
        Button cancel = (Button)dialogView.findViewById(R.id.btn_profile_paymentinfo_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without writing; user changes only in the Save handler below.
                dialog.dismiss();
            }
        });

        // create the save button
        Button save = (Button)dialogView.findViewById(R.id.btn_profile_paymentinfo_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities utilities = new Utilities();

                // Checks in order: terms (new subscriptions only), card type, number present,
                // number valid, expiry, CCV present, CCV length 3. The first failure alerts and
                // keeps the dialog open.
                if((layoutPromoCode.getVisibility() == View.VISIBLE) && (!checkbox_accept_terms.isChecked())) {
                    utilities.alert(getActivity(),"Please accept the terms before you continue.");
                } else if(radioGroup_profile_creditcard_type.getCheckedRadioButtonId() == -1) {
                    utilities.alert(getActivity(),"Please select a credit card type.");
                } else if(edittext_profile_creditcard.getText().toString().trim().length() == 0) {
                    utilities.alert(getActivity(),"Please enter your credit card number.");
                } else if(edittext_profile_creditcard.getText().toString().trim().startsWith("****") || isValidCC(edittext_profile_creditcard.getText().toString().replace(" ","").trim(), radioGroup_profile_creditcard_type.getCheckedRadioButtonId())) {
                    // The spinners hold numeric strings, parsed here for the expiry check.
                    if(hasCreditCardExpired(Integer.parseInt((String) drpdwn_profile_creditcard_month.getSelectedItem()), Integer.parseInt((String) drpdwn_profile_creditcard_year.getSelectedItem()))) {
                        utilities.alert(getActivity(),"The credit card date that you entered has expired.");
                    } else if(edittext_profile_ccv.getText().toString().trim().length() == 0) {
                        utilities.alert(getActivity(),"Please enter your CCV number.");
                    } else if(edittext_profile_ccv.getText().toString().trim().length() != 3) {
                        utilities.alert(getActivity(),"Invalid CCV entered.");
                    } else {
                        // Stored as "M" for Mastercard and "V" for anything else, matching the
                        // codes read back in this dialog.
                        user.setCreditCardType((radioGroup_profile_creditcard_type.getCheckedRadioButtonId() == R.id.radioButton_profile_creditcard_type_mastercard) ? "M" : "V");
                        // Stored as month item, slash, year item, e.g. "3/YYYY" when the month
                        // item is "3".
                        user.setCreditCardExpireDate(drpdwn_profile_creditcard_month.getSelectedItem().toString() + "/" + drpdwn_profile_creditcard_year.getSelectedItem().toString());
                        // With an active subscription the section is hidden, so the promo code is
                        // cleared and no new subscription is confirmed.
                        user.setPromoCode((layoutPromoCode.getVisibility() == View.VISIBLE) ? edittext_profile_promo.getText().toString().trim() : "");
                        user.setConfirmingNewSubscription((layoutPromoCode.getVisibility() == View.VISIBLE) && (checkbox_accept_terms.isChecked()));

                        // save the new credit card number only if it wasn't the server-obscured one
                        if(!edittext_profile_creditcard.getText().toString().startsWith("****")) {
                            // Stored without the grouping spaces, so later code sees digits only.
                            user.setNewCreditCardNumber(edittext_profile_creditcard.getText().toString().replace(" ", "").trim());
                        }

                        // save the CCV only if it wasn't the server-obscured one
                        if(!edittext_profile_ccv.getText().toString().equals("***")) {
                            // A "***" mask is not stored, so the saved CCV remains in user.
                            user.setCCV(edittext_profile_ccv.getText().toString());
                        }

                        String lastFour;
                        // Prefers the newly entered number's last four, then the server's last
                        // four.
                        if(user.getNewCreditCardNumber() != null) {
                            lastFour = user.getNewCreditCardNumber().substring(user.getNewCreditCardNumber().length() - 4);
                        } else if(user.getCreditCardLast4() != null) {
                            lastFour = user.getCreditCardLast4();
                        } else lastFour = "";

                        // E.g. type "M", last four "4321" and a six-character expiry "3/YYYY" give
                        // "Mastercard ****4321 (expires 03/YYYY)"; the "0" pads one-digit months.
                        // No last four leaves the label empty.
                        labelCreditCard.setText((lastFour.length() > 0) ? ((user.getCreditCardType().equals("M")) ? "Mastercard" : "Visa") + " ****" + lastFour + " (expires " + ((user.getCreditCardExpireDate().length() == 6) ? "0" : "") + user.getCreditCardExpireDate() + ")" : "");
                        dialog.dismiss();
                    }
                } else {
                    utilities.alert(getActivity(),"The credit card number you entered was not valid.");
                }
            }
        });

        // show the dialog
        dialog.show();
    }

    /**
     * Edits the phone number with live "(AAA) BBB-CCCC" formatting and requires exactly ten digits
     * on save.
     */
    private void popProfilePhone(final TextView labelPhone) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = inflater.inflate(R.layout.user_profile_phone_dialog, null);
        builder.setTitle("Phone");
        builder.setCancelable(false);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        // phone
        final EditText edittext_profile_phone = (EditText)dialogView.findViewById(R.id.edittext_profile_phone);
        edittext_profile_phone.setText(this.user.getPhone());

        edittext_profile_phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captured before each change so onTextChanged can compare the old and new text.
                previousPhoneValue = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // True only when the new text equals the old text minus its last character, i.e. a
                // single backspace at the end.
                boolean isDeleting = ((previousPhoneValue.length() > 0) && (previousPhoneValue.length() == s.toString().length() + 1)) && (previousPhoneValue.substring(0,previousPhoneValue.length() - 1).equals(s.toString()));

                // Extract digits from new text entry
                String currentEntry = edittext_profile_phone.getText().toString();
                String digits = "";
                for (int x = 0; x < currentEntry.length(); x++) {
                    // Collects digits one character at a time, dropping brackets, spaces and
                    // hyphens.
                    if (isNumeric(currentEntry.substring(x,x+1))) {
                        digits += currentEntry.substring(x,x+1);
                    }
                }

                // If the phone number begins with 1, remove it
                if(digits.startsWith("1")) {
                    digits = digits.substring(1,digits.length());
                }

                // Anything past ten digits is dropped.
                if(digits.length() > 10) {
                    digits = digits.substring(0,10);
                }

                // If the user is deleting characters, remove the last digit if we just removed the format
                if(isDeleting && (digits.length() > 0)) {
                    // Backspacing over formatting also removes the digit before it: deleting the
                    // hyphen of "(555) 123-" leaves "(555) 123", whose digits "555123" lose the
                    // last to give "(555) 12".
                    if(previousPhoneValue.endsWith("-") || previousPhoneValue.endsWith(")") || previousPhoneValue.endsWith(" ")) {
                        digits = digits.substring(0, digits.length() - 1);
                    }
                }

                // Check if we need to format portions of the digits yet
                if (digits.length() >= 3) {
                    // Traced: "555" gives "(555) ", "5551" gives "(555) 1", "5551234" gives "(555)
                    // 123-4", and ten digits give "(555) 123-4567"; fewer than three digits stay
                    // unformatted.
                    String area = "(" + digits.substring(0, 3) + ") ";
                    String main = digits.substring(3, digits.length());

                    if (main.length() >= 3) {
                        main = main.substring(0, 3) + "-";
                        digits = area + main + digits.substring(6, digits.length());
                    } else digits = area + main;
                }

                // If the digits did not change, do not reset the text and force the cursor position
                if(!digits.equals(edittext_profile_phone.getText().toString())) {
                    // setText fires this watcher again; the second pass produces the same text, so
                    // the equality check ends the loop. The cursor is then moved to the end.
                    edittext_profile_phone.setText(digits);
                    edittext_profile_phone.setSelection(edittext_profile_phone.getText().length());
                }

                // Cleared so a later edit is not compared against this one.
                previousPhoneValue = "";
            }

            @Override
            public void afterTextChanged(Editable s) {
                previousPhoneValue = "";
            }
        });

        // create the cancel button
        Button cancel = (Button)dialogView.findViewById(R.id.btn_profile_phone_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // create the save button
        Button save = (Button)dialogView.findViewById(R.id.btn_profile_phone_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities utilities = new Utilities();

                // Empty input and input that isValidPhone rejects each get their own alert; only a
                // valid number is stored.
                if(edittext_profile_phone.getText().toString().trim().length() == 0) {
                    utilities.alert(getActivity(),"Please enter a phone number.");
                } else if(!isValidPhone(edittext_profile_phone.getText().toString().trim())) {
                    utilities.alert(getActivity(),"Invalid phone number entered.");
                } else {
                    user.setPhone(edittext_profile_phone.getText().toString().trim());
                    labelPhone.setText(edittext_profile_phone.getText().toString().trim());
                    dialog.dismiss();
                }
            }
        });

        // show the dialog
        dialog.show();
    }

    // ************************************************************************
    // External data source to fragment communication
    // ************************************************************************

    public void processResults(final Account user, boolean error) {

        // Stored before the check so later clicks see the latest result, including null.
        this.user = user;

        // show error if necessary
        if((this.user == null) || error) {
            // On failure the fragment leaves the screen right away and returns before any view is
            // touched.
            Toast.makeText(getActivity(), "Error retrieving profile.", Toast.LENGTH_LONG).show();
            getActivity().getSupportFragmentManager().popBackStackImmediate();
            return;
        }

        // save
        Button save = (Button)this.rootView.findViewById(R.id.profile_save);
        // Sends the user object with every dialog edit made so far; fragment.user is read at click
        // time, not captured here.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fragment.user != null) {
                    new AccountSaveTask(fragment, fragment.user).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        // cancel
        Button cancel = (Button)this.rootView.findViewById(R.id.profile_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without sending; edits exist only in the user object.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        // populate user's name
        final TextView textview_profile_name = (TextView)this.rootView.findViewById(R.id.textview_profile_name);
        // Each row below follows one pattern: fill the label from user, then open its dialog on
        // tap only while a user is loaded.
        textview_profile_name.setText(this.user.getFirstName() + " " + this.user.getLastName());
        LinearLayout layout_profile_name = (LinearLayout)this.rootView.findViewById(R.id.layout_profile_name);
        layout_profile_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fragment.user != null) {
                    popProfileName(textview_profile_name);
                }
            }
        });

        // populate user's credit card billing name
        final TextView textview_profile_billing_name = (TextView)this.rootView.findViewById(R.id.textview_profile_billing_name);
        textview_profile_billing_name.setText(this.user.getBillingFirstName() + " " + this.user.getBillingLastName());
        LinearLayout layout_profile_billing_name = (LinearLayout)this.rootView.findViewById(R.id.layout_profile_billing_name);
        layout_profile_billing_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fragment.user != null) {
                    popProfileBillingName(textview_profile_billing_name);
                }
            }
        });

        // populate user's phone number
        final TextView textview_profile_phone = (TextView)this.rootView.findViewById(R.id.textview_profile_phone);
        textview_profile_phone.setText(this.user.getPhone());
        LinearLayout layout_profile_phone = (LinearLayout)this.rootView.findViewById(R.id.layout_profile_phone);
        layout_profile_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fragment.user != null) {
                    popProfilePhone(textview_profile_phone);
                }
            }
        });

        // populate user's email
        final TextView textview_profile_email = (TextView)this.rootView.findViewById(R.id.textview_profile_email);
        textview_profile_email.setText(this.user.getEmail());
        LinearLayout layout_profile_email = (LinearLayout)this.rootView.findViewById(R.id.layout_profile_email);
        layout_profile_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fragment.user != null) {
                    popProfileEmail(textview_profile_email);
                }
            }
        });

        // populate user's credit card
        final TextView textview_profile_credit_card = (TextView)this.rootView.findViewById(R.id.textview_profile_credit_card);
        // Same label format as popProfilePaymentInfo builds after a save; empty when no last four
        // is known.
        textview_profile_credit_card.setText(((this.user.getCreditCardLast4() != null) && (this.user.getCreditCardLast4().length() > 0)) ? ((this.user.getCreditCardType().equals("M")) ? "Mastercard" : "Visa") + " ****" + this.user.getCreditCardLast4() + " (expires " + ((this.user.getCreditCardExpireDate().length() == 6) ? "0" : "") + this.user.getCreditCardExpireDate() + ")" : "");
        LinearLayout layout_profile_credit_card = (LinearLayout)this.rootView.findViewById(R.id.layout_profile_credit_card);
        layout_profile_credit_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fragment.user != null) {
                    popProfilePaymentInfo(textview_profile_credit_card);
                }
            }
        });

        // populate user's property address
        final TextView textview_profile_propertyAddress1 = (TextView)this.rootView.findViewById(R.id.textview_profile_propertyAddress1);
        textview_profile_propertyAddress1.setText(this.user.getPropertyAddress());
        final TextView textview_profile_propertyAddress2 = (TextView)this.rootView.findViewById(R.id.textview_profile_propertyAddress2);
        // "City, State  Zip" with two spaces before the zip, the format the address dialog's Save
        // also writes.
        textview_profile_propertyAddress2.setText(this.user.getPropertyCity() + ", " + this.user.getPropertyState() + "  " + this.user.getPropertyZip());
        LinearLayout layout_profile_property_address = (LinearLayout)this.rootView.findViewById(R.id.layout_profile_property_address);
        layout_profile_property_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fragment.user != null) {
                    // Opening starts a lookup for the saved property state and city before any
                    // dialog appears.
                    popProfilePropertyAddress(textview_profile_propertyAddress1, textview_profile_propertyAddress2);
                }
            }
        });

        // populate user's billing address
        final TextView textview_profile_billingAddress1 = (TextView)this.rootView.findViewById(R.id.textview_profile_billingAddress1);
        textview_profile_billingAddress1.setText(this.user.getBillingAddress());
        final TextView textview_profile_billingAddress2 = (TextView)this.rootView.findViewById(R.id.textview_profile_billingAddress2);
        textview_profile_billingAddress2.setText(this.user.getBillingCity() + ", " + this.user.getBillingState() + "  " + this.user.getBillingZip());
        LinearLayout layout_profile_billing_address = (LinearLayout)this.rootView.findViewById(R.id.layout_profile_billing_address);
        layout_profile_billing_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fragment.user != null) {
                    // Opening starts a lookup for the saved billing state and city before any
                    // dialog appears.
                    popProfileBillingAddress(textview_profile_billingAddress1, textview_profile_billingAddress2);
                }
            }
        });
    }

    /**
     * Success needs both no error and a result of exactly "ok"; otherwise the result text follows
     * "Error: " in an alert and the screen stays open with the edits intact for another try.
     */
    public void saveComplete(boolean error, String res) {
        if((error) || !res.equals("ok")) {
            new Utilities().alert(getActivity(), "Error: " + res);
            return;
        }
        // On success the fragment closes, and any later visit starts a fresh retrieval in
        // onResume.
        Toast.makeText(getActivity(), "User profile successfully updated.", Toast.LENGTH_LONG).show();
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * Only a success dismisses the confirmation dialog and leaves the screen; on error this method
     * changes nothing.
     */
    public void cancelMembershipComplete(boolean error, AlertDialog dialog) {
        if(!error) {
            dialog.dismiss();
            Toast.makeText(getActivity(), "Subscription successfully cancelled.", Toast.LENGTH_LONG).show();
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Refills the widgets of the address dialog held in the fields. An error closes that dialog,
     * discarding its unsaved edits.
     */
    public void updatePropertyAddressDropdowns(CityStateZipList dataSource, AlertDialog dialog, boolean error, char callType) {
        if(error) {
            dialog.dismiss();
            return;
        }

        // 'C' follows a city choice, so only the zip list changes; any other type refills the
        // cities as well.
        if(callType == 'C') {

            // update the zip dropdown
            UserProfileFragment.this.drpdwn_profile_zip.setSelection(0, false);
            this.zipAdapter.setDataSource(dataSource.getZipCodes());
            this.zipAdapter.notifyDataSetChanged();
            // The selection is set to the first row before and after the data source swap, so the
            // spinner shows the first zip of the new list.
            UserProfileFragment.this.drpdwn_profile_zip.setSelection(0, false);

        } else {

            // update the city dropdown
            this.cityAdapter.clear();
            this.cityAdapter.addAll(dataSource.getCities());
            this.cityAdapter.notifyDataSetChanged();
            // Clearing the text fires the city TextWatcher, which sets selectedCity to null unless
            // an entry matches empty text, so a city in the new state must be chosen before
            // saving.
            this.textview_profile_city.setText("");

            // repopulate the zip code dropdown
            UserProfileFragment.this.drpdwn_profile_zip.setSelection(0, false);
            this.zipAdapter.setDataSource(dataSource.getZipCodes());
            this.zipAdapter.notifyDataSetChanged();
            // Same zip refill as the 'C' branch, after the city list has been replaced.
            UserProfileFragment.this.drpdwn_profile_zip.setSelection(0, false);
        }
    }

}
