/*
 * Gives each activity one headless Fragment and records the elapsed-realtime clock on every resume
 * and pause; BaseActivity creates one tracker per activity in onCreate and forwards these
 * callbacks to it.
 */
package com.obvono.loan.app.activity;

import android.app.Activity;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityStateTracker {

    private Map<String, ArrayList<Fragment>> fragmentMap = new HashMap<>();
    /**
     * Milliseconds since boot, counting deep sleep, taken at the most recent resume or pause.
     */
    private long lastEventTime;
    /**
     * The tracker owns one Fragment instance, so a tracker adds at most this one fragment to its
     * activity.
     */
    private Fragment placeholderFragment;

    public ActivityStateTracker() {
        placeholderFragment = new Fragment();
    }

    public void onActivityCreated(AppCompatActivity activity) {
        attachFragment(activity);
    }

    public void onActivityResumed(Activity activity) {
        lastEventTime = SystemClock.elapsedRealtime();
    }

    public void onActivityPaused(Activity activity) {
        lastEventTime = SystemClock.elapsedRealtime();
    }

    private void attachFragment(AppCompatActivity activity) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Adding with a tag and no container attaches the fragment with no view, tagged with the
        // Fragment class name.
        transaction.add(placeholderFragment, Fragment.class.getName());
        // Committing with allowed state loss avoids an IllegalStateException if the activity has
        // already saved its state, at the cost that the add may not be restored.
        transaction.commitAllowingStateLoss();
    }

}
