/*
 * Stand-in for the ad union's report service (no server here): each report is written to the log
 * under the tag "AdReporter".
 */
package com.elvatix.adunion.core.report;

import android.util.Log;

import com.elvatix.adunion.core.model.AdPosition;

public class AdReporter {

    public static void reportRequest(AdPosition position, String type) {
        report("request", position, type);
    }

    public static void reportShow(AdPosition position, String type) {
        report("show", position, type);
    }

    public static void reportClick(AdPosition position, String type) {
        report("click", position, type);
    }

    private static void report(String event, AdPosition position, String type) {
        Log.i("AdReporter", event + " " + position.id + " " + position.network + " " + type);
    }
}
