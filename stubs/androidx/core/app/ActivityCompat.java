// Stand-in for androidx.core's ActivityCompat (an AAR that no registry here serves): only
// getDisplayOrDefault, doing the real work.
package androidx.core.app;

import android.app.Activity;
import android.hardware.display.DisplayManager;
import android.view.Display;

public class ActivityCompat {
    /** The activity's display, or the default display when the activity has none. */
    public static Display getDisplayOrDefault(Activity activity) {
        try {
            Display display = activity.getDisplay();
            if (display != null) {
                return display;
            }
        } catch (UnsupportedOperationException e) {
            // The activity is not associated with a display.
        }
        DisplayManager displayManager = activity.getSystemService(DisplayManager.class);
        return displayManager.getDisplay(Display.DEFAULT_DISPLAY);
    }
}
