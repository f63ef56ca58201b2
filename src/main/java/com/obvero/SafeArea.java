/*
 * Tells Unity, in pixels, how far each edge of the window is covered by a display cutout, and
 * gives the window's decor size. Each offset getter calls getSafeArea afresh and returns 0 below
 * API 28 or when there is no cutout. getSafeArea starts from the window's own cutout insets. On
 * API 29 and up it recomputes them from the display's cutout, minus the gap between the window and
 * each display edge, and gets the window's position from getViewRect.
 */
package com.obvero;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

public class SafeArea
{
    public static int getHeight() {
        // Decor view size in pixels, which reads 0 until the view has been laid out.
        return UnityPlayer.currentActivity.getWindow().getDecorView().getHeight();
    }
    public static int getWidth() {
        return UnityPlayer.currentActivity.getWindow().getDecorView().getWidth();
    }
    public static int getTopOffset() {
        // api requirement for DisplayCutout
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            final DisplayCutout c = getSafeArea();
            if(c != null) {
                return c.getSafeInsetTop();
            }
        }
        return 0;
    }
    public static int getRightOffset() {
        // api requirement for DisplayCutout
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            final DisplayCutout c = getSafeArea();
            if(c != null) {
                return c.getSafeInsetRight();
            }
        }
        return 0;
    }
    public static int getBottomOffset() {
        // api requirement for DisplayCutout
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            final DisplayCutout c = getSafeArea();
            if(c != null) {
                return c.getSafeInsetBottom();
            }
        }
        return 0;
    }
    public static int getLeftOffset() {
        // api requirement for DisplayCutout
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            final DisplayCutout c = getSafeArea();
            if(c != null) {
                return c.getSafeInsetLeft();
            }
        }
        return 0;
    }

    // Returns the display cutout, reduced by the part of it already outside the window on API 29+.
    private static DisplayCutout getSafeArea()
    {
        final Activity activity = UnityPlayer.currentActivity;

        DisplayCutout safeArea = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            final WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            // On API 28 this window-relative cutout is the final result; on API 29 and up it is
            // replaced below whenever the display reports a cutout.
            safeArea = insets.getDisplayCutout();
            Log.d("SafeArea", "window insets: " + insets);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // Get top-level display information.
            final Display display = ActivityCompat.getDisplayOrDefault(activity);
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            final DisplayCutout cutout = display.getCutout();

            // Without a display cutout, the value read from the window insets above is returned
            // unchanged.
            if (cutout != null) {
                final Rect win = getViewRect();
                Log.d("SafeArea", "window rect: " + win);
                // Gap between the window and each display edge; e.g. a window rect of (0, 0, 1080,
                // 2340) on a 1080x2340 display gives 0 on every edge.
                Insets windowInsets = Insets.of(
                        win.left,
                        win.top,
                        displayMetrics.widthPixels-win.right,
                        displayMetrics.heightPixels-win.bottom
                );

                Log.d("SafeArea", "display cutout: " + cutout);
                // Subtracts the window's gap from the cutout inset on each edge and clamps
                // negatives to 0, so only cutout area inside the window counts; e.g. a top cutout
                // inset of 80 against a window gap of 24 leaves 56, and against 100 leaves 0.
                Insets remainingInsets = Insets.max(
                        Insets.subtract(
                                Insets.of(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom()),
                                windowInsets
                        ), Insets.NONE
                );
                //create a new DisplayCutout with the calculated insets
                safeArea = new DisplayCutout(remainingInsets, cutout.getBoundingRectLeft(), cutout.getBoundingRectTop(), cutout.getBoundingRectRight(), cutout.getBoundingRectBottom());
                Log.d("SafeArea", "calculated safe area: " + safeArea);
            }
        }

        return safeArea;
    }

    private static Rect getViewRect() {
        // Screen position of the decor view, sized to the display
        final Activity activity = UnityPlayer.currentActivity;

        Display display = ActivityCompat.getDisplayOrDefault(activity);
        View parent = activity.getWindow().getDecorView();

        int[] viewLocation = new int[2];
        Point size = new Point();
        display.getSize(size);
        parent.getLocationOnScreen(viewLocation);
        // The origin is the decor view's screen position and the size is the whole display; e.g.
        // location (0, 0) on a 1080x2340 display gives (0, 0, 1080, 2340).
        return new Rect(viewLocation[0], viewLocation[1],
                viewLocation[0] + size.x,
                viewLocation[1] + size.y);
    }
}
