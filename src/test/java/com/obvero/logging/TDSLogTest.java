/*
 * Checks the log level filter and the launch extra that overrides it, by reading what reaches the
 * "Unity" log tag. TDSLog keeps its level, its override flag and its initialized flag in statics.
 * fresh() resets all three and clears the shadow log before each case.
 */
package com.obvero.logging;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.obvero.AppCase;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class TDSLogTest extends AppCase {
    @Before
    public void fresh() throws Exception {
        setStatic(TDSLog.class, "logLevel", 0);
        setStatic(TDSLog.class, "isLogLevelOverrideActive", false);
        setStatic(TDSLog.class, "initialized", false);
        ShadowLog.clear();
    }

    private static void launchedWith(String level) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (level != null) {
            intent.putExtra("tdsloglevel", level);
        }
        // getLogLevelOverride reads the extra from this activity, built with the given launch
        // intent.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class, intent).setup().get();
    }

    private static List<String> logged() {
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static void logEachLevel() {
        TDSLog.error("e");
        TDSLog.warning("w");
        TDSLog.info("i");
        TDSLog.verbose("v");
    }

    @Test
    public void eachLevelShowsItsMessagesAndTheMoreSevereOnes() {
        // Traced: level 0 shows only e; level 1 adds w; level 3 shows all four; level -1 shows
        // nothing. That gives e, then e w, then e w i v.
        logEachLevel();
        TDSLog.setLogLevel(1);
        logEachLevel();
        TDSLog.setLogLevel(3);
        logEachLevel();
        TDSLog.setLogLevel(-1);
        logEachLevel();
        assertEquals(List.of("e", "e", "w", "e", "w", "i", "v"), logged());
    }

    @Test
    public void theLaunchExtraOverridesTheLevelAndIsReadOnce() {
        launchedWith("verbose");
        assertEquals(3, TDSLog.getLogLevelOverride());
        // The second launch with "error" is ignored because the extra is read only once, so the
        // override stays 3.
        launchedWith("error");
        assertEquals(3, TDSLog.getLogLevelOverride());
    }

    @Test
    public void withoutAKnownExtraThereIsNoOverride() throws Exception {
        // An unknown value such as "loud" sets no override, which is reported as -1.
        launchedWith("loud");
        assertEquals(-1, TDSLog.getLogLevelOverride());
        fresh();
        launchedWith(null);
        assertEquals(-1, TDSLog.getLogLevelOverride());
        // At level 0 with no override, info is filtered out.
        TDSLog.info("hidden");
        assertEquals(List.of(), logged());
    }
}
