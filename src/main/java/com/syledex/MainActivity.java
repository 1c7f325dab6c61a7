/*
 * Runs the app's main screen: it picks a two-pane list/detail layout or a single-pane navigation
 * drawer layout, and shows the chosen section's fragment. It also polls the alarm state in the
 * background and shows a PIN keypad dialog while a siren is sounding. When a network check is
 * needed it shows dialogs to set up the network, to enter an access key or to warn about firmware.
 * The lifecycle callbacks hold it together: onCreate prepares the window and clears saved
 * emulation values, onResume checks the network settings and restarts the two-second alarm timer,
 * and onPause and onDestroy stop that timer. initActivity builds the layout and starts the
 * one-time background checks. The static alarmDialog and pin fields are shared by the polling
 * code, the keypad listeners and the dialog buttons.
 */
package com.syledex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.syledex.content.CameraFragment;
import com.syledex.content.CustomerLookupFragment;
import com.syledex.content.FirmwareUpdateFragment;
import com.syledex.content.NotificationFragment;
import com.syledex.content.SectionItems;
import com.syledex.content.SecurityFragment;
import com.syledex.content.SecuritySensorsFragment;
import com.syledex.content.SecuritySettingsFragment;
import com.syledex.content.SettingsFragment;
import com.syledex.content.StatusFragment;
import com.syledex.content.TemperatureFragment;
import com.syledex.content.WeatherFragment;
import com.syledex.tasks.ClearAlarmTask;
import com.syledex.tasks.FirmwareCheckTask;
import com.syledex.tasks.PinOnArmCheckTask;
import com.syledex.tasks.SirenStatusTask;
import com.syledex.tasks.UserAccessTask;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Persistence;
import com.syledex.utilities.Utilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts every section fragment and gets list selections from ItemListFragment through the
 * Callbacks interface. In two-pane mode each selection replaces the detail container directly; in
 * single-pane mode it either launches ItemDetailActivity or, from the drawer, replaces the content
 * frame.
 */
public class MainActivity extends AppCompatActivity implements ItemListFragment.Callbacks  {
    /**
     * The drawer's ListView; it is only assigned in drawer mode, so it stays null on the two-pane
     * layout.
     */
    private ListView mDrawerList;
    /**
     * Only created in drawer mode. Every lifecycle and menu hook null-checks it, so those hooks do
     * nothing on the two-pane layout.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * Title shown while the drawer is open; mTitle holds the title that is restored when it
     * closes.
     */
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    /**
     * These three fields point into the most recently built network dialog. saveNetworkSettings
     * reads them, so they must be set by showNetworkDialog first.
     */
    private TextView txtbxIpAddress;
    private TextView txtbxPort;
    private TextView txtbxDNS;
    /**
     * Holds the last network dialog so that showNetworkDialog can skip building a second one while
     * it is still showing.
     */
    private AlertDialog networkDialog;
    /**
     * Busy flag for the alarm poll. The timer task sets it before starting a siren status check,
     * and handleAlarmThread or killAlarmThread clears it; while it is true, later timer ticks do
     * nothing.
     */
    public boolean alarmThreadActive=false;
    /**
     * Repeating poll timer, or null when polling is stopped. initAlarmListen only creates one when
     * this is null.
     */
    public Timer timer;
    /**
     * Static, so the polling code, the keypad dialog and ClearAlarmTask all see the same alarm
     * dialog instance.
     */
    private static AlertDialog alarmDialog;
    /**
     * Static digit buffer for the alarm keypad, holding at most four digits. The static
     * setKeypadListener and the dialog buttons append to it, trim it and reset it.
     */
    private static String pin = "";
    /**
     * Self reference set in onCreate. The anonymous listeners and timer task use it as the Context
     * and as the target for the background tasks.
     */
    private MainActivity activity;
    /**
     * Set to true by initActivity when the layout contains item_detail_container; it decides how
     * onItemSelected routes a selection.
     */
    private boolean mTwoPane;

    /* ------------------------------------------------------------------------------------------ */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // The reflection in requestFeature and the overlay feature request run before any content
        // view is set. With the action bar overlaid, initActivity later pads the lists by the
        // action bar height so they do not sit under it.
        super.onCreate(savedInstanceState);
        BugSenseHandler.initAndStartSession(this, "BUGSENSE_API_KEY");
        requestFeature();
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        //Here we delete any values for emulated network settings.
        Persistence persistence = new Persistence();
        // Clears every emulation value and the account ID on each creation, so values stored by
        // emulateUser last only until the activity is created again.
        persistence.save("emulate_lanIp", "", this);
        persistence.save("emulate_ddns", "", this);
        persistence.save("emulate_port", "", this);
        persistence.save("emulate_iid", "", this);
        persistence.save("emulate_aid", "", this);
        persistence.save("accountID", "", this);
        // Must be assigned before onResume starts the timer, because the timer task passes this
        // reference to NetworkUtils and SirenStatusTask.
        activity=MainActivity.this;

        //Screen On Check
        boolean keepScreenOn = false;
        // Only the exact stored value "Y" turns the flag on; a missing value or any other text
        // leaves the screen timeout as normal.
        if(persistence.getSavedValue("keepScreenOn",this)!=null && persistence.getSavedValue("keepScreenOn",this).equals("Y"))
            keepScreenOn=true;


