/*
 * Builds once, when the class is initialized, the fixed list of navigation sections, each with an
 * id, a label and a drawable. Each entry is stored both in display order in ITEMS and by id in
 * ITEM_MAP. The Customer Lookup entry is included only if the admin check passes for the
 * application found by reflection, and Exit is always added last.
 */
package com.syledex.content;

import android.app.Application;

import com.syledex.R;
import com.syledex.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionItems {
    /**
     * Ids are not positions: "11" is the second entry and "2" the sixth, so callers should look up
     * by id through ITEM_MAP.
     */
    public static List<SectionItem> ITEMS = new ArrayList<SectionItem>();
    public static Map<String, SectionItem> ITEM_MAP = new HashMap<String, SectionItem>();
    public static Utilities utilities = new Utilities();
    static {
        addItem(new SectionItem("1", "System Status", R.drawable.security));
        addItem(new SectionItem("11", "Security Sensors", R.drawable.securitysensors));
        addItem(new SectionItem("3", "Security Cameras", R.drawable.camera_icon));
        addItem(new SectionItem("4", "Devices", R.drawable.devices));
        addItem(new SectionItem("6", "Weather Alerts", R.drawable.tornado));
        addItem(new SectionItem("2", "Temperature", R.drawable.tempicon));
        addItem(new SectionItem("13", "Notifications", R.drawable.notification));
        addItem(new SectionItem("12", "Security", R.drawable.securitysettings));
        addItem(new SectionItem("5", "Settings", R.drawable.settings));
        // Evaluated only once during static initialization, so a later change in admin access does
        // not change the list while the class stays loaded.
        if(utilities.isAdminAccess(getApplicationUsingReflection())) {
            addItem(new SectionItem("14", "Customer Lookup", R.drawable.search_icon));
        }
        addItem(new SectionItem("10", "Exit", R.drawable.exit));
    }

    /**
     * A repeated id would add a second entry to ITEMS while the map kept only the later one. The
     * ids added here are all distinct.
     */
    private static void addItem(SectionItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    public static class SectionItem {
        public String id;
        public String content;
        public int imageID;

        public SectionItem(String id, String content,int imageID) {
            this.id = id;
            this.content = content;
            this.imageID = imageID;
        }

        /**
         * Returning the label means any view that renders items through toString shows the section
         * name.
         */
        @Override
        public String toString() {
            return content;
        }
    }


    /**
     * Calls the framework's ActivityThread.currentApplication through reflection, so no Context
     * has to be passed in. Any exception, such as the class or method being unavailable, yields
     * null.
     */
    public static Application getApplicationUsingReflection() {
        Application application = null;
        try {
            application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null, (Object[]) null);
        } catch (Exception e) {
            return null;
        }
        return application;
    }
}
