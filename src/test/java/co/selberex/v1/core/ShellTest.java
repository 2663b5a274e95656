/*
 * Drives MainActivity under Robolectric through its four drawer sections, the Home section's About
 * links and wardrobe download, and Back handling, including Back after the activity is recreated.
 * Each test launches its own activity with TestSupport.launchMain and switches sections with
 * TestSupport.showSection. It then runs pending work with TestSupport.idle, or polls with
 * TestSupport.waitFor, before asserting. The download tests read their results from Profile, so
 * they need the download to have filed its pieces and outfits by the time its dialog closes or the
 * keep-screen-on flag is cleared.
 */
package co.selberex.v1.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.WindowManager;

import co.selberex.v1.R;
import co.selberex.v1.TestSupport;
import co.selberex.v1.closet.ClosetContainerFragment;
import co.selberex.v1.closet.ClosetTabsFragment;
import co.selberex.v1.closet.FirstClosetFragment;
import co.selberex.v1.discover.DiscoverContainerFragment;
import co.selberex.v1.home.HomeContainerFragment;
import co.selberex.v1.photos.PhotosContainerFragment;
import co.selberex.v1.settings.AboutFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Moving between the sections, and Home / About. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Test
    public void drawerRowsShowTheirSectionsAndBackPopsBeforeLeaving() {
        MainActivity main = TestSupport.launchMain(true).get();
        // Both arrays are in drawer order, so index i pairs the container class and the action-bar
        // title expected for row i; the loop bound of 4 matches their length.
        Class<?>[] containers = {HomeContainerFragment.class, PhotosContainerFragment.class,
                DiscoverContainerFragment.class, ClosetContainerFragment.class};
        String[] titles = {"Home", "Photos", "Items", "Closet"};
        for (int i = 0; i < 4; i++) {
            BaseContainerFragment container = TestSupport.showSection(main, i);
            assertEquals(containers[i], container.getClass());
            assertEquals(titles[i], main.getActionBar().getTitle().toString());
        }
        // Showing section 0 again after the loop lands back on Home, whose shown fragment is
        // AboutFragment.
        assertTrue(TestSupport.shown(TestSupport.showSection(main, 0)) instanceof AboutFragment);

        // The closet's first-run answer pushes the tabs; Back pops them, then leaves the app.
        BaseContainerFragment closet = TestSupport.showSection(main, 3);
        // Answering no on the closet's first-run screen is what pushes the tabs inside the closet
        // container.
        main.findViewById(R.id.fragment_closet_no).performClick();
        TestSupport.idle();
        assertTrue(TestSupport.shown(closet) instanceof ClosetTabsFragment);
        // The first Back is taken by the closet container's own stack, so the activity stays open;
        // once that stack is back at its first fragment, the second Back finishes the activity.
        main.onBackPressed();
        TestSupport.idle();
        assertTrue(TestSupport.shown(closet) instanceof FirstClosetFragment);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backAfterARecreationStillPopsTheShownSection() {
        ActivityController<MainActivity> controller = TestSupport.launchMain(true);
        TestSupport.showSection(controller.get(), 3);
        controller.get().findViewById(R.id.fragment_closet_no).performClick();
        TestSupport.idle();
        // recreate destroys and rebuilds the activity, so the container has to be found again by
        // its "Closet" tag; Back must still pop the pushed tabs rather than leave the app.
        controller.recreate();
        MainActivity main = controller.get();
        main.onBackPressed();
        TestSupport.idle();
        BaseContainerFragment closet = (BaseContainerFragment) main.getSupportFragmentManager()
                .findFragmentByTag("Closet");
        assertTrue(TestSupport.shown(closet) instanceof FirstClosetFragment);
        assertFalse(main.isFinishing());
    }

    @Test
    public void homeLinksOpenTheirAddressesAndDownloadFillsTheWardrobe() {
        MainActivity main = TestSupport.launchMain(true).get();
        int[] links = {R.id.fragment_about_licence, R.id.fragment_about_rate,
                R.id.fragment_about_contact, R.id.fragment_about_facebook,
                R.id.fragment_about_twitter, R.id.fragment_about_instagram};
        List<String> opened = new ArrayList<String>();
        // Each click starts one ACTION_VIEW intent; getNextStartedActivity takes them off the
        // shadow's queue in start order, so opened lines up with the links array.
        for (int id : links) {
            main.findViewById(id).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            opened.add(intent.getDataString());
        }
        assertEquals(Arrays.asList("http://www.app-site.example/about-us",
                "https://play.google.com/store/apps/details?id=co.selberex.v1",
                "http://www.app-site.example/contact-us",
                "https://www.facebook.com/pages/Sample-App/000000000000000",
                "https://twitter.com/sampleapp", "http://instagram.com/sample_app"), opened);

        main.findViewById(R.id.fragment_about_download).performClick();
        // The download button shows a ProgressDialog whose closing marks the end of the download,
        // so the test waits for it before reading Profile.
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestSupport.waitFor(() -> !progress.isShowing());

        // AboutFragment's index rules for the male set: 12 pieces, then the two outfits.
        Profile profile = Profile.get(main);
        // 12 is the sum of the four categories checked below: 4 + 2 + 2 + 4.
        assertEquals(12, profile.getAllPhotos().size());
        assertEquals(4, profile.getCategoryPhotos("Accessories").size());
        assertEquals(2, profile.getCategoryPhotos("Bottoms").size());
        assertEquals(2, profile.getCategoryPhotos("Shoes").size());
        assertEquals(4, profile.getCategoryPhotos("Tops").size());
        assertEquals("Work", profile.getOutfitsPhotos().get(0).getTitle());
        assertEquals("Friday Night", profile.getOutfitsPhotos().get(1).getTitle());
        for (Photo p : profile.getAllPhotos()) {
            assertTrue(p.getPath().length() > 0);
        }
    }

    @Test
    public void aDownloadLeftRunningStillFillsTheWardrobeAndLetsTheScreenSleep() {
        MainActivity main = TestSupport.launchMain(true).get();
        main.findViewById(R.id.fragment_about_download).performClick();
        // Cancelling the dialog and switching to Photos leaves the download running with no
        // dialog, so the test treats the window losing FLAG_KEEP_SCREEN_ON as the sign that it has
        // ended.
        ShadowDialog.getLatestDialog().cancel();
        TestSupport.showSection(main, 1);
        TestSupport.waitFor(() -> (main.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
        assertEquals(12, Profile.get(main).getAllPhotos().size());
        assertEquals(2, Profile.get(main).getOutfitsPhotos().size());
    }

    @Test
    public void aPictureFolderThatCannotBeMadeEndsTheDownload() throws IOException {
        MainActivity main = TestSupport.launchMain(true).get();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A plain file is created where the app's picture folder would go, so the folder cannot be
        // made as a directory; the download must then close its dialog with nothing filed.
        assertTrue(new File(pictures, "SelbeRex").createNewFile());
        main.findViewById(R.id.fragment_about_download).performClick();
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !progress.isShowing());
        assertTrue(Profile.get(main).getAllPhotos().isEmpty());
    }
}
