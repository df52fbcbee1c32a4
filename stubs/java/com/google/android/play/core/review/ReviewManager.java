/*
 * Stand-in for the Play Store's in-app review, which needs the Play Store on the device: a request
 * succeeds with a ReviewInfo, and a launch completes and logs that the flow ran.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("Review", "Review flow launched on " + activity.getLocalClassName());
        return new Task<>(null);
    }
}
