/*
 * Checks that the wardrobe survives a restart. One test files a piece, an outfit, a favourite and
 * a category colour, then pauses MainActivity. The other writes a save file in an older layout
 * before launch and expects the launch to rewrite it with a Categories entry. Each reload comes
 * after TestSupport.freshProfile and compares ids, titles and colours with what was filed.
 */
package co.selberex.v1.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import co.selberex.v1.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The wardrobe is saved when a screen pauses and read back on the next start. */
@RunWith(RobolectricTestRunner.class)
public class KeepTest {

    private static Photo photo(String title, String category) {
        Photo p = new Photo();
        p.setTitle(title);
        p.setCategoryVal(category);
        // The path under filesDir is never created; only the Photo's saved fields are compared.
        p.setPath(new File(TestSupport.context().getFilesDir(), title + ".png"));
        return p;
    }

    @Test
    public void wardrobeSavedOnPauseComesBackOnNextStart() {
        ActivityController<MainActivity> controller = TestSupport.launchMain(true);
        Profile profile = Profile.get(controller.get());
        Photo shirt = photo("shirt", "Tops");
        profile.addPhotoInAll(shirt);
        profile.updatePhoto(shirt);
        profile.addPhotoInOutfits(photo("work", ""));
        profile.addPhotoInFavorites(photo("fav", "Discover"));
        profile.setCategoryColor("Tops", "#FF9C3330");
        // Nothing after the filing but this pause writes the save the next profile reads.
        controller.pause();

        TestSupport.freshProfile();
        Profile next = Profile.get(TestSupport.context());
        // Ids are compared, so the check holds whether or not the reloaded pieces are the same
        // objects.
        assertEquals(shirt.getId(), next.getAllPhotos().get(0).getId());
        assertEquals(shirt.getId(), next.getCategoryPhotos("Tops").get(0).getId());
        assertEquals("work", next.getOutfitsPhotos().get(0).getTitle());
        assertEquals("fav", next.getFavoritesPhotos().get(0).getTitle());
        assertEquals("#FF9C3330", next.getCategoryColor("Tops"));
        // This test never added Shoes, so it must come from the categories set up at launch and
        // saved with the rest.
        assertTrue(next.getCategories().contains("Shoes"));
    }

    @Test
    public void anOlderSaveFileIsReadOnceAndWrittenBackInTheCurrentLayout() throws Exception {
        Context context = TestSupport.context();
        Photo shirt = photo("shirt", "Tops");
        // The older layout keeps colours as a list of one-key objects and has no Categories entry.
        String old = "{\"All\":[" + shirt.toJSON() + "],\"Tops\":[" + shirt.toJSON()
                + "],\"Outfits\":[],\"Colors\":[{\"Tops\":\"#FF123456\"}]}";
        FileOutputStream out = context.openFileOutput("selberex.core.5", Context.MODE_PRIVATE);
        out.write(old.getBytes("UTF-8"));
        out.close();
        TestSupport.prefs().edit().putBoolean("firstrun_tutorial", false).commit();

        TestSupport.launchMain(true);
        // The launch must set new_load and rewrite the same file so that it now holds a Categories
        // key.
        assertTrue(TestSupport.prefs().getBoolean("new_load", false));
        String saved = new Scanner(context.openFileInput("selberex.core.5")).useDelimiter("\\Z").next();
        assertTrue(saved.contains("\"Categories\""));

        TestSupport.freshProfile();
        Profile next = Profile.get(context);
        assertEquals(shirt.getId(), next.getCategoryPhotos("Tops").get(0).getId());
        assertEquals(shirt.getId(), next.getAllPhotos().get(0).getId());
        assertEquals("#FF123456", next.getCategoryColor("Tops"));
        // Discover comes back even though the old file never named it as a category.
        assertTrue(next.getCategories().contains("Discover"));
    }
}
