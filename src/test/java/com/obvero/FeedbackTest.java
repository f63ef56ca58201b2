/*
 * Tests the native popup, safe area and haptics helpers. The popup goes through the main looper
 * and reports button presses to Unity, read back with sent(); the safe area must match the decor
 * view's size; HapticHelper is checked against Robolectric's shadow vibrator and the root view's
 * last haptic feedback.
 */
package com.obvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVibrator;

import java.util.List;

public class FeedbackTest extends AppCase {
    /**
     * Idling lets the dialog be built on the main looper before it is fetched as the latest
     * dialog.
     */
    private static AlertDialog popup(String cancel) {
        NativePopup.ShowPopup("Title", "Text", "OK", cancel);
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void popupButtonsReachUnityAndAnEmptyCancelLabelHasNoButton() {
        popup("Cancel").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        popup("Cancel").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // An empty cancel label hides the negative button; nothing is clicked here, so only two
        // messages reach Unity.
        assertEquals(View.GONE, popup("").getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(List.of("NativePopupAndroidCallback.OnOkAction()", "NativePopupAndroidCallback.OnCancelAction()"), sent());
    }

    @Test
    public void safeAreaIsTheWindowWithoutACutout() {
        View decor = activity.getWindow().getDecorView();
        assertEquals(decor.getWidth(), SafeArea.getWidth());
        assertEquals(decor.getHeight(), SafeArea.getHeight());
        // Guards against the equality checks above passing on a view with zero size.
        assertTrue(SafeArea.getWidth() > 0);
        // With no display cutout, all four offsets are zero.
        assertEquals(List.of(0, 0, 0, 0),
                List.of(SafeArea.getTopOffset(), SafeArea.getRightOffset(), SafeArea.getBottomOffset(), SafeArea.getLeftOffset()));
    }

    @Test
    public void hapticsVibrateRegisteredShapesEffectsAndRawPatterns() {
        HapticHelper haptics = new HapticHelper();
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        assertTrue(haptics.hasVibrator(activity));
        assertFalse(haptics.hasVibrator(null));
        // The shadow vibrator reports no amplitude control until it is switched on.
        assertFalse(haptics.hasAmplitudeControl(activity));
        vibrator.setHasAmplitudeControl(true);
        assertTrue(haptics.hasAmplitudeControl(activity));
        assertEquals(1, haptics.registerShape(new long[] {100, 50}, new int[] {255, 0}));
        // Shape ids count up from 1 in order of registration, and a null amplitude array is
        // accepted.
        assertEquals(2, haptics.registerShape(new long[] {30, 30, 30}, null));
        haptics.triggerShape(2);
        assertTrue(vibrator.isVibrating());
        // Each vibration is stopped before the next trigger so the next isVibrating check sees
        // only that trigger's effect.
        haptics.stopVibrating();
        assertFalse(vibrator.isVibrating());
        haptics.triggerRaw(new long[] {10, 20}, new int[] {100, 200});
        assertTrue(vibrator.isVibrating());
        assertEquals(Build.MANUFACTURER, haptics.GetManufacturer());
    }

    @Test
    public void shapeIdsStartAtOneAndOthersAreIgnored() {
        HapticHelper haptics = new HapticHelper();
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        haptics.registerShape(new long[] {100}, null);
        // With only shape 1 registered, ids 0, -1 and 2 start nothing and throw nothing.
        for (int id : new int[] {0, -1, 2}) {
            haptics.triggerShape(id);
            assertFalse("shape " + id, vibrator.isVibrating());
        }
        haptics.triggerShape(1);
        assertTrue(vibrator.isVibrating());
    }

    @Test
    public void amplitudesAreUsedOnlyWhenTheyMatchThePattern() {
        HapticHelper haptics = new HapticHelper();
        long[] pattern = {100, 50, 100};
        // Three amplitudes for a three-step pattern are used as given; -1 means the waveform does
        // not repeat.
        assertEquals(VibrationEffect.createWaveform(pattern, new int[] {255, 0, 128}, -1),
                haptics.CreateShape(pattern, new int[] {255, 0, 128}));
        // One amplitude, or none, doesn't match the pattern, so the waveform is built without
        // amplitudes.
        assertEquals(VibrationEffect.createWaveform(pattern, -1), haptics.CreateShape(pattern, new int[] {255}));
        assertEquals(VibrationEffect.createWaveform(pattern, -1), haptics.CreateShape(pattern, null));
    }

    @Test
    public void eachIndexPlaysItsPredefinedEffect() {
        HapticHelper haptics = new HapticHelper();
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        View root = activity.findViewById(android.R.id.content).getRootView();
        // Stopping before each trigger makes every check see that index's own vibration.
        for (int index : new int[] {0, 3, 7}) {
            haptics.stopVibrating();
            haptics.trigger(index);
            assertTrue("index " + index, vibrator.isVibrating());
        }
        haptics.stopVibrating();
        haptics.trigger(2);
        // Index 2 uses the root view's CONFIRM haptic and index 6 its REJECT, not the vibrator,
        // which stays off.
        assertEquals(HapticFeedbackConstants.CONFIRM, shadowOf(root).lastHapticFeedbackPerformed());
        haptics.trigger(6);
        assertEquals(HapticFeedbackConstants.REJECT, shadowOf(root).lastHapticFeedbackPerformed());
        assertFalse(vibrator.isVibrating());
    }
}
