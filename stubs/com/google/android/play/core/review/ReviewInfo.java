// Stand-in for Play In-App Review's ReviewInfo: a token for one launch.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {}
}
