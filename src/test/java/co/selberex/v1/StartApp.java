package co.selberex.v1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): plays Android's part in starting the app. It resolves the
 * manifest's LAUNCHER activity, starts it with the stub server up, follows the activity it hands
 * on to, if any, and prints what that first screen shows. Not a test: surefire runs it only when
 * asked for by name (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startStub();
        Intent intent = TestSupport.context().getPackageManager()
                .getLaunchIntentForPackage(TestSupport.context().getPackageName());
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            TestSupport.idle();
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + " ==");
        System.out.println("title: " + activity.getActionBar().getTitle());
        for (String text : TestSupport.texts(screen)) {
            System.out.println("  " + text);
        }
    }
}
