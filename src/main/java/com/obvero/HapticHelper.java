/*
 * Plays haptic feedback for the Unity activity, either as predefined effects picked by a small
 * index or as custom waveforms built from timing and amplitude arrays. The vibrator and root view
 * are fetched once, when an instance is created, so UnityPlayer.currentActivity must already be
 * set then. Custom waveforms can be played at once with triggerRaw, or stored with registerShape,
 * which returns a 1-based ID that triggerShape accepts, as does trigger below API 29. hasVibrator
 * and hasAmplitudeControl take their own Context and do not gate the trigger methods.
 */
package com.obvero;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class HapticHelper {
    public String GetManufacturer()
    {
        return Build.MANUFACTURER;
    }

    // Get vibrator.
    private final Vibrator vibrator = UnityPlayer.currentActivity.getSystemService(Vibrator.class);
    /**
     * Root view of the content frame, used for the confirm and reject effects, which go through
     * the view's haptic feedback instead of the vibrator.
     */
    private final View view = UnityPlayer.currentActivity.findViewById(android.R.id.content).getRootView();
    /**
     * Shapes are kept in registration order, and a shape's ID is its list position plus one;
     * entries are never removed.
     */
    private final ArrayList<VibrationEffect> registeredShapes = new ArrayList<VibrationEffect>();

    public boolean hasVibrator(Context context)
    {
        if (context == null)
        {
            Log.d("[TDSSDK][Haptic]", "Context is null.");
            return false;
        }

        // VibrationEffect needs API 26, so older devices report no usable vibrator even when the
        // hardware exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            Log.d("[TDSSDK][Haptic]", "Version is lower than Oreo (API level 26).");
            return false;
        }

        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null)
        {
            Log.d("[TDSSDK][Haptic]", "Vibrator is null.");
            return false;
        }

        if (!vibrator.hasVibrator())
        {
            Log.d("[TDSSDK][Haptic]", "Hardware does not have a vibrator.");
            return false;
        }

        return true;
    }

    public boolean hasAmplitudeControl(Context context)
    {
        // Runs every check of hasVibrator first, so a null context or a pre-API-26 device yields
        // false before the service is fetched again.
        if (!hasVibrator(context))
        {
            return false;
        }

        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if(!vibrator.hasAmplitudeControl())
        {
            Log.d("[TDSSDK][Haptic]", "Vibrator does not have amplitude control.");
            return false;
        }

        Log.d("[TDSSDK][Haptic]", "Vibrator has amplitude control, default amplitude: " + VibrationEffect.DEFAULT_AMPLITUDE);
        return true;
    }

    // Below API 29 the index is treated as a registered shape ID.
    public void trigger(int shapeIndex)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {
            triggerShape(shapeIndex);
            return;
        }
        // Indices 1–2 share the confirm feedback and 4–6 share reject. Any other value not listed,
        // including negatives, plays a 100 ms one-shot at the default amplitude.
        switch(shapeIndex) {
            case 0:
            {
                vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK));
                break;
            }
            case 1:
            case 2:
            {
                view.performHapticFeedback(HapticFeedbackConstants.CONFIRM);
                break;
            }
            case 3:
            {
                vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK));
                break;
            }
            case 4:
            case 5:
            case 6:
            {
                view.performHapticFeedback(HapticFeedbackConstants.REJECT);
                break;
            }
            default:
            {
                vibrator.vibrate(VibrationEffect.createOneShot(100L, VibrationEffect.DEFAULT_AMPLITUDE));
                break;
            }
        }

    }

    //index - pass in shape ID from registerShape
    public void triggerShape(int index)
    {
        // IDs run from 1 to the list size, and 0, negatives and unknown IDs are ignored silently;
        // e.g. after two registrations, ID 2 plays list entry 1 and ID 3 does nothing.
        if(index <= 0 || index > registeredShapes.size())
            return;
        VibrationEffect vibrationEffect = registeredShapes.get(index - 1);
        vibrator.vibrate(vibrationEffect);
    }

    public void triggerRaw(long[] pattern, int[] amplitudes)
    {
        VibrationEffect vibrationEffect = CreateShape(pattern, amplitudes);
        vibrator.vibrate(vibrationEffect);
    }
   
    public int registerShape(long[] pattern, int[] amplitudes)
    {
        //return an int, pointing to the shape in ArrayList
        VibrationEffect vibrationEffect = CreateShape(pattern, amplitudes);
        registeredShapes.add(vibrationEffect);
        // The size after adding is the new shape's 1-based ID, e.g. the first registration returns
        // 1.
        return registeredShapes.size();
    }

    public VibrationEffect CreateShape(long[] pattern, int[] amplitudes)
    {
        // Amplitudes are used only when there is one per timing entry; otherwise the waveform uses
        // the default amplitude. A repeat index of -1 plays the pattern once.
        if(amplitudes == null || amplitudes.length != pattern.length)
            return VibrationEffect.createWaveform(pattern, -1);
        else
            return VibrationEffect.createWaveform(pattern, amplitudes, -1);
    }

    // Stops the vibration that triggers haptic type.
    public void stopVibrating()
    {
        vibrator.cancel();
    }
}
