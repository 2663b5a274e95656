/*
 * Exercises Profile directly, with no screens. The tests cover filing by category through
 * updatePhoto, which deletes also remove the image file, and title matching for kept shop items
 * and favourites. They also cover copying an edited copy's fields onto the stored piece. setUp
 * gives each test a fresh Profile with Tops, Shoes and Discover added. piece() creates a real
 * empty file, so file removal can be checked with exists().
 */
package co.selberex.v1.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.selberex.v1.TestSupport;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Profile rules that filing, editing and deleting pieces rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

    private Profile profile;

    @Before
    public void setUp() {
        TestSupport.freshProfile();
        profile = Profile.get(TestSupport.context());
        profile.addCategory("Tops");
        profile.addCategory("Shoes");
        profile.addCategory("Discover");
    }

    private static Photo piece(String title, String category) throws Exception {
        Photo p = new Photo();
        p.setTitle(title);
        p.setCategoryVal(category);
        File f = new File(TestSupport.context().getFilesDir(), title + ".png");
        // createNewFile must return true, so the file did not exist before, and a later exists()
        // check shows the Profile's own delete.
        assertTrue(f.createNewFile());
        p.setPath(f);
        return p;
    }

    @Test
    public void updatePhotoFilesAPieceUnderItsCategoryOnly() throws Exception {
        Photo p = piece("shirt", "Tops");
        profile.addPhotoInAll(p);
        profile.updatePhoto(p);
        // Adding Tops again leaves its one piece in place, so a duplicate add does not reset the
        // category.
        profile.addCategory("Tops");
        assertEquals(1, profile.getCategoryPhotos("Tops").size());

        p.setCategoryVal("Shoes");
        profile.updatePhoto(p);
        assertTrue(profile.getCategoryPhotos("Tops").isEmpty());
        assertEquals(p, profile.getCategoryPhotos("Shoes").get(0));

        // An unknown category leaves the piece where it is.
        p.setCategoryVal("Hats");
        profile.updatePhoto(p);
        assertEquals(1, profile.getCategoryPhotos("Shoes").size());
        // All is the last entry of getAllCategories and counts the single piece; getCategorySize
        // gives the count as text, here 1 Items.
        assertEquals("All", profile.getAllCategories().get(profile.getAllCategories().size() - 1));
        assertEquals(1, profile.getCategorySizeInt("All"));
        assertEquals("1 Items", profile.getCategorySize("Shoes"));
    }

    @Test
    public void deletingFromAllOrOutfitsRemovesTheFileButCategoriesKeepIt() throws Exception {
        Photo p = piece("boots", "Shoes");
        profile.addPhotoInAll(p);
        profile.updatePhoto(p);
        // Deleting with All as the category name still leaves the piece under Shoes; only
        // deletePhotoInAll below takes it out of All and deletes the file, while category deletes
        // leave the file alone.
        profile.deletePhotoInCategory(p.getId(), "All");
        assertEquals(1, profile.getCategoryPhotos("Shoes").size());
        profile.deletePhotoInCategory(p.getId(), "Shoes");
        assertTrue(profile.getCategoryPhotos("Shoes").isEmpty());
        assertTrue(p.getPath().exists());
        profile.deletePhotoInAll(p.getId());
        assertNull(profile.getPhotoInAll(p.getId()));
        assertFalse(p.getPath().exists());

        Photo outfit = piece("work", "");
        profile.addPhotoInOutfits(outfit);
        profile.deletePhotoInOutfits(outfit.getId());
        assertTrue(profile.getOutfitsPhotos().isEmpty());
        assertFalse(outfit.getPath().exists());
    }

    @Test
    public void keptShopItemsAndFavoritesMatchOnTitles() throws Exception {
        Photo kept = piece("500204", "Discover");
        profile.addPhotoInCategory(kept, "Discover");
        // inDiscover matches on the title, so the id string finds nothing.
        assertTrue(profile.inDiscover("500204"));
        assertFalse(profile.inDiscover(kept.getId().toString()));
        profile.addPhotoInFavorites(kept);
        assertTrue(profile.inFavorites("500204"));
        profile.deletePhotoInFavorites(kept.getId());
        assertFalse(profile.inFavorites("500204"));
        // Removing the favourite deletes the file even though the same Photo is still filed in
        // Discover.
        assertFalse(kept.getPath().exists());
    }

    @Test
    public void editCopiesFieldsOntoTheStoredPieceWithTheSameId() throws Exception {
        Photo stored = piece("tee", "Tops");
        profile.addPhotoInAll(stored);
        profile.updatePhoto(stored);
        // The copy keeps the stored piece's id, which the update methods use to find the stored
        // piece and copy the fields onto it.
        Photo edited = new Photo(stored);
        edited.setTitle("white tee");
        edited.setCategoryVal("Shoes");
        profile.updatePhotoInAll(edited);
        profile.updatePhotoInCategory("Tops", edited);
        assertEquals("white tee", stored.getTitle());
        // updatePhotoInCategory copies the fields but does not move the piece: it stays in Tops,
        // now reading Shoes, until updatePhoto refiles it.
        assertEquals("Shoes", profile.getCategoryPhotos("Tops").get(0).getCategoryVal());
        profile.updatePhoto(stored);
        assertEquals(Arrays.asList(stored), profile.getCategoryPhotos("Shoes"));
    }
}
