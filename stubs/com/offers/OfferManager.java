/*
 * Stand-in for the offers SDK (com.offers.OfferManager), which can't be had here: it keeps what it
 * is given, its offer wall is a plain dialog saying that no offers can be had, and like a billing
 * stand-in its trial check answers unpaid (a period of 0 days) unless a test's own call granted a
 * period with grantTrial.
 */
package com.offers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OfferManager {

    /** Told the period of the trial that the user earned, in days; 0 for none. */
    public interface TrialCheckCallback {
        void onTrialChecked(long period);
    }

    /** Told when a trial's days have passed. */
    public interface TrialCallback {
        void onTrialEnded(Context context);
    }

    public static Activity activity;

    public static String launchTarget;

    public static String activityName;

    public static String serviceName;

    static long grantedPeriod = 0;

    public static void start(Activity activity, String launchTarget) {
        OfferManager.activity = activity;
        OfferManager.launchTarget = launchTarget;
    }

    public static void setActivityName(String name) {
        activityName = name;
    }

    public static void setServiceName(String name) {
        serviceName = name;
    }

    /** For tests only: the period that the next trial checks answer. */
    public static void grantTrial(long days) {
        grantedPeriod = days;
    }

    public static void showOffers(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Offers")
                .setMessage("No offers can be had here.")
                .setPositiveButton("OK", null)
                .show();
    }

    public static void checkTrial(Context context, TrialCheckCallback callback) {
        callback.onTrialChecked(grantedPeriod);
    }

    public static void startTrial(final Context context, int days, final TrialCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                callback.onTrialEnded(context);
            }
        }, days * 24L * 60 * 60 * 1000);
    }
}
