/*
 * Stand-in for the BugSense crash-report service's client library, which no registry serves.
 * A plain stand-in: the session starts nowhere and no crash is reported.
 */
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {

    public static void initAndStartSession(Context context, String apiKey) {
    }
}