        if(keepScreenOn){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
    
    /* ------------------------------------------------------------------------------------------ */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // The toggle exists only after initActivity has built the drawer layout, so this sync is
        // skipped in two-pane mode and before setup.
        if (mDrawerToggle != null) 
        {
            mDrawerToggle.syncState();
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    @Override
    public void onBackPressed()
    {
        // Back handling depends on the fragment back stack that selectItem and initActivity fill
        // with addToBackStack.
        FragmentManager fragmentManager = getSupportFragmentManager();
        int intFragmentCount = fragmentManager.getBackStackEntryCount();
        // With one entry or none, popping would leave an empty frame, so the activity finishes
        // instead.
        if(intFragmentCount<=1)
        {
            finish();
        }
        else
        {
            // The top and next fragments are looked up in getFragments by back stack position.
            // This assumes the list order matches the stack order, with one fragment per entry.
            List<Fragment> listFragments = fragmentManager.getFragments();
            String strTopFragment = listFragments.get(intFragmentCount - 1).getClass().getSimpleName();
            String strNextFragment = listFragments.get(intFragmentCount - 2).getClass().getSimpleName();
            // When the fragment being returned to is a SecuritySensorsFragment, its list-pulled
            // flag is reset before the pop so that it starts from a cleared state when shown
            // again.
            if (strNextFragment.equals("SecuritySensorsFragment"))
            {
                SecuritySensorsFragment tempSecuritySensorsFragment = (SecuritySensorsFragment) listFragments.get(intFragmentCount - 2);
                tempSecuritySensorsFragment.setListPulled(false);
                fragmentManager.popBackStack();
            }
            else if (strTopFragment.equals("FirmwareUpdateFragment"))
            {
                FirmwareUpdateFragment firmwareUpdateFragment = (FirmwareUpdateFragment) listFragments.get(intFragmentCount - 1);
                // On step 1 the default back behaviour runs; on any later step the fragment's own
                // onBackPressed handles the key, so the user steps back through the update flow
                // rather than leaving it.
                if (firmwareUpdateFragment.getCurrentStep() == 1)
                {
                    super.onBackPressed();
                }
                else
                {
                    firmwareUpdateFragment.onBackPressed();
                }
            }
            else
            {
                fragmentManager.popBackStack();
            }
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the poll timer and dismisses any alarm dialog so that neither outlives the
        // activity.
        killAlarmThread();
    }

    /* ------------------------------------------------------------------------------------------ */
    @Override
    public void onPause()
    {
        super.onPause();
        // Polling stops while the activity is not in the foreground; onResume restarts it.
        killAlarmThread();
    }

    /* ------------------------------------------------------------------------------------------ */
    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume: it either shows the network dialog or starts a ping, depending on
        // the saved settings.
        networkSettingsCheck(false);
        // Killing before starting makes sure only one fresh timer runs, and it clears a busy flag
        // that may have been left set.
        killAlarmThread();
        initAlarmListen();
    }

    /* ------------------------------------------------------------------------------------------ */
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) 
        {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    @Override
    public void onItemSelected(String id)
    {
        // Two-pane branch: each id replaces the detail container with no back stack entry, so back
        // does not step through detail choices here. Ids with no matching branch change nothing.
        if (mTwoPane)
        {
            Bundle bundleFragments = new Bundle();
            //Security
            if (id.equals("1"))
            {
                SecurityFragment securityFragment = new SecurityFragment();
                securityFragment.setArguments(bundleFragments);
                getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, securityFragment).commit();
            }
            //Temperature
            if (id.equals("2"))
            {
                TemperatureFragment temperatureFragment = new TemperatureFragment();
                temperatureFragment.setArguments(bundleFragments);
                getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, temperatureFragment).commit();
            }
            //Cameras
            if (id.equals("3"))
            {
                CameraFragment cameraFragment = new CameraFragment();
                cameraFragment.setArguments(bundleFragments);
                getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, cameraFragment).commit();
            }
            //Devices
            if (id.equals("4"))
            {
                SecuritySensorsFragment securitySensorsFragment = new SecuritySensorsFragment();
                // Id "4" and id "11" both open SecuritySensorsFragment; only "4" adds
                // mode=devices, so the same fragment shows devices instead of sensors.
                bundleFragments.putString("mode", "devices");
                securitySensorsFragment.setArguments(bundleFragments);
                getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, securitySensorsFragment).commit();
            }
            //Settings
            if (id.equals("5"))
            {
                SettingsFragment settingsFragment = new SettingsFragment();
                settingsFragment.setArguments(bundleFragments);
                getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, settingsFragment).commit();
            }
            //Weather
            if (id.equals("6"))
            {
                WeatherFragment weatherFragment = new WeatherFragment();
                weatherFragment.setArguments(bundleFragments);
                getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, weatherFragment).commit();
            }
            //Sensors
            if (id.equals("11"))
            {
                SecuritySensorsFragment securitySensorsFragment = new SecuritySensorsFragment();
                securitySensorsFragment.setArguments(bundleFragments);
                getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, securitySensorsFragment).commit();
            }
            //Security settings
            if (id.equals("12"))
            {
                SecuritySettingsFragment securitySettingsFragment = new SecuritySettingsFragment();
                securitySettingsFragment.setArguments(bundleFragments);
                getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, securitySettingsFragment).commit();
            }
            //Notifications
            if (id.equals("13"))
            {
                NotificationFragment notificationFragment = new NotificationFragment();
                notificationFragment.setArguments(bundleFragments);
                getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, notificationFragment).commit();
            }
            //Customer Lookup
            if (id.equals("14"))
            {
                CustomerLookupFragment customerLookupFragment = new CustomerLookupFragment();
                customerLookupFragment.setArguments(bundleFragments);
                getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, customerLookupFragment).commit();
            }
            //Exit Application
            if (id.equals("10"))
            {
                // Id "10" is the exit entry and closes the activity.
                finish();
            }
        }
        else
        {
            //Single pane: show the detail in its own activity
            Intent detailIntent = new Intent(this, ItemDetailActivity.class);
            // The selected id goes to ItemDetailActivity under the key "fragid", which chooses the
            // fragment on that screen.
            detailIntent.putExtra("fragid", id);
            startActivity(detailIntent);
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The hardware menu key opens the drawer only in drawer mode, where mDrawerLayout has been
        // set; otherwise the key goes to the default handling.
        if ((mDrawerLayout != null) && keyCode == KeyEvent.KEYCODE_MENU)
        {
            mDrawerLayout.openDrawer(mDrawerList);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /* ------------------------------------------------------------------------------------------ */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Lets the drawer toggle handle the home/up button so that it opens and closes the drawer.
        if ((mDrawerToggle != null) && mDrawerToggle.onOptionsItemSelected(item)) 
        {
          return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* ------------------------------------------------------------------------------------------ */
    private class DrawerItemClickListener implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
          // The drawer position maps straight to an index in SectionItems.ITEMS in selectItem.
          selectItem(position);
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    @Override
    public void setTitle(CharSequence title)
    {
        // Keeping mTitle in step is what lets the drawer's close handler restore the section
        // title.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }  

    /* ------------------------------------------------------------------------------------------ */
    private void selectItem(int position)
    {
        // Drawer navigation: the position indexes SectionItems.ITEMS and the matching item id
        // picks the fragment. Unlike the two-pane path, each choice is added to the back stack, so
        // back returns to the previous section.
        Bundle bundleFragments = new Bundle();
        SecurityFragment securityFragment;
        TemperatureFragment temperatureFragment;
        CameraFragment cameraFragment;
        SecuritySensorsFragment securitySensorsFragment;
        SettingsFragment settingsFragment;
        WeatherFragment weatherFragment;
        SecuritySettingsFragment securitySettingsFragment;
        NotificationFragment notificationFragment;
        CustomerLookupFragment customerLookupFragment;

        List<SectionItems.SectionItem> items = SectionItems.ITEMS;

        // Only the iteration where i equals position does any work. The uncheck call runs on every
        // pass, but always on the same row.
        for (int i = 0; i < items.size(); i++)
        {
            mDrawerList.setItemChecked(position, false);

            if (i == position)
            {
                try
                {
                    //Security
                    if (items.get(i).id.equals("1"))
                    {
                        securityFragment = new SecurityFragment();
                        securityFragment.setArguments(bundleFragments);
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, securityFragment).addToBackStack(null).commit();
                    }
                    //Temperature
                    if (items.get(i).id.equals("2"))
                    {
                        temperatureFragment = new TemperatureFragment();
                        temperatureFragment.setArguments(bundleFragments);
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, temperatureFragment).addToBackStack(null).commit();
                    }
                    //Cameras
                    if (items.get(i).id.equals("3"))
                    {
                        cameraFragment = new CameraFragment();
                        cameraFragment.setArguments(bundleFragments);
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, cameraFragment).addToBackStack(null).commit();
                    }
                    //Devices
                    if (items.get(i).id.equals("4"))
                    {
                        securitySensorsFragment = new SecuritySensorsFragment();
                        // Same id split as in onItemSelected: "4" opens the sensors fragment in
                        // devices mode, while "11" below opens it with no mode.
                        bundleFragments.putString("mode", "devices");
                        securitySensorsFragment.setArguments(bundleFragments);
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, securitySensorsFragment).addToBackStack(null).commit();
                    }
                    //Settings
                    if (items.get(i).id.equals("5"))
                    {
                        settingsFragment = new SettingsFragment();
                        settingsFragment.setArguments(bundleFragments);
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, settingsFragment).addToBackStack(null).commit();
                    }
                    //Weather
                    if (items.get(i).id.equals("6"))
                    {
                        weatherFragment = new WeatherFragment();
                        weatherFragment.setArguments(bundleFragments);
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, weatherFragment).addToBackStack(null).commit();
                    }
                    //Sensors
                    if (items.get(i).id.equals("11"))
                    {
                        securitySensorsFragment = new SecuritySensorsFragment();
                        securitySensorsFragment.setArguments(bundleFragments);
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, securitySensorsFragment).addToBackStack(null).commit();
                    }
                    //Security settings
                    if (items.get(i).id.equals("12"))
                    {
                        securitySettingsFragment = new SecuritySettingsFragment();
                        securitySettingsFragment.setArguments(bundleFragments);
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, securitySettingsFragment).addToBackStack(null).commit();
                    }
                    //Notifications
                    if (items.get(i).id.equals("13"))
                    {
                        notificationFragment = new NotificationFragment();
                        notificationFragment.setArguments(bundleFragments);
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, notificationFragment).addToBackStack(null).commit();
                    }
                    //Customer Lookup
                    if (items.get(i).id.equals("14"))
                    {
                        customerLookupFragment = new CustomerLookupFragment();
                        customerLookupFragment.setArguments(bundleFragments);
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, customerLookupFragment).addToBackStack(null).commit();
                    }
                    //Exit Application
                    if (items.get(i).id.equals("10"))
                    {
                        finish();
                    }

                    // The row is checked and the title set for every item at the selected
                    // position, including the exit entry, which also calls finish.
                    mDrawerList.setItemChecked(position, true);
                    setTitle(items.get(i).content);
                    mDrawerLayout.closeDrawer(mDrawerList);
                }
                catch (IllegalStateException e)
                {
                    // Committing a fragment transaction after the activity state has been saved
                    // throws IllegalStateException. Catching it here means a late selection is
                    // logged and dropped instead of crashing.
                    e.printStackTrace();
                }
            }
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    public void initActivity(boolean breakActivity)
    {
        //Set Action Bar color
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#232f3e")));

        // breakActivity=true rebuilds only the layout. It skips the alarm listener, the firmware
        // and PIN checks, the list items, the initial fragment and the drawer wiring. The network
        // dialog's Status button uses it to get a content container before it shows
        // StatusFragment.
        if(!breakActivity)
        {
            //Start the notifications listener
            initAlarmListen();

            //Do a firmware check - at most once a day, if the internet is available
            firmwareCheck();
            
            //Check if the account requires a PIN when Arming the alarm
            requestPinOnArmCheck();
        }

        //Network settings check is being done in OnResume of the activity.

        Persistence persistence = new Persistence();
        // The saved start screen, one of "1" to "4", picks the first section shown. A null or
        // empty value falls back to the security section.
        String strStartScreen = persistence.getSavedValue("startScreen", this);

        //Check for Tablet
        setContentView(R.layout.activity_item_list);
        // The list layout is set first only to test for a detail container. If there is none, the
        // drawer layout below replaces it.
        if (findViewById(R.id.item_detail_container) != null)
        {
            // If the detail container view is present, the
            // activity is in two-pane mode.
            mTwoPane = true;

            //Get height of the action bar so that we can apply padding to the listview.
            int topPadding = 0;
            // The action bar is overlaid on the content, so the list is padded down by the theme's
            // actionBarSize, converted to pixels for this display. If the attribute does not
            // resolve, the padding stays 0.
            TypedValue tv = new TypedValue();
            if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                topPadding = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
            }
            int bottomPadding = 0;

            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            ((ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.item_list)).setActivateOnItemClick(true);
            ((ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.item_list)).getView().setBackgroundColor(Color.parseColor("#232f3e"));
            ((ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.item_list)).getView().setPadding(0, topPadding, 0, bottomPadding);

            // The list items and the initial detail fragment are only set up on a full
            // initialization.
            if(!breakActivity)
            {
                //First time the listview is being created, items are set.
                ((ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.item_list)).setListItems();

                //Arguments for fragment
                Bundle bundleFragments = new Bundle();

                //Get Transaction manager to commit transactions
                FragmentTransaction tTransaction = getSupportFragmentManager().beginTransaction();
                Fragment fragment = null;
                // The four checks are independent ifs, so the last match wins. A start screen
                // value outside these cases leaves fragment null.
                if (strStartScreen == null || strStartScreen.equals("") || strStartScreen.equals("1"))
                {
                    bundleFragments.putString("title", "Syledex Security");
                    fragment = new SecurityFragment();
                }
                if ("2".equals(strStartScreen))
                {
                    bundleFragments.putString("title", "Security Sensors");
                    fragment = new SecuritySensorsFragment();
                }
                if ("3".equals(strStartScreen))
                {
                    bundleFragments.putString("title", "Security Cameras");
                    fragment = new CameraFragment();
                }
                if ("4".equals(strStartScreen))
                {
                    bundleFragments.putString("title", "Devices");
                    bundleFragments.putString("mode", "devices");
                    fragment = new SecuritySensorsFragment();
                }
                // The initial fragment goes onto the back stack. With one entry, onBackPressed
                // finishes the activity rather than popping to an empty pane.
                fragment.setArguments(bundleFragments);
                tTransaction.replace(R.id.item_detail_container, fragment);
                tTransaction.addToBackStack(null);
                tTransaction.commit();
            }
        }
        else
        {
            //Drawer Layout
            setContentView(R.layout.activity_item_drawerlayout);



            // In drawer mode with breakActivity=true the drawer layout is set but its list, toggle
            // and listeners are not rebuilt here.
            if(!breakActivity)
            {
                //Initial title
                mTitle = mDrawerTitle = getTitle();

                //Create navigation drawer
                mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                // Same action bar height padding as the two-pane list, so the first drawer row is
                // not hidden under the overlaid action bar.
                mDrawerList = (ListView) findViewById(R.id.left_drawer);

                //Pad the list by the action bar height
                int topPadding = 0;
                TypedValue tv = new TypedValue();
                if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                {
                    topPadding = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                }
                int bottomPadding = 0;
                mDrawerList.setPadding(0, topPadding, 0, bottomPadding);

                //Create drawer
                mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close)
                {
                    // Restores the section title when the drawer closes. In the special case,
                    // where mTitle is the very string object "Security System", the activity title
                    // is shown with " Security System" after it. Invalidating the options menu
                    // lets the action bar refresh for the new state.
                    @Override
                    public void onDrawerClosed(View view)
                    {
                        super.onDrawerClosed(view);
                        if (mTitle == "Security System")
                        {
                            getSupportActionBar().setTitle(getTitle() + " Security System");
                        }
                        else
                            getSupportActionBar().setTitle(mTitle);

                        invalidateOptionsMenu();
                    }

                    @Override
                    public void onDrawerOpened(View drawerView)
                    {
                        super.onDrawerOpened(drawerView);
                        // While the drawer is open the action bar shows the activity title saved
                        // at setup.
                        getSupportActionBar().setTitle(mDrawerTitle);
                        invalidateOptionsMenu();
                    }
                };

                //Set drawer listener
                mDrawerLayout.setDrawerListener(mDrawerToggle);

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);

                //Set up drawer content
                List<HashMap<String, String>> drawerList = new ArrayList<HashMap<String, String>>();
                // Each section becomes a map with two keys, an icon resource id written as a
                // string and the label. SimpleAdapter parses a numeric string bound to an
                // ImageView as a drawable resource id.
                List<SectionItems.SectionItem> sectionItems = SectionItems.ITEMS;
                for (int i = 0; i < sectionItems.size(); i++)
                {
                    SectionItems.SectionItem sectionItem = sectionItems.get(i);
                    HashMap<String, String> h = new HashMap<String, String>();
                    h.put("imageDrawerIcon", Integer.toString(sectionItem.imageID));
                    h.put("textDrawerItem", sectionItem.content);
                    drawerList.add(h);
                }
                String[] fromFieldNames = new String[] {"imageDrawerIcon", "textDrawerItem"};      // Map or array of which field names
                int[] toViewIDs = new int[] {R.id.imageDrawerIcon, R.id.textDrawerItem};           // Parallel array of which template objects to bind to those fields
                // fromFieldNames and toViewIDs are parallel: index 0 binds the icon and index 1
                // binds the label in drawer_list_item.
                SimpleAdapter drawerAdapter = new SimpleAdapter(this, drawerList, R.layout.drawer_list_item,  fromFieldNames, toViewIDs);
                mDrawerList.setAdapter(drawerAdapter);

                //Set drawer click listener
                mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

                //Sync drawer on creation
                mDrawerToggle.syncState();

                // Start screen values map to drawer positions: "1", null or empty to 0, "2" to 1,
                // "3" to 2 and "4" to 3. This relies on SectionItems.ITEMS being in that order.
                if (strStartScreen == null || strStartScreen.equals("") || strStartScreen.equals("1"))
                {
                    selectItem(0);
                }
                if ("3".equals(strStartScreen))
                {
                    selectItem(2);
                }
                if ("2".equals(strStartScreen))
                {
                    selectItem(1);
                }
                if ("4".equals(strStartScreen))
                {
                    selectItem(3);
                }
            }
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    private boolean isInteger( String input )
    {
        try
        {
            // Returns true only for text that parses to an int of 1 or more. For example "8080"
            // gives true, while "0", "-5", "abc", "" and a number too large for int all give
            // false; the last two fail in parseInt and end up in the catch.
            if (Integer.parseInt(input) >= 1)
            {
                return true;
            }
            else
                return false;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    public void showAccountError()
    {
        // Shows the fixed account setup message as a plain alert over this activity.
        Utilities utility = new Utilities();
        utility.alert(activity, "Your Retina Account needs to be setup. Please log into your system from a web browser for configuration.");
    }

    /* ------------------------------------------------------------------------------------------ */
    public void breakApp()
    {
        // Replaces the whole content view with the inactive-account layout. Any fragment
        // container, list or drawer views are no longer shown.
        setContentView(R.layout.account_inactive);
    }

    /* ------------------------------------------------------------------------------------------ */
    public void killAlarmThread()
    {
        // Cancelling the Timer stops future ticks. Setting it to null is what lets initAlarmListen
        // create a new one later.
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }
        // Clears the busy flag so that a check abandoned mid-flight cannot block the next timer.
        alarmThreadActive = false;
        if(alarmDialog!=null && alarmDialog.isShowing())
            alarmDialog.dismiss();
    }

    /* ------------------------------------------------------------------------------------------ */
    public void initAlarmListen()
    {
        // The null check makes repeated calls harmless; only one timer runs until killAlarmThread
        // clears it.
        if(timer==null)
        {
            timer = new Timer();
            // Ticks every 2000 ms after a first delay of 2000 ms. The task runs on the Timer's own
            // background thread, not the UI thread.
            timer.schedule( new TimerTask()
            {
                @Override
                public void run()
                {
                    // A tick that finds a check still in progress does nothing, so status requests
                    // do not pile up when a response takes longer than two seconds.
                    if(!alarmThreadActive)
                    {
                        alarmThreadActive=true;
                        NetworkUtils networkUtility = new NetworkUtils();
                        // Polling only goes ahead with an install ID of exactly 36 characters;
                        // otherwise the flag is released and the tick ends.
                        String installID = networkUtility.getInstallID(activity);
                        if (installID == null || installID.length() != 36)
                        {
                            alarmThreadActive=false;
                        }
                        else if(alarmDialog!=null && alarmDialog.isShowing())
                        {
                            // While the alarm dialog is on screen no new status check is started;
                            // the user clears or exits it first.
                            alarmThreadActive=false;
                        }
                        else
                        {
                            // The flag stays set while this task runs. It is cleared again at the
                            // end of handleAlarmThread or by killAlarmThread.
                            new SirenStatusTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        }
                    }

                }

            }, 2*1000, 2*1000);
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    public void handleAlarmThread(String strWarning, boolean sirenOn, boolean sirenSuppressed)
    {

        // Builds and shows the keypad dialog only when the siren is on and not suppressed. A siren
        // that is off dismisses an existing dialog. In both cases the busy flag is released at the
        // end so that the next timer tick can poll again.
        if((!sirenSuppressed)&&(sirenOn))
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.alarm, null);                     // inflate the alarm layout into the variable
            // The password field only ever shows asterisks; the digits themselves are kept in the
            // static pin.
            final TextView textViewPassword   = (TextView) view.findViewById(R.id.textViewPassword);
            final Button keypad1 = (Button) view.findViewById(R.id.btnKeyPad1);
            // Each digit button gets the shared append listener with its own digit value.
            setKeypadListener(keypad1, textViewPassword,1);
            final Button keypad2 = (Button) view.findViewById(R.id.btnKeyPad2);
            setKeypadListener(keypad2, textViewPassword,2);
            final Button keypad3 = (Button) view.findViewById(R.id.btnKeyPad3);
            setKeypadListener(keypad3, textViewPassword,3);
            final Button keypad4 = (Button) view.findViewById(R.id.btnKeyPad4);
            setKeypadListener(keypad4, textViewPassword,4);
            final Button keypad5 = (Button) view.findViewById(R.id.btnKeyPad5);
            setKeypadListener(keypad5, textViewPassword,5);
            final Button keypad6 = (Button) view.findViewById(R.id.btnKeyPad6);
            setKeypadListener(keypad6, textViewPassword,6);
            final Button keypad7 = (Button) view.findViewById(R.id.btnKeyPad7);
            setKeypadListener(keypad7, textViewPassword,7);
            final Button keypad8 = (Button) view.findViewById(R.id.btnKeyPad8);
            setKeypadListener(keypad8, textViewPassword,8);
            final Button keypad9 = (Button) view.findViewById(R.id.btnKeyPad9);
            setKeypadListener(keypad9, textViewPassword,9);
            final Button keypad0 = (Button) view.findViewById(R.id.btnKeyPad0);
            setKeypadListener(keypad0, textViewPassword,0);
            final Button keypadClear = (Button) view.findViewById(R.id.btnKeyPadClear);
            keypadClear.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Clear empties the buffer and the masked display together.
                    pin = "";
                    textViewPassword.setText(pin);
                }
            });
            final Button keypadBack = (Button) view.findViewById(R.id.btnKeyPadBack);
            keypadBack.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String showPin = "";
                    // Back removes the last digit, if there is one, and redraws the mask. For
                    // example "123" becomes "12", shown as "* *".
                    if(pin.length()>0)
                        pin = pin.substring(0, pin.length() - 1);
                    for(int i=0;i<pin.length();i++)
                    {
                        showPin =  showPin + "* ";
                    }
                    showPin=showPin.trim();

                    textViewPassword.setText(showPin);
                }
            });
            TextView finalText   = (TextView) view.findViewById(R.id.textViewWarning);
            // Shows the warning text given by the caller above the keypad.
            finalText.setText(strWarning);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(view);
            // The dialog cannot be dismissed by back or by an outside touch; the user must either
            // clear the alarm or exit.
            builder.setCancelable(false);
            builder.setNegativeButton("Exit", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Exit dismisses the alarm dialog and closes the whole activity.
                    dialog.dismiss();
                    activity.finish();
                }
            });

            builder.setPositiveButton("Clear Alarms", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // The PIN is copied before the buffer is reset below, so the task gets the
                    // entered digits.
                    String localPin = pin;

                    // Only a four-digit PIN starts ClearAlarmTask; a shorter entry just blanks the
                    // display. Either way the buffer is then cleared.
                    if(pin.length()!=4)//4 length for pin
                    {
                        textViewPassword.setText("");
                    }
                    else
                    {
                        // The shared alarm dialog is handed to the task along with the PIN and the
                        // activity.
                        new ClearAlarmTask(localPin, alarmDialog, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    }
                    pin = "";
                    textViewPassword.setText(pin);
                }
            });
            // The dialog views are built on every call, but a new dialog is only created and shown
            // when none is showing; otherwise the fresh builder is dropped.
            if(alarmDialog==null || !alarmDialog.isShowing())
            {
                // Starting each new alarm dialog with an empty PIN stops digits left from an
                // earlier dialog from carrying over.
                pin = "";
                alarmDialog = builder.create();
                alarmDialog.show();
            }
        }
        else if((!sirenOn)&&(alarmDialog!=null))
        {
            // The siren has stopped, so any open alarm dialog is closed without user input.
            if(alarmDialog.isShowing())
                alarmDialog.dismiss();
        }
        // Releases the busy flag so that the next timer tick may start another status check.
        alarmThreadActive=false;
    }

    /* ------------------------------------------------------------------------------------------ */
    private static void setKeypadListener(Button keypad, final TextView textViewPassword, final int digit)
    {
        // Accepts at most four digits; further presses redraw the mask without changing the
        // buffer. The mask is one "* " per digit with the trailing space trimmed, so a pin of "12"
        // shows "* *".
        keypad.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (pin.length()<4)
                {
                    pin = pin + Integer.toString(digit);
                }
                String showPin="";
                for(int i=0;i<pin.length();i++)
                {
                    showPin =  showPin + "* ";
                }
                showPin=showPin.trim();

                textViewPassword.setText(showPin);
            }
        });
    }

    /* ------------------------------------------------------------------------------------------ */
    private void firmwareCheck()
    {
        // Runs at most once per 24 hours, and only while the internet is reachable. The last check
        // time is kept as "year,month,day,hour,minute" text.
        Persistence persistence = new Persistence();
        boolean valid=false;
        NetworkUtils networkUtility = new NetworkUtils();
        String lastFirmwareCheck = persistence.getSavedValue("lastFirmwareCheck", this);
        Calendar current = Calendar.getInstance();
        if(networkUtility.isInternetConnected(this))
        {
            // A missing or blank saved value counts as never checked, so the check runs.
            if(lastFirmwareCheck == null || lastFirmwareCheck.trim().length()==0)
            {
                valid=true;
            }
            else
            {
                String[] split = lastFirmwareCheck.split(",");
                // The parts go back into GregorianCalendar in the order they were saved. The month
                // comes from Calendar.MONTH and is zero-based both ways. Seconds are not saved, so
                // the stored time is rounded down to the minute.
                Calendar lastCheck  = new GregorianCalendar(Integer.parseInt(split[0]), Integer.parseInt(split[1]),
                                                            Integer.parseInt(split[2]), Integer.parseInt(split[3]), Integer.parseInt(split[4]));


                // Runs only when the last check is more than 86,400,000 ms, one day, in the past.
                // For example, a check stored at 10:00 yesterday and a current time of 09:00 today
                // are 23 hours apart, so nothing runs.
                if(lastCheck.getTimeInMillis()< (current.getTimeInMillis()-(24*60*60*1000)))
                    valid=true;
            }
        }

        if(valid)
        {
            // The timestamp is saved before the task starts, so a failed check still waits a full
            // day before the next try.
            String saveCurrent=current.get(Calendar.YEAR)+","+current.get(Calendar.MONTH)+","+current.get(Calendar.DAY_OF_MONTH)+","+
                    current.get(Calendar.HOUR_OF_DAY)+","+current.get(Calendar.MINUTE);
            persistence.save("lastFirmwareCheck", saveCurrent, this);

            new FirmwareCheckTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    private void requestPinOnArmCheck()
    {
        // Starts the PIN-on-arm check on the thread pool executor so that it can run in parallel
        // with the other background tasks.
        new PinOnArmCheckTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /* ------------------------------------------------------------------------------------------ */
    public void showFirmwareWarning(String currentFirmware, String currentInstalledFirmware)
    {
        // Shows a cancelable dialog with the installed and the current firmware version side by
        // side; nothing else happens when it closes.
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View network_layout = layoutInflater.inflate(R.layout.firmware_check, null);
        TextView textInstalledFirmware = (TextView) network_layout.findViewById(R.id.textview_installed_firmware);
        TextView textCurrentFirmware = (TextView) network_layout.findViewById(R.id.textview_current_firmware);

        // currentFirmware fills the current-version field and currentInstalledFirmware fills the
        // installed-version field.
        textCurrentFirmware.setText(currentFirmware);
        textInstalledFirmware.setText(currentInstalledFirmware);

        // build dialog
        AlertDialog.Builder build = new AlertDialog.Builder(activity);
        build.setCancelable(true);
        build.setIcon(R.drawable.logo);
        build.setTitle("Firmware Update Available");
        build.setView(network_layout);
        AlertDialog alert = build.create();
        alert.show();
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */
    /* EMULATOR CODE. FOR TESTING/DEBUG                                                           */
    /*                                                                                            */
    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */

    public void emulateUser(String accountID, String localIP, String remoteIP, Integer port, String installID)
    {
        // Stores emulation values in place of the real account: null strings become empty strings
        // and a null port becomes "". initActivity(false) then runs the full startup, including
        // polling and the background checks. onCreate wipes these keys again the next time the
        // activity is created.
        Persistence persistence = new Persistence();

        if(localIP==null)
            localIP="";
        if(remoteIP==null)
            remoteIP="";
        if(accountID==null)
            accountID="";
        if(installID==null)
            installID="";

        persistence.save("emulate_lanIp", localIP, this);
        persistence.save("emulate_ddns", remoteIP, this);
        // The port is stored as its decimal text, so a port of 8080 is saved as "8080".
        persistence.save("emulate_port", port == null ? "" : Integer.toString(port), this);
        persistence.save("emulate_aid", accountID, this);
        persistence.save("emulate_iid", installID, this);
        // Running the full initialization right away makes the emulated values take effect without
        // restarting the activity.
        initActivity(false);
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */
    /* DIALOG METHODS                                                                             */
    /*                                                                                            */
    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------------------------------------------------------------ */

    //Forces the support delegate to report an action bar; failures are ignored
    private void requestFeature()
    {
        try
        {
            // Gets the private mImpl delegate from ActionBarActivity, then sets mHasActionBar on
            // it to true. Both fields are reached by name through reflection.
            Field mImpl = ActionBarActivity.class.getDeclaredField("mImpl");
            mImpl.setAccessible(true);
            Object impl = mImpl.get(this);
            Field mHasActionBar = Class.forName("android.support.v7.app.ActionBarActivityDelegate").getDeclaredField("mHasActionBar");
            mHasActionBar.setAccessible(true);
            mHasActionBar.setBoolean(impl, true);
        }
        catch (Exception e)
        {
            // Any reflection failure, such as a missing field or class, is swallowed and leaves
            // the delegate as it was.
            return;
        }
    }

    /**
     * Shows a non-cancelable dialog that asks for an access key. Exit closes the activity;
     * Authenticate checks that a key was entered and starts UserAccessTask in "authenticate" mode
     * with the key and a device description.
     */
    public void showAuthenticationDialog()
    {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View access_layout = layoutInflater.inflate(R.layout.settings_accesskey_dialog, null);
        // The key field is final so that the Authenticate listener can read it when the button is
        // pressed.
        final TextView txtbxAccessKey = (TextView) access_layout.findViewById(R.id.dialog_txt_accesskey);

        // build dialog
        AlertDialog.Builder build = new AlertDialog.Builder(activity);
        // Not cancelable: the dialog can only go away through its own buttons or through code
        // holding the alert, such as the task it is handed to.
        build.setCancelable(false);
        build.setIcon(R.drawable.logo);
        build.setTitle("Authenticate Device");
        build.setView(access_layout);
        final AlertDialog alert = build.create();

        final Button btnExit = (Button) access_layout.findViewById(R.id.dialog_btn_access_key_exit);
        btnExit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.finish();
            }
        });

        final Button btnAuthenticate = (Button) access_layout.findViewById(R.id.dialog_btn_access_key);
        btnAuthenticate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Surrounding whitespace is trimmed first, so a key made only of spaces counts as
                // empty.
                String accessKey = txtbxAccessKey.getText().toString().trim();
                if (accessKey.length() == 0)
                {
                    Utilities utility = new Utilities();
                    utility.alert(activity, "Please enter your access key.");
                }
                else
                {
                    // Manufacturer, model and display build joined by "-", with spaces turned into
                    // underscores; for example "A B", "C" and "D E" give "A_B-C-D_E".
                    String deviceDescription = Build.MANUFACTURER.replace(" ", "_") + "-" + Build.MODEL.replace(" ", "_") + "-" + Build.DISPLAY.replace(" ", "_");

                    // The description is cut to its first 30 characters when longer.
                    if(deviceDescription.length()>30)
                        deviceDescription = deviceDescription.substring(0, 30);

                    // The dialog is passed to the task along with the mode, key and description,
                    // so the task can work with the dialog after it completes.
                    new UserAccessTask(activity, alert).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "authenticate", accessKey, deviceDescription);
                }
            }
        });
        alert.show();
    }

    /**
     * Builds the network setup dialog, filled from saved settings, with Close, Test and, when
     * settings already exist, Status buttons. It returns early while a network dialog is still
     * showing, so the call from each onResume does not stack a second dialog.
     */
    private void showNetworkDialog()
    {
        if (networkDialog != null && networkDialog.isShowing())
            return;
        // create dialog
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View network_layout = layoutInflater.inflate(R.layout.settings_network_dialog, null);
        txtbxIpAddress = (TextView) network_layout.findViewById(R.id.dialog_txt_ip);
        txtbxPort = (TextView) network_layout.findViewById(R.id.dialog_txt_port);
        txtbxDNS = (TextView) network_layout.findViewById(R.id.dialog_txt_dns);
        LinearLayout btnPanel = (LinearLayout) network_layout.findViewById(R.id.dialog_network_buttonbar);
        Button btnClose = (Button) network_layout.findViewById(R.id.dialog_btn_network_exit);
        Button btnTest = (Button) network_layout.findViewById(R.id.dialog_btn_network_test);
        Button btnStatus = (Button) network_layout.findViewById(R.id.dialog_btn_network_status);

        // build dialog
        AlertDialog.Builder build = new AlertDialog.Builder(activity);
        build.setCancelable(false);
        build.setIcon(R.drawable.logo);
        build.setTitle("Setup Network");
        build.setView(network_layout);
        final AlertDialog alert = build.create();
        // Kept in a field so that the guard at the top of this method can see whether this dialog
        // is still on screen.
        networkDialog = alert;

        NetworkUtils networkUtility = new NetworkUtils();
        Persistence persistence = new Persistence();
        String strIpAddress = persistence.getSavedValue("ipAddress", activity);
        String strPort = null;

        // The port comes from NetworkUtils.getPort as an Integer and is turned into text only when
        // it is not null.
        if (networkUtility.getPort(activity) != null)
            strPort = Integer.toString(networkUtility.getPort(activity));

        String strDns = persistence.getSavedValue("dns", activity);

        // Saved values are shown as they are; null or blank values leave the field empty.
        txtbxIpAddress.setText((strIpAddress != null && strIpAddress.trim().length() > 0) ? strIpAddress : "");
        txtbxPort.setText((strPort != null && strPort.trim().length() > 0) ? strPort : "");
        txtbxDNS.setText((strDns != null && strDns.trim().length() > 0) ? strDns : "");

        // set close button click handler
        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Close quits the activity instead of just dismissing the dialog, because the
                // dialog is not cancelable.
                activity.finish();
            }
        });

        // if network info has been initially populated show the status button
        // else set the layout to only display the test and close buttons
        if (strIpAddress == null || strPort == null || strDns == null)
        {
            // With the Status button gone, the weight sum drops to 2 so the two remaining buttons
            // share the bar. This happens when any of the saved IP, port or DNS is null; empty
            // saved values still show Status.
            btnPanel.setWeightSum(2.0f);
            btnStatus.setVisibility(View.GONE);
        }
        else
        {
            // Status is only offered when all three settings are saved, so the user can look at
            // the system status even while the ping fails.
            btnStatus.setVisibility(View.VISIBLE);
            // set status button click handler
            btnStatus.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The layout is rebuilt without restarting the background work, so a content
                    // container exists for the status fragment.
                    initActivity(true);
                    alert.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "System Status");
                    bundle.putString("networkError", "true");

                    StatusFragment statusFragment = new StatusFragment();
                    statusFragment.setArguments(bundle);
                    int detailID;
                    // Uses the drawer layout's content frame when there is no two-pane detail
                    // container.
                    if(findViewById(R.id.item_detail_container)==null)
                        detailID = R.id.content_frame;
                    else
                        detailID = R.id.item_detail_container;
                    // The status fragment is added to the back stack like a drawer selection, so
                    // back returns from it.
                    getSupportFragmentManager().beginTransaction().replace(detailID, statusFragment).addToBackStack(null).commit();
                }
            });
        }

        // set test button click handler
        btnTest.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean error = false;
                String message = "";

                // Checks run in order and only the first failure is reported: local address, then
                // remote address, then port missing, then port not an integer of 1 or more.
                if (txtbxIpAddress.getText().toString().trim().length() == 0)
                {
                    message = "Local Address entry is required.";
                    error = true;
                }
                else if (txtbxDNS.getText().toString().trim().length() == 0)
                {
                    error = true;
                    message = "Remote Address entry is required.";
                }
                else if (txtbxPort.getText().toString().trim().length() == 0)
                {
                    error = true;
                    message = "Port is required.";
                }
                else if (!isInteger(txtbxPort.getText().toString().trim()))
                {
                    // isInteger rejects zero, negative and non-numeric ports; "0" and "abc" both
                    // land here.
                    error = true;
                    message = "Invalid port entered.";
                }

                if (!error)
                {
                    String dns = txtbxDNS.getText().toString().trim();
                    String ip = txtbxIpAddress.getText().toString().trim();

                    // Mode 1 tells UserAccessTask this ping comes from the dialog. The typed IP,
                    // DNS and trimmed port are passed, so they are tested before anything is
                    // saved.
                    new UserAccessTask(activity, alert, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ping", null, null, ip, dns, txtbxPort.getText().toString().trim());
                }
                else
                {
                    Utilities utility = new Utilities();
                    utility.alert(activity, message);
                }
            }
        });
        // Shown only after every listener is attached, so no button can be pressed before it has a
        // handler.
        alert.show();
    }

    /**
     * Saves the dialog fields as typed, the port trimmed as the Test check reads it. This must be
     * called while the network dialog fields exist; before showNetworkDialog they are null.
     */
    public void saveNetworkSettings()
    {
        Persistence persistence = new Persistence();
        // The IP and DNS are stored untrimmed even though the Test check trimmed them, so any
        // spaces around them are saved too.
        persistence.save("ipAddress", txtbxIpAddress.getText().toString(), this);
        persistence.save("port", txtbxPort.getText().toString().trim(), this);
        persistence.save("dns", txtbxDNS.getText().toString(), this);
    }

    /**
     * Decides at each resume whether the user must see the network dialog. skipPing=true always
     * shows it; otherwise it appears only when the IP, DNS or port is missing or blank.
     */
    public void networkSettingsCheck(boolean skipPing)
    {
        Persistence persistence = new Persistence();
        NetworkUtils networkUtility = new NetworkUtils();

        String ipAddress = persistence.getSavedValue("ipAddress", this);
        String port = null;

        // A null port from NetworkUtils counts as missing in the check below.
        if (networkUtility.getPort(this) != null)
            port = Integer.toString(networkUtility.getPort(this));

        String dns = persistence.getSavedValue("dns", this);

        // If every setting is present and skipPing is false, a "ping" UserAccessTask runs with the
        // saved settings instead, with no dialog shown.
        if (ipAddress == null || ipAddress.trim().length() == 0 || dns == null || dns.trim().length() == 0 || port == null || port.trim().length() == 0 || skipPing)
        {
            //Settings missing or ping skipped: show the network settings dialog
            showNetworkDialog();
        }
        else
        {
            //Ping to see if the network works.
            new UserAccessTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"ping",null,null);
        }
    }

}
