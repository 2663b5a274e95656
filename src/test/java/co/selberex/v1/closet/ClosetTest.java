/*
 * Drives the Closet section of MainActivity under Robolectric. It covers the first-run sample
 * question, the details, edit, share and delete screens for pieces, kept shop items and outfits,
 * and the gallery's camera and pick menu items. Most tests launch MainActivity through TestSupport
 * and keep it in activity and the wardrobe in profile. They then click views by id and run the
 * main looper with idle() before reading which fragment the closet container shows. Helpers write
 * image files to external storage and file them into Profile directly, so checks read the wardrobe
 * back through titles() and Profile getters rather than through the screens.
 */
package co.selberex.v1.closet;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static co.selberex.v1.TestSupport.finishAsyncTasks;
import static co.selberex.v1.TestSupport.idle;
import static co.selberex.v1.TestSupport.launchMain;
import static co.selberex.v1.TestSupport.layout;
import static co.selberex.v1.TestSupport.prefs;
import static co.selberex.v1.TestSupport.shown;
import static co.selberex.v1.TestSupport.shownIn;
import static co.selberex.v1.TestSupport.showSection;
import static co.selberex.v1.TestSupport.texts;
import static co.selberex.v1.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import co.selberex.v1.R;
import co.selberex.v1.camera.TraceActivity;
import co.selberex.v1.clothing.DetailsFragment;
import co.selberex.v1.clothing.EditDetailsFragment;
import co.selberex.v1.core.BaseContainerFragment;
import co.selberex.v1.core.MainActivity;
import co.selberex.v1.core.Photo;
import co.selberex.v1.core.Profile;
import co.selberex.v1.discover.BrandWebFragment;
import co.selberex.v1.discover.DiscoverDetailsFragment;
import co.selberex.v1.outfits.EditOutfitDetailsFragment;
import co.selberex.v1.outfits.OutfitDetailsFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs on the Robolectric runner, so Android classes, resources and shadows work on the JVM and
 * started intents can be read back from the activity's shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class ClosetTest {

    static {
        // The edit screen's listener calls setSelection, which Robolectric's spinner answers by calling it.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * The activity under test, set by launchMain or openCloset at the start of a test;
     * assertSharesFile and assertBackToMain read the intents it started.
     */
    private MainActivity activity;
    /**
     * The wardrobe the helpers file into and titles() reads from; it must be set before piece(),
     * titles() or any assertion using it runs.
     */
    private Profile profile;

    @Test
    public void firstRunYesFilesTheSampleWardrobeOnce() {
        activity = launchMain(false).get();
        // Section 3 is the Closet, the fourth drawer row after Home, Photos and Items as
        // LaunchTest lists them.
        BaseContainerFragment closet = showSection(activity, 3);
        click(shown(closet).getView(), R.id.fragment_closet_yes);
        // The tabs show at once; the download shows them again when it is done.
        waitFor(() -> closet.getChildFragmentManager().getBackStackEntryCount() == 2);

        profile = Profile.get(activity);
        // Titles are joined in the order Accessories, Bottoms, Shoes, Tops, then Outfits; All
        // holds exactly the five pieces, so the outfit is not among them and no sample is filed
        // twice.
        assertEquals("[Teal watch, Sunglasses][Slim fits][Summer sandals][Teal shirt][Friday Night]",
                "" + titles("Accessories") + titles("Bottoms") + titles("Shoes") + titles("Tops") + titles("Outfits"));
        assertEquals(5, profile.getAllPhotos().size());
        for (Photo p : profile.getAllPhotos()) {
            assertTrue(p.getPath().length() > 0);
        }
        assertTrue(shown(closet) instanceof ClosetTabsFragment);
        // Showing the section again still gives the tabs, so the answer is kept and the question
        // is not asked a second time.
        assertTrue(shown(showSection(activity, 3)) instanceof ClosetTabsFragment);
    }

    @Test
    public void aRecreationDuringTheSampleDownloadStillFilesThemAll() throws Exception {
        ActivityController<MainActivity> controller = launchMain(false);
        BaseContainerFragment closet = showSection(controller.get(), 3);
        click(shown(closet).getView(), R.id.fragment_closet_yes);
        // Recreating mid-download replaces the activity and its fragments; finishAsyncTasks then
        // runs the download to its end, which must still file every sample.
        controller.recreate();
        finishAsyncTasks();

        activity = controller.get();
        profile = Profile.get(activity);
        assertEquals("[Teal watch, Sunglasses][Slim fits][Summer sandals][Teal shirt][Friday Night]",
                "" + titles("Accessories") + titles("Bottoms") + titles("Shoes") + titles("Tops") + titles("Outfits"));
        // The old closet reference belongs to the destroyed activity, so the container is found
        // again by its Closet tag in the new activity's manager.
        assertTrue(shown((BaseContainerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Closet")) instanceof ClosetTabsFragment);
    }

    @Test
    public void firstRunNoSkipsTheSamplesAndIsNotAskedAgain() {
        activity = launchMain(true).get();
        BaseContainerFragment closet = showSection(activity, 3);
        click(shown(closet).getView(), R.id.fragment_closet_no);
        idle();

        assertTrue(shown(closet) instanceof ClosetTabsFragment);
        // No leaves both the pieces in All and the outfits empty.
        assertTrue(Profile.get(activity).getAllPhotos().isEmpty() && Profile.get(activity).getOutfitsPhotos().isEmpty());
        assertTrue(shown(showSection(activity, 3)) instanceof ClosetTabsFragment);
    }

    @Test
    public void aCategorysPieceShowsItsDetailsWithShareEditAndDelete() throws IOException {
        BaseContainerFragment closet = openCloset();
        Photo shirt = piece("Shirt", "Tops");
        // Boots sits in Shoes first, so after the move Shoes must read Boots then Linen shirt,
        // with the moved piece after the one already there.
        piece("Boots", "Shoes");

        GridView grid = openCategory(closet, "Tops");
        // Only the shirt is filed under Tops, so position 0 opens it.
        assertEquals(1, grid.getAdapter().getCount());
        DetailsFragment details = (DetailsFragment) tap(closet, grid, 0);
        View v = details.getView();
        layout(v);
        assertTrue(texts(v).containsAll(asList("Shirt", "Tops")));
        assertNotNull(((ImageView) v.findViewById(R.id.fragment_details_image)).getDrawable());

        click(v, R.id.fragment_details_share);
        assertSharesFile(shirt);

        click(v, R.id.fragment_details_edit);
        idle();
        View e = ((EditDetailsFragment) shown(closet)).getView();
        Spinner spinner = (Spinner) e.findViewById(R.id.fragment_details_edit_spinner_categories);
        List<String> offered = new ArrayList<String>();
        for (int i = 0; i < spinner.getCount(); i++) {
            offered.add(spinner.getItemAtPosition(i).toString());
        }
        // The picker offers every category but Discover.
        assertFalse(offered.contains("Discover"));
        assertEquals(4, offered.size());
        ((EditText) e.findViewById(R.id.fragment_details_edit_title)).setText("Linen shirt");
        // Shoes is chosen by its index in the list read from the spinner, so the test does not
        // depend on the order the categories are offered in.
        spinner.setSelection(offered.indexOf("Shoes"));
        layout(e);
        // Save moves the piece: Tops is left empty, the stored photo's category reads Shoes, and
        // MainActivity is restarted with CLEAR_TOP.
        click(e, R.id.fragment_details_edit_save);
        assertTrue(titles("Tops").isEmpty());
        assertEquals(asList("Boots", "Linen shirt"), titles("Shoes"));
        assertEquals("Shoes", profile.getPhotoInAll(shirt.getId()).getCategoryVal());
        assertBackToMain();

        // Back returns to the same details fragment instance, which must show the new title.
        activity.onBackPressed();
        idle();
        assertSame(details, shown(closet));
        assertEquals("Linen shirt",
                ((TextView) details.getView().findViewById(R.id.fragment_details_title)).getText());
        click(details.getView(), R.id.fragment_details_delete);
        // OK in the delete dialog removes the piece from the Profile and deletes its image file,
        // and the closet then shows the tabs again.
        confirm(closet, R.id.fragment_dialog_delete_ok);
        assertEquals(asList("Boots"), titles("Shoes"));
        assertNull(profile.getPhotoInAll(shirt.getId()));
        assertFalse(shirt.getPath().exists());
        assertTrue(shown(closet) instanceof ClosetTabsFragment);
    }

    @Test
    public void aKeptShopItemShowsItsDetailsFetchedAgainWithStoreAndDelete() throws IOException {
        BaseContainerFragment closet = openCloset();
        // The kept item's title is what the details screen looks up; the store URL checked below
        // ends with that same title.
        Photo kept = photo("500204", "Discover");
        profile.addPhotoInCategory(kept, "Discover");

        DiscoverDetailsFragment details =
                (DiscoverDetailsFragment) tap(closet, openCategory(closet, "Discover"), 0);
        View v = details.getView();
        // The item's texts arrive asynchronously, so waitFor polls until the name shows before the
        // other fields are checked.
        waitFor(() -> texts(v).contains("Silk Wrap Dress"));
        assertTrue(texts(v).containsAll(asList("Diane von Furstenberg", "Style Avenue", "$468.00")));
        layout(v);
        assertNotNull(((ImageView) v.findViewById(R.id.fragment_details_discover_image)).getDrawable());

        click(v, R.id.fragment_details_discover_store);
        idle();
        Fragment web = shown(closet);
        assertTrue(web instanceof BrandWebFragment);
        // The Store button opens BrandWebFragment with the item URL passed under the item_url
        // argument key.
        assertEquals("http://www.shop-host.example/p/500204",
                web.getArguments().getString("co.selberex.v1.discover.item_url"));
        activity.onBackPressed();
        idle();
        assertSame(details, shown(closet));
        // The details fill in again on return, so the name is waited for before the delete button
        // is used.
        waitFor(() -> texts(details.getView()).contains("Silk Wrap Dress"));

        // Cancel only closes; OK removes the item and its file and goes back.
        click(details.getView(), R.id.fragment_details_discover_delete);
        confirm(closet, R.id.fragment_dialog_delete_cancel);
        // Cancel leaves the very same Photo object at the head of Discover.
        assertSame(kept, profile.getCategoryPhotos("Discover").get(0));
        click(details.getView(), R.id.fragment_details_discover_delete);
        confirm(closet, R.id.fragment_dialog_delete_ok);
        assertTrue(profile.getCategoryPhotos("Discover").isEmpty());
        assertFalse(kept.getPath().exists());
        assertTrue(shown(closet) instanceof ClosetTabsFragment);
    }

    @Test
    public void anOutfitShowsItsDetailsWithShareEditAndDelete() throws IOException {
        BaseContainerFragment closet = openCloset();
        // An outfit gets an empty category and is filed only in the outfits list, not in All.
        Photo outfit = photo("Work", "");
        profile.addPhotoInOutfits(outfit);
        // The closet is shown again after filing, and the outfits grid is read straight from the
        // shown fragment's view rather than through openCategory.
        closet = showSection(activity, 3);

        GridView grid = (GridView) shown(closet).getView()
                .findViewById(R.id.fragment_grid_outfits_gridView);
        OutfitDetailsFragment details = (OutfitDetailsFragment) tap(closet, grid, 0);
        View v = details.getView();
        layout(v);
        assertTrue(texts(v).contains("Work"));
        assertNotNull(((ImageView) v.findViewById(R.id.fragment_details_outfit_image)).getDrawable());
        click(v, R.id.fragment_details_outfit_share);
        assertSharesFile(outfit);

        click(v, R.id.fragment_details_outfit_edit);
        idle();
        View e = ((EditOutfitDetailsFragment) shown(closet)).getView();
        ((EditText) e.findViewById(R.id.fragment_details_outfit_edit_title)).setText("Office");
        click(e, R.id.fragment_details_outfit_edit_save);
        assertEquals(asList("Office"), titles("Outfits"));
        assertBackToMain();

        activity.onBackPressed();
        idle();
        click(details.getView(), R.id.fragment_details_outfit_delete);
        confirm(closet, R.id.fragment_dialog_outfit_delete_ok);
        assertTrue(profile.getOutfitsPhotos().isEmpty());
        assertFalse(outfit.getPath().exists());
        // Unlike a category piece, deleting an outfit restarts MainActivity with CLEAR_TOP instead
        // of returning to the tabs.
        assertBackToMain();
    }

    @Test
    public void aPieceFiledUnderNoCategoryIsKeptByDeleteWhichCancelOnlyCloses() throws IOException {
        BaseContainerFragment closet = openCloset();
        // Scarf has an empty category, so piece() leaves it in All only; it is filed first, so
        // position 0 of the All grid opens it.
        Photo loose = piece("Scarf", "");
        piece("Shirt", "Tops");

        GridView all = openCategory(closet, "All");
        assertEquals(2, all.getAdapter().getCount());
        DetailsFragment details = (DetailsFragment) tap(closet, all, 0);
        click(details.getView(), R.id.fragment_details_delete);
        confirm(closet, R.id.fragment_dialog_delete_cancel);
        assertSame(details, shown(closet));
        // Cancel starts no activity, while OK restarts MainActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(details.getView(), R.id.fragment_details_delete);
        confirm(closet, R.id.fragment_dialog_delete_ok);
        // OK leaves the uncategorised piece in All, with its file still on disk, yet still
        // restarts MainActivity.
        assertSame(loose, profile.getPhotoInAll(loose.getId()));
        assertTrue(loose.getPath().exists());
        assertBackToMain();
    }

    @Test
    public void aPickedPictureIsCopiedForTracingByTheGalleryThatAskedOnly() throws IOException {
        BaseContainerFragment closet = openCloset();
        // Tops is opened before All, so two galleries are in the stack and only the one opened
        // last may act on the picked picture.
        openCategory(closet, "Tops");
        openCategory(closet, "All");
        File source = picture();

        // No camera app here: the camera item starts nothing.
        shadowOf(activity).clickMenuItem(R.id.fragment_gallery_camera);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(activity).clickMenuItem(R.id.fragment_gallery_gallery);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Clears the started-activity queue, so getNextStartedActivity below can only return what
        // the result started.
        shadowOf(activity).clearNextStartedActivities();
        // The result carries the temp file's Uri, as a gallery app would return it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));

        Intent trace = shadowOf(activity).getNextStartedActivity();
        assertEquals(TraceActivity.class.getName(), trace.getComponent().getClassName());
        Photo p = trace.getParcelableExtra(TraceActivity.EXTRA_PHOTO_ID);
        assertEquals("", p.getCategoryVal());
        // The picture is copied to a new path with the same bytes and handed to TraceActivity in a
        // Photo with an empty category.
        assertFalse(source.equals(p.getPath()));
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(p.getPath().toPath()));
        // The Tops gallery, further down the stack, got the result too and left it alone.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** MainActivity with the first-run question answered, showing the Closet. */
    private BaseContainerFragment openCloset() {
        activity = launchMain(true).get();
        // With firstrun_wardrobe cleared, the Closet shows its tabs rather than the first-run
        // question, which openCategory relies on when it casts to ClosetTabsFragment.
        prefs().edit().putBoolean("firstrun_wardrobe", false).commit();
        profile = Profile.get(activity);
        return showSection(activity, 3);
    }

    /** Clothing, then the category's row in the right drawer; returns the category's grid. */
    private GridView openCategory(BaseContainerFragment closet, String category) {
        ClosetTabsFragment tabs = (ClosetTabsFragment) shown(closet);
        click(tabs.getView(), R.id.fragment_tabs_closet_clothing);
        AdapterView<?> drawer = MainActivity.mDrawerListRight;
        // The right drawer is a static field of MainActivity, and its rows must match
        // getAllCategories one for one, so a category's row is its index in that list.
        assertEquals(profile.getAllCategories().size(), drawer.getAdapter().getCount());
        int row = profile.getAllCategories().indexOf(category);
        // performItemClick needs a row view, so the adapter builds one with no view to reuse; the
        // position doubles as the id.
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        idle();
        // The grid belongs to the fragment in the tabs' own child manager, inside the
        // fragment_tabs_closet_fragment container.
        return (GridView) shownIn(tabs.getChildFragmentManager(),
                R.id.fragment_tabs_closet_fragment).getView().findViewById(R.id.fragment_gallery_gridView);
    }

    private static Fragment tap(BaseContainerFragment closet, GridView grid, int position) {
        // Taps a cell the same way openCategory taps a drawer row, then returns whichever fragment
        // the closet container shows once the looper has run.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
        return shown(closet);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Clicks a button of the confirmation dialog that a details screen opened. */
    private static void confirm(BaseContainerFragment closet, int button) {
        // Idling first lets the dialog fragment be added before it is looked up; idling after the
        // click lets its effect run.
        idle();
        DialogFragment dialog =
                (DialogFragment) closet.getChildFragmentManager().findFragmentByTag("Dialog");
        click(dialog.getView(), button);
        idle();
    }

    private void assertSharesFile(Photo photo) {
        // Takes the next started intent, so it must follow the share click with nothing started in
        // between; expects a chooser wrapping ACTION_SEND whose stream is the photo's file Uri.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(photo.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private void assertBackToMain() {
        // Takes the next started intent and checks it targets MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP among its flags.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    private List<String> titles(String list) {
        List<String> out = new ArrayList<String>();
        // Outfits are a separate list in Profile, so that name goes to getOutfitsPhotos; any other
        // name is read as a category, in stored order.
        for (Photo p : list.equals("Outfits") ? profile.getOutfitsPhotos() : profile.getCategoryPhotos(list)) {
            out.add(p.getTitle());
        }
        return out;
    }

    /** A piece filed as the sample download files it: in All and under its category. */
    private Photo piece(String title, String category) throws IOException {
        Photo p = photo(title, category);
        // updatePhoto files the piece under its category value; with an empty category it stays in
        // All only, which the Scarf test relies on.
        profile.addPhotoInAll(p);
        profile.updatePhoto(p);
        return p;
    }

    /**
     * Builds a Photo with a fresh image file but files it nowhere; callers decide where it goes.
     */
    private static Photo photo(String title, String category) throws IOException {
        Photo p = new Photo();
        p.setTitle(title);
        p.setCategoryVal(category);
        p.setPath(picture());
        return p;
    }

    private static File picture() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs comes first because createTempFile throws when the directory does not exist.
        dir.mkdirs();
        // createTempFile gives each call a distinct name, so pieces never share a file and
        // deleting one leaves the others on disk.
        File f = File.createTempFile("piece", ".png", dir);
        // Writes a 60 by 80 RGB PNG, a real image the details screens can decode into a drawable.
        ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }
}
