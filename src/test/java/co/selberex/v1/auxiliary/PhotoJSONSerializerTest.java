/*
 * Checks PhotoJSONSerializer against a real file in app storage. Each test builds a serializer on
 * save.json, and write replaces that file's contents so a test can feed hand-made JSON to the
 * loaders. One test saves a full SavePackage and reads it back. The others cover a missing file,
 * photos that lack an id, and the older layout read by loadPhotosOldVersion. The missing-file case
 * relies on each Robolectric test starting with empty app storage.
 */
package co.selberex.v1.auxiliary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import co.selberex.v1.TestSupport;
import co.selberex.v1.core.Photo;
import co.selberex.v1.core.SavePackage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The save file: its round trip and what each loader does with a missing or broken file. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJSONSerializerTest {

    private final Context context = TestSupport.context();
    /**
     * The serializer is given the same file name that write passes to openFileOutput, so the
     * loaders read what write puts there.
     */
    private final PhotoJSONSerializer serializer = new PhotoJSONSerializer(context, "save.json");

    /**
     * The path is only a name: no file is written there, and the round trip compares paths, not
     * contents.
     */
    private static Photo photo(String title, String category) {
        Photo p = new Photo();
        p.setTitle(title);
        p.setCategoryVal(category);
        p.setPath(new File("/sdcard/" + title + ".png"));
        return p;
    }

    private void write(String text) throws Exception {
        FileOutputStream out = context.openFileOutput("save.json", Context.MODE_PRIVATE);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void savedPackageLoadsBackWhole() throws Exception {
        Photo tee = photo("tee", "Tops");
        HashMap<String, ArrayList<Photo>> categories = new HashMap<String, ArrayList<Photo>>();
        categories.put("Tops", new ArrayList<Photo>(Arrays.asList(tee)));
        HashMap<String, String> colors = new HashMap<String, String>();
        colors.put("Tops", "#FF9C3330");
        serializer.savePhotos(new SavePackage(categories, new ArrayList<Photo>(Arrays.asList(tee)),
                new ArrayList<Photo>(Arrays.asList(photo("work", ""))), colors,
                new ArrayList<Photo>(Arrays.asList(photo("fav", "Discover")))));

        SavePackage pkg = serializer.loadPhotos();
        assertEquals(tee.getId(), pkg.getCategory().get("Tops").get(0).getId());
        assertEquals("tee", pkg.getAll().get(0).getTitle());
        assertEquals(tee.getPath(), pkg.getAll().get(0).getPath());
        assertEquals("work", pkg.getOutfits().get(0).getTitle());
        assertEquals("fav", pkg.getFavorites().get(0).getTitle());
        assertEquals("#FF9C3330", pkg.getColors().get("Tops"));
        // Discover was never put into the categories map, yet it loads back as an empty list, so
        // loading adds that category.
        assertTrue(pkg.getCategory().get("Discover").isEmpty());
    }

    @Test
    public void missingFileGivesEmptyListsAndBrokenFileLeavesThePackageUnset() throws Exception {
        SavePackage empty = serializer.loadPhotos();
        assertTrue(empty.getAll().isEmpty());
        assertTrue(empty.getCategory().isEmpty());

        // A photo without an id makes reading All fail, and the test expects getAll to be null,
        // not an empty list.
        write("{\"All\":[{\"title\":\"no id\"}]}");
        assertNull(serializer.loadPhotos().getAll());
    }

    @Test
    public void aBrokenPhotoDropsOnlyItsCategory() throws Exception {
        write("{\"Categories\":[{\"Tops\":[" + photo("tee", "Tops").toJSON()
                + "]},{\"Shoes\":[{\"title\":\"no id\"}]}]}");
        SavePackage pkg = serializer.loadPhotos();
        assertEquals(1, pkg.getCategory().get("Tops").size());
        // The broken photo under Shoes drops only that category, while Tops still loads its one
        // photo.
        assertNull(pkg.getCategory().get("Shoes"));
    }

    @Test
    public void olderLayoutTakesEveryOtherArrayAsACategoryAndItsErrorsReachTheCaller()
            throws Exception {
        // In the older layout every array other than All is read as a category. Bottoms gets a
        // colour even though the file never names Bottoms, so old saves receive set colours.
        write("{\"All\":[],\"Hats\":[" + photo("cap", "Hats").toJSON() + "]}");
        SavePackage pkg = serializer.loadPhotosOldVersion();
        assertEquals("cap", pkg.getCategory().get("Hats").get(0).getTitle());
        assertEquals("#FF7C052B", pkg.getColors().get("Bottoms"));

        // Unlike loadPhotos, the old loader throws a JSONException for a photo without an id
        // instead of dropping it.
        write("{\"Hats\":[{\"title\":\"no id\"}]}");
        try {
            serializer.loadPhotosOldVersion();
            fail();
        } catch (JSONException expected) {
        }
    }
}
