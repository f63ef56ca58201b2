/*
 * Turns a Robolectric test into a scripted Android device: it fakes telephony, an optional store
 * package and network, the host's memory, a launched activity and the app's declared content
 * providers, then runs a file of call lines against it. Each line is split into words and matched
 * by reflection to a public constructor or method whose parameters all convert from those words.
 * That member is invoked, and its result is printed and, if the line names it, kept in results for
 * later "$name" words. Interface parameters become proxies that print each callback. The main
 * looper is idled after setup and after every line, so work a call posted runs before the next
 * line.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unity's part, under Robolectric: a phone with telephony, the Play Store and a network (each of
 * the last two switched off by -DplayStore=off or -Dnetwork=off), an app started with the launch
 * extras of -Dextras=KEY=VALUE,..., and the calls of -Dcalls=FILE made as Unity's
 * AndroidJavaClass, AndroidJavaObject and AndroidJavaProxy would make them.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /**
     * Named results of earlier lines, read back by "$name" words; "activity" is stored before the
     * first line runs, and a null result is stored like any other, since lookup tests containsKey.
     */
    private final Map<String, Object> results = new HashMap<>();

    /**
     * All device setup finishes before the calls file is read, because the calls reach the
     * activity and providers made here.
     */
    @Test
    public void run() throws Exception {
        // Log output goes to standard output, so it interleaves with the "> " echoes, results and
        // "! " failures printed below.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // Any value but "off", including no property at all, installs the store package and an
        // activity that answers ACTION_VIEW intents with a market: URI in the default category.
        if (!"off".equals(System.getProperty("playStore"))) {
            PackageInfo store = new PackageInfo();
            store.packageName = "com.android.vending";
            packageManager.installPackage(store);
            ComponentName market = new ComponentName(store.packageName, "com.android.vending.MarketActivity");
            IntentFilter marketLinks = new IntentFilter(Intent.ACTION_VIEW);
            marketLinks.addCategory(Intent.CATEGORY_DEFAULT);
            marketLinks.addDataScheme("market");
            // The activity is registered before the filter so the filter has a component to attach
            // to.
            packageManager.addActivityIfNotPresent(market);
            packageManager.addIntentFilterForActivity(market, marketLinks);
        }
        // The app came from the Play Store when there is one, and was side-loaded otherwise.
        String installer = "off".equals(System.getProperty("playStore")) ? null : "com.android.vending";
        // With no store both installer fields are null.
        packageManager.setInstallSourceInfo(app.getPackageName(), installer, installer);
        // The app was installed just now.
        PackageInfo installed = packageManager.getInternalMutablePackageInfo(app.getPackageName());
        // Equal first-install and last-update times describe an app that was never updated.
        installed.firstInstallTime = installed.lastUpdateTime = System.currentTimeMillis();
        // The device's memory is this machine's.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Each line reads like "MemTotal:  16318480 kB"; splitting on whitespace gives the name,
        // the number and the unit, and the number in kB times 1024 is bytes, here 16710123520. The
        // file exists on Linux hosts only; without it readAllLines throws and the test fails. The
        // other MemoryInfo fields keep their defaults.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            String[] field = line.split("\\s+");
            if (field[0].equals("MemTotal:")) {
                memory.totalMem = Long.parseLong(field[1]) * 1024;
            } else if (field[0].equals("MemAvailable:")) {
                memory.availMem = Long.parseLong(field[1]) * 1024;
            }
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Only "off" removes the active network; otherwise the default active network gets a
        // capability set holding only INTERNET.
        if ("off".equals(System.getProperty("network"))) {
            shadowOf(connectivity).setActiveNetworkInfo(null);
        } else {
            NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
            shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        }

        Intent launch = new Intent(Intent.ACTION_MAIN);
        String extras = System.getProperty("extras", "");
        // An empty property gives no extras, since splitting "" would yield one empty item. Each
        // item splits at its first '=', so "a=1,b=x=y" gives a="1" and b="x=y". Values are always
        // strings, and an item with no '=' throws and ends the test.
        for (String extra : extras.isEmpty() ? new String[0] : extras.split(",")) {
            String[] pair = extra.split("=", 2);
            launch.putExtra(pair[0], pair[1]);
        }
        // setup() drives the activity through create, start and resume before get() returns it.
        Activity activity = Robolectric.buildActivity(Activity.class, launch).setup().get();
        // Plugin code reading UnityPlayer.currentActivity or currentContext finds this activity.
        UnityPlayer.currentActivity = activity;
        UnityPlayer.currentContext = activity;
        results.put("activity", activity);

        // Android creates the manifest's content providers when the app starts.
        PackageInfo own = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        // providers is null when the manifest declares none. Each provider class is loaded by name
        // and registered under its authority; a class that cannot be loaded ends the test.
        for (ProviderInfo provider : own.providers == null ? new ProviderInfo[0] : own.providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        // Runs what startup posted to the main looper before the first call.
        idle();

        // The property must name a readable file; the whole file is read before the first line
        // runs.
        String calls = System.getProperty("calls");
        for (String line : Files.readAllLines(Paths.get(calls))) {
            List<String> words = split(line);
            // Blank and comment-only lines yield no words and are neither echoed nor idled after.
            if (words.isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                call(words);
            } catch (Exception e) {
                // Reflection wraps what the called code throws, so its cause is printed instead,
                // e.g. "! java.lang.IllegalStateException: ..."; the harness's own errors have no
                // cause and print as themselves. A failed line does not stop later lines.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("! " + cause);
            }
            // Idles after failed lines too.
            idle();
        }
    }

    /**
     * Handles "wait MS" or "[name =] TARGET METHOD ARGS...", where TARGET is a "$name" for an
     * instance or a class name for static methods and, with METHOD "new", constructors.
     */
    private void call(List<String> words) throws Exception {
        if (words.get(0).equals("wait")) {
            // Advances the main looper's clock in 10 ms steps while sleeping 10 ms of real time,
            // so both delayed looper tasks and other threads progress; "wait 500" runs about 50
            // rounds.
            long end = System.currentTimeMillis() + Long.parseLong(words.get(1));
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
            return;
        }
        String name = null;
        // "ad = Cls new 5" sets name to "ad" and leaves the words [Cls, new, 5].
        if (words.size() > 2 && words.get(1).equals("=")) {
            name = words.get(0);
            words = words.subList(2, words.size());
        }
        String target = words.get(0);
        String method = words.get(1);
        List<String> args = words.subList(2, words.size());
        Object object = target.startsWith("$") ? lookup(target) : null;
        // Methods are looked up on the stored value's runtime class.
        Class<?> type = object != null ? object.getClass() : Class.forName(target);

        List<Executable> candidates = new ArrayList<>();
        if (method.equals("new")) {
            candidates.addAll(Arrays.asList(type.getConstructors()));
        } else {
            for (Method m : type.getMethods()) {
                // With an instance, both its instance and static methods match; with a class name,
                // only static ones.
                if (m.getName().equals(method) && (object != null || Modifier.isStatic(m.getModifiers()))) {
                    // Lets a public method declared on a non-public class still be invoked.
                    m.setAccessible(true);
                    candidates.add(m);
                }
            }
        }
        // A word converts to a String parameter too, so those overloads are tried last.
        candidates.sort(Comparator.comparing(c -> Arrays.asList(c.getParameterTypes()).contains(String.class)));
        for (Executable candidate : candidates) {
            // The first candidate whose every parameter converts is the one called; null means it
            // did not fit.
            Object[] values = convertAll(args, candidate.getParameterTypes());
            if (values == null) {
                continue;
            }
            // For a static method, object is null and invoke ignores it.
            Object result = candidate instanceof Constructor
                    ? ((Constructor<?>) candidate).newInstance(values)
                    : ((Method) candidate).invoke(object, values);
            // A named line stores and prints the result even when it is null; an unnamed one
            // prints constructor and non-void results only, so a void method prints nothing.
            if (name != null) {
                results.put(name, result);
                System.out.println(name + " = " + show(result));
            } else if (!(candidate instanceof Method) || ((Method) candidate).getReturnType() != void.class) {
                System.out.println("-> " + show(result));
            }
            return;
        }
        // Reached when no overload fits, including when a "$name" is unknown, since lookup's
        // exception counts as a mismatch; run prints it as "! ...".
        throw new IllegalArgumentException("no " + type.getName() + "." + method + " takes " + args);
    }

    /**
     * Returns null for a wrong argument count or any RuntimeException from convert, such as a
     * failed parse or an unknown enum name, so call tries the next overload.
     */
    private Object[] convertAll(List<String> args, Class<?>[] types) {
        if (args.size() != types.length) {
            return null;
        }
        Object[] values = new Object[types.length];
        try {
            for (int i = 0; i < types.length; i++) {
                values[i] = convert(args.get(i), types[i]);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return values;
    }

    /**
     * Converts one word to the given type, or throws to say it does not fit.
     */
    private Object convert(String word, Class<?> type) {
        // For a primitive, "null" falls through and fails to parse.
        if (word.equals("null") && !type.isPrimitive()) {
            return null;
        }
        if (word.startsWith("$")) {
            Object value = lookup(word);
            // Checked against the boxed type, so a stored Integer fits an int parameter.
            if (!box(type).isInstance(value)) {
                throw new IllegalArgumentException(word);
            }
            return value;
        }
        // A String parameter takes any word as is, including "5" or "true".
        if (type == String.class) {
            return word;
        }
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(word);
        }
        if (type == long.class || type == Long.class) {
            return Long.parseLong(word);
        }
        if (type == float.class || type == Float.class) {
            return Float.parseFloat(word);
        }
        if (type == double.class || type == Double.class) {
            return Double.parseDouble(word);
        }
        // Only exactly "true" or "false" fit, since parseBoolean would turn any other word into
        // false.
        if ((type == boolean.class || type == Boolean.class) && (word.equals("true") || word.equals("false"))) {
            return Boolean.parseBoolean(word);
        }
        if (type.isEnum()) {
            return Enum.valueOf(type.asSubclass(Enum.class), word);
        }
        if (type.isArray()) {
            // Items are comma-separated and converted by element type, so "1,2,3" fits int[] as
            // {1, 2, 3} and "" gives an empty array; an item cannot itself hold a comma.
            String[] items = word.isEmpty() ? new String[0] : word.split(",");
            Object array = Array.newInstance(type.getComponentType(), items.length);
            for (int i = 0; i < items.length; i++) {
                Array.set(array, i, convert(items[i], type.getComponentType()));
            }
            return array;
        }
        // Any word fits an interface parameter; the word's text is not used.
        if (type.isInterface()) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, a) -> {
                // equals and hashCode go by identity, and toString returns "callback" and the
                // interface name.
                if (m.getDeclaringClass() == Object.class) {
                    switch (m.getName()) {
                        case "equals": return proxy == a[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        default: return "callback " + type.getSimpleName();
                    }
                }
                List<String> shown = new ArrayList<>();
                // a is null for a method without parameters.
                for (Object arg : a == null ? new Object[0] : a) {
                    shown.add(show(arg));
                }
                System.out.println("callback " + type.getSimpleName() + "." + m.getName() + "(" + String.join(", ", shown) + ")");
                // A boolean method gets false, and void or reference-returning methods get null.
                return m.getReturnType() == boolean.class ? false : m.getReturnType().isPrimitive() && m.getReturnType() != void.class ? 0 : null;
            });
        }
        throw new IllegalArgumentException(word);
    }

    private Object lookup(String word) {
        // Drops the leading "$", so "$ad" reads the result named "ad".
        String key = word.substring(1);
        if (!results.containsKey(key)) {
            throw new IllegalArgumentException("no result named " + key);
        }
        return results.get(key);
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        // A new one-element primitive array holds a zero, which Array.get returns boxed, so int
        // gives Integer.
        return Array.get(Array.newInstance(type, 1), 0).getClass();
    }

    private static String show(Object value) {
        // Object arrays print their elements, nested ones too.
        if (value instanceof Object[]) {
            return Arrays.deepToString((Object[]) value);
        }
        // A Context prints as its class's simple name, e.g. "Activity"; everything else goes
        // through String.valueOf, so null prints "null".
        return value instanceof Context ? value.getClass().getSimpleName() : String.valueOf(value);
    }

    private static void idle() {
        // Runs the tasks due now without moving the looper's clock; delayed tasks need a "wait"
        // line.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Words separated by spaces; a double-quoted word may hold spaces, "" is the empty word, \"
     * is a quote in a word, and # starts a comment.
     */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        boolean escaped = false;
        for (char c : line.toCharArray()) {
            // A backslash escapes the next character inside or outside quotes, so x\ y is the one
            // word "x y"; a trailing backslash is dropped.
            if (!escaped && c == '\\') {
                escaped = true;
            } else if (escaped) {
                escaped = false;
                // An escape can start a word.
                word = word == null ? new StringBuilder() : word;
                word.append(c);
            } else if (quoted) {
                if (c == '"') {
                    quoted = false;
                } else {
                    // The opening quote created the word, so it is never null here; spaces and #
                    // are literal inside quotes.
                    word.append(c);
                }
            } else if (c == '#') {
                // Everything after an unquoted # is ignored.
                break;
            } else if (c == '"') {
                quoted = true;
                // Creating the builder at the quote is what makes "" an empty word; a quote inside
                // a word continues it, so ab"c d" is "abc d".
                word = word == null ? new StringBuilder() : word;
            } else if (c == ' ' || c == '\t') {
                // word is null between words, so runs of spaces produce no empty words.
                if (word != null) {
                    words.add(word.toString());
                    word = null;
                }
            } else {
                word = word == null ? new StringBuilder() : word;
                word.append(c);
            }
        }
        // The last word is kept even when a quote is left open.
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }
}
