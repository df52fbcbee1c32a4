/* Stand-in for the Play Store's ReviewInfo. */
package com.google.android.play.core.review;

public class ReviewInfo {
}
