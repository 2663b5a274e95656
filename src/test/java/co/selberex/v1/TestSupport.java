package co.selberex.v1;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import co.selberex.v1.core.BaseContainerFragment;
import co.selberex.v1.core.MainActivity;
import co.selberex.v1.core.Profile;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: the stub server, a fresh Profile, MainActivity started as Android starts
 * it, drawer rows clicked as a user clicks them, and waiting for background work.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Brings the stub server up on the port that http.proxyPort names, once per JVM. */
    public static void startStub() {
        try {
            Class.forName("StubServer").getMethod("ensureStarted", int.class)
                    .invoke(null, Integer.getInteger("http.proxyPort", 18080));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's preferences file. */
    public static android.content.SharedPreferences prefs() {
        return context().getSharedPreferences("co.selberex.v1", Context.MODE_PRIVATE);
    }

    /** Forgets the process-wide Profile, so the next Profile.get reads the save file again. */
    public static void freshProfile() {
        try {
            Field f = Profile.class.getDeclaredField("sProfile");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts MainActivity with the gender chosen (as the launcher stores it) and a fresh Profile;
     * its first run seeds the categories.
     */
    public static ActivityController<MainActivity> launchMain(boolean male) {
        startStub();
        freshProfile();
        prefs().edit().putBoolean("male", male).commit();
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Clicks row position (0 Home, 1 Photos, 2 Items, 3 Closet) of the left drawer. */
    public static BaseContainerFragment showSection(MainActivity activity, int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position,
                position);
        idle();
        String[] tags = {"Home", "Photos", "Items", "Closet"};
        return (BaseContainerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(tags[position]);
    }

    /** The screen a container shows now. */
    public static Fragment shown(BaseContainerFragment container) {
        return container.getChildFragmentManager().findFragmentById(R.id.container_framelayout);
    }

    /** The fragment a manager shows in the given view id. */
    public static Fragment shownIn(FragmentManager manager, int id) {
        manager.executePendingTransactions();
        return manager.findFragmentById(id);
    }

    /** Runs what waits on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for every AsyncTask started so far (AsyncTask.execute runs them one after another, so
     * once a task queued behind them has run, they are done), then runs what they posted.
     */
    public static void finishAsyncTasks() throws Exception {
        FutureTask<Void> after = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get(10, TimeUnit.SECONDS);
        idle();
    }

    /**
     * Idles the main looper until the condition holds (background tasks run on real threads and
     * post their results there), failing after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lays the view tree out at a phone's size, as a frame would, and runs its layout listeners. */
    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        idle();
    }

    /** Every text shown in a view tree, depth first. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
