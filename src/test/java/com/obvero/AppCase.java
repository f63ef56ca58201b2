/*
 * Base for the app's Robolectric tests. Before each test, startApp sends System.out to a buffer,
 * installs a Play Store package that handles market links, gives the active network internet
 * capability, launches an activity and points UnityPlayer's static activity and context at it.
 * sent() later picks the "UnitySendMessage " lines from that buffer, and restoreOut puts the real
 * stream back after the test. idle(), idleUntil() and setStatic() let subclasses run queued
 * main-looper work and reset static fields.
 */
package com.obvero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app on a phone with the Play Store and a network, started as the host starts it; records
 * what reaches Unity through UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected Application app;
    protected Activity activity;
    /**
     * Holds everything printed during one test; it is never cleared, so sent() returns every
     * message since the test began.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void startApp() {
        stdout = System.out;
        // Auto-flush makes each printed line reach the buffer at once.
        System.setOut(new PrintStream(out, true));
        app = RuntimeEnvironment.getApplication();
        // The store is installed before the activity starts, so code that runs at launch already
        // finds it.
        installPlayStore();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Marks the active network as having internet, so connectivity checks see the device as
        // online.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        // setup() takes the activity through its lifecycle to the resumed state.
        activity = Robolectric.buildActivity(Activity.class, launchIntent()).setup().get();
        // Tests can set currentActivity to null afterwards to make calls run with no activity.
        UnityPlayer.currentActivity = activity;
        UnityPlayer.currentContext = activity;
    }

    @After
    public void restoreOut() {
        System.setOut(stdout);
    }

    protected Intent launchIntent() {
        return new Intent(Intent.ACTION_MAIN);
    }

    protected void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        // The activity and its filter for ACTION_VIEW with the market scheme let a market: link
        // resolve to the store.
        ComponentName market = new ComponentName(store.packageName, "com.android.vending.MarketActivity");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(market);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(market, links);
    }

    protected void removePlayStore() {
        // Undoes installPlayStore, removing both the activity and the package.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.android.vending", "com.android.vending.MarketActivity"));
        shadowOf(app.getPackageManager()).removePackage("com.android.vending");
    }

    protected static void idle() {
        // Runs the tasks already queued on the main looper, in the calling thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for background threads' results. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms for up to 10 seconds; a timeout doesn't fail here, it just idles once
        // more and leaves the caller's assertion to fail.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(5);
        }
        idle();
    }

    /** The messages sent to Unity, as "object.method(message)". */
    protected List<String> sent() {
        List<String> messages = new ArrayList<>();
        for (String line : out.toString().split("\n")) {
            if (line.startsWith("UnitySendMessage ")) {
                messages.add(line.substring("UnitySendMessage ".length()));
            }
        }
        return messages;
    }

    /**
     * Works only for static fields, since the value is set with a null target; used to reset state
     * that would otherwise carry from one test to the next.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
