/*
 * Hosts one content fragment in a single pane, chosen by the string id in the intent's "fragid"
 * extra; id "10" closes the activity instead. The fragment is built only on first creation, and
 * the fragment manager restores it after that. Ids 4 and 11 both open the sensors fragment, but
 * only 4 passes the "devices" mode.
 */
package com.syledex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.syledex.content.CameraFragment;
import com.syledex.content.CustomerLookupFragment;
import com.syledex.content.NotificationFragment;
import com.syledex.content.SecurityFragment;
import com.syledex.content.SecuritySensorsFragment;
import com.syledex.content.SecuritySettingsFragment;
import com.syledex.content.SettingsFragment;
import com.syledex.content.TemperatureFragment;
import com.syledex.content.WeatherFragment;

/**
 * Single-pane detail screen: shows the fragment MainActivity shows for the SectionItems id in the
 * "fragid" extra. Id "10" (Exit) finishes.
 */
public class ItemDetailActivity extends AppCompatActivity {

    /* ------------------------------------------------------------------------------------------ */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must hold item_detail_container, which the transaction below fills;
        // SettingsFragment and CameraFragment also look for it to open their sub-screens here
        // rather than in content_frame.
        setContentView(R.layout.activity_item_detail);

        // This is null when the extra is missing. Each equals below is called on the literal, so a
        // null id matches nothing and leaves the screen empty.
        String id = getIntent().getStringExtra("fragid");

        if ("10".equals(id))
        {
            finish();
            return;
        }

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null)
        {
            // Every fragment gets this bundle as its arguments. It stays empty except for id 4,
            // which adds the mode.
            Bundle bundleFragments = new Bundle();
            Fragment fragment = null;

            if ("1".equals(id))
                fragment = new SecurityFragment();
            if ("2".equals(id))
                fragment = new TemperatureFragment();
            if ("3".equals(id))
                fragment = new CameraFragment();
            if ("4".equals(id))
            {
                bundleFragments.putString("mode", "devices");
                fragment = new SecuritySensorsFragment();
            }
            if ("5".equals(id))
                fragment = new SettingsFragment();
            if ("6".equals(id))
                fragment = new WeatherFragment();
            if ("11".equals(id))
                fragment = new SecuritySensorsFragment();
            if ("12".equals(id))
                fragment = new SecuritySettingsFragment();
            if ("13".equals(id))
                fragment = new NotificationFragment();
            if ("14".equals(id))
                fragment = new CustomerLookupFragment();

            // An unknown or missing id leaves fragment null, so nothing is added.
            if (fragment != null)
            {
                fragment.setArguments(bundleFragments);
                getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();
            }
        }
    }
}
