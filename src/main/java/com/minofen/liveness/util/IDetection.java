/*
 * Builds the prompt views, the action order and the prompt animations, then shows each action's
 * name and countdown on the main thread. viewsInit must run before changeType or handleNotPass,
 * since both index mAnimViews. changeType skips the slide when animationInit has not loaded the
 * animations. Its work is posted to a main-looper handler, so mCurShowIndex and curType change
 * only there. onDestroy drops every pending post, so no queued prompt touches the views after
 * that.
 */
package com.minofen.liveness.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.megvii.livenessdetection.Detector;
import com.minofen.liveness.R;
import com.minofen.liveness.model.LivenessBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The action sequence of a session and its prompts: three actions in random order, each named in
 * one of two prompt views at the bottom of the screen that take turns sliding in, with the seconds
 * left for it.
 */
public class IDetection {

    /**
     * Three of the four actions are used, so one is always left out.
     */
    private static final int STEP_COUNT = 3;
    private static final int PROMPT_MARGIN_DP = 120;

    public List<Detector.DetectionType> mDetectionSteps;
    public View[] mAnimViews;
    public int mCurShowIndex = -1;
    private final Activity activity;
    private final RelativeLayout rootView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Animation animationIn;
    private Animation animationOut;
    private Detector.DetectionType curType;

    /**
     * The bean's rule and level choose the actions; only rule 0 and level 0 exist, which use the
     * sequence made here.
     */
    public IDetection(Activity activity, RelativeLayout rootView, LivenessBean bean) {
        this.activity = activity;
        this.rootView = rootView;
    }

    public void viewsInit() {
        // Two views, so one can slide out while the other slides in.
        mAnimViews = new View[2];
        for (int i = 0; i < mAnimViews.length; i++) {
            TextView prompt = new TextView(activity);
            prompt.setGravity(Gravity.CENTER);
            prompt.setTextColor(Color.WHITE);
            prompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // Hidden until changeType first names an action.
            prompt.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The dp margin is converted with the display density: 120 dp is 360 pixels at density
            // 3.
            params.bottomMargin = (int) (PROMPT_MARGIN_DP * activity.getResources().getDisplayMetrics().density);
            rootView.addView(prompt, params);
            mAnimViews[i] = prompt;
        }
    }

    /**
     * Loads the slide animations of the prompts; it may run off the UI thread.
     */
    public void animationInit() {
        animationIn = AnimationUtils.loadAnimation(activity, R.anim.liveness_rightin);
        animationOut = AnimationUtils.loadAnimation(activity, R.anim.liveness_leftout);
    }

    public void detectionTypeInit() {
        List<Detector.DetectionType> actions = new ArrayList<>(Arrays.asList(Detector.DetectionType.BLINK,
                Detector.DetectionType.MOUTH, Detector.DetectionType.NOD, Detector.DetectionType.SHAKE));
        // Shuffling and then taking the first three gives each session a random order and a random
        // dropped action.
        Collections.shuffle(actions);
        // Copied, so the steps list does not depend on the shuffled list behind the subList view.
        mDetectionSteps = new ArrayList<>(actions.subList(0, STEP_COUNT));
    }

    /**
     * After the delay, the next prompt view names the action; from the second action on it slides
     * in while the current one slides out.
     */
    public void changeType(final Detector.DetectionType type, long delay) {
        // Runs on the main looper after delay ms, so callers can queue several actions ahead; they
        // run in the order they fall due.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                curType = type;
                // Alternates 0, 1, 0, and so on: the first call uses view 0 and each later call
                // the other view.
                int next = mCurShowIndex < 0 ? 0 : (mCurShowIndex + 1) % mAnimViews.length;
                TextView prompt = (TextView) mAnimViews[next];
                prompt.setText(getDetectionName(type));
                prompt.setVisibility(View.VISIBLE);
                // The old prompt slides out and is hidden only when one is already showing and the
                // animations are loaded.
                if (mCurShowIndex >= 0 && next != mCurShowIndex && animationIn != null) {
                    mAnimViews[mCurShowIndex].startAnimation(animationOut);
                    mAnimViews[mCurShowIndex].setVisibility(View.INVISIBLE);
                    prompt.startAnimation(animationIn);
                }
                // Updated last, so the check above still sees the previous view.
                mCurShowIndex = next;
            }
        }, delay);
    }

    /**
     * The label shown in the prompt view for each action type.
     */
    public String getDetectionName(Detector.DetectionType type) {
        switch (type) {
            case BLINK:
                return "眨眨眼";
            case MOUTH:
                return "张张嘴";
            case NOD:
                return "点点头";
            case SHAKE:
                return "摇摇头";
            default:
                return "";
        }
    }

    /**
     * Shows the whole seconds left for the current action, rounded up.
     */
    public void handleNotPass(long remainTime) {
        // Returns until changeType has run. Otherwise remainTime in ms is rounded up, so 2001
        // shows 3s, 2000 shows 2s and 0 shows 0s.
        if (mCurShowIndex < 0 || curType == null) {
            return;
        }
        ((TextView) mAnimViews[mCurShowIndex]).setText(getDetectionName(curType) + " " + (remainTime + 999) / 1000 + "s");
    }

    public void onDestroy() {
        // A null token removes every pending post, including changeType's delayed prompts.
        handler.removeCallbacksAndMessages(null);
    }
}
