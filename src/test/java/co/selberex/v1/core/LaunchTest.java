/*
 * Starts the app the way the launcher does, through SplashActivity and its gender buttons, and
 * follows the intent it hands on into a MainActivity. The tests check the stored male preference,
 * the left drawer's rows and title, and the categories seeded into Profile. They also check that
 * once female is chosen, the Photos, Items and Closet sections use the female lists. setUp runs
 * TestSupport.startStub and freshProfile before each test, so every test starts with no stored
 * choice.
 */
package co.selberex.v1.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListAdapter;
import android.widget.ListView;

import co.selberex.v1.R;
import co.selberex.v1.TestSupport;
import co.selberex.v1.closet.FirstClosetFragment;
import co.selberex.v1.discover.BrandUtil;
import co.selberex.v1.photos.PhotosUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Launch and first run, and the gender choice that every section follows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        TestSupport.startStub();
        TestSupport.freshProfile();
    }

    /** Starts the launcher as Android does, taps a gender and starts what it hands on to. */
    private MainActivity choose(int button) {
        // The intent comes from the package manager, so the manifest's launcher entry is what gets
        // exercised.
        Intent launch = TestSupport.context().getPackageManager()
                .getLaunchIntentForPackage("co.selberex.v1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        splash.findViewById(button).performClick();
        // A gender tap must finish the splash and start MainActivity; that exact intent is then
        // built into a real MainActivity so any extras it carries reach it.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets the work posted during setup run before the drawer and Profile are read.
        TestSupport.idle();
        return main;
    }

    @Test
    public void launcherAsksOnceThenMainShowsDrawerAndSeedsCategories() {
        MainActivity main = choose(R.id.activity_splash_male);
        assertTrue(TestSupport.prefs().getBoolean("male", false));

        ListAdapter rows = ((ListView) main.findViewById(R.id.left_drawer)).getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            titles.add(((NavigationDrawerItem) rows.getItem(i)).getTitle());
        }
        assertEquals(Arrays.asList("Home", "Photos", "Items", "Closet"), titles);
        // The Closet row's icon is checked by its resource entry name, since the int id itself is
        // not stable to compare.
        assertEquals("nav_ic_closet", main.getResources().getResourceEntryName(
                ((NavigationDrawerItem) rows.getItem(3)).getIcon()));
        assertTrue(Profile.get(main).getCategories().containsAll(
                Arrays.asList("Accessories", "Bottoms", "Tops", "Shoes", "Discover")));

        // The first run opens the drawer on the Home section; the open drawer is titled DAER.
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals("Home", main.getActionBar().getTitle().toString());
        drawer.closeDrawer(Gravity.LEFT);
        // The drawer is closed and reopened through settle, so each slide completes frame by frame
        // before the title is read.
        settle(drawer, false);
        drawer.openDrawer(Gravity.LEFT);
        settle(drawer, true);
        assertEquals("DAER", main.getActionBar().getTitle().toString());

        // Asked once: the next start goes straight on to MainActivity.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The second splash has no male button, so no choice is offered, and it forwards straight
        // to MainActivity.
        assertNull(again.findViewById(R.id.activity_splash_male));
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void choosingFemaleStoresItAndTheSectionsFollowIt() {
        MainActivity main = choose(R.id.activity_splash_female);
        assertFalse(TestSupport.prefs().getBoolean("male", true));

        TestSupport.showSection(main, 1);
        main.findViewById(R.id.fragment_tabs_photos_category).performClick();
        // The right drawer must list the femalePhotos keys in the map's own order.
        assertEquals(new ArrayList<String>(PhotosUtil.femalePhotos.keySet()), items(MainActivity.mDrawerListRight));

        TestSupport.showSection(main, 2);
        main.findViewById(R.id.fragment_tabs_discover_categories).performClick();
        assertEquals(BrandUtil.femaleCategoriesList, items(MainActivity.mDrawerListRight));

        BaseContainerFragment closet = TestSupport.showSection(main, 3);
        // The Closet first shows FirstClosetFragment; after Yes the wait ends once the one sample
        // outfit is filed.
        assertTrue(TestSupport.shown(closet) instanceof FirstClosetFragment);
        main.findViewById(R.id.fragment_closet_yes).performClick();
        final Profile profile = Profile.get(main);
        TestSupport.waitFor(() -> profile.getOutfitsPhotos().size() == 1);
        assertEquals("Friday Night", profile.getOutfitsPhotos().get(0).getTitle());
        assertEquals("Teal watch", profile.getCategoryPhotos("Accessories").get(0).getTitle());
    }

    /** Plays the frames in which the drawer slides. */
    private static void settle(DrawerLayout drawer, boolean open) {
        // Each pass advances the main looper by one 16 ms frame and lets the drawer step its
        // scroll; 100 passes cap the wait at 1.6 s of looper time, after which the assertion fails
        // if the drawer is not in the wanted state.
        for (int i = 0; i < 100 && drawer.isDrawerOpen(Gravity.LEFT) != open; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertEquals(open, drawer.isDrawerOpen(Gravity.LEFT));
    }

    private static List<Object> items(ListView list) {
        // Adapter items are collected as they are, so they can be compared with the source lists.
        List<Object> out = new ArrayList<Object>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(list.getAdapter().getItem(i));
        }
        return out;
    }
}
