/*
 * Saves a SavePackage (photo lists, a category map and category colors) as one JSON object in a
 * file in the app's private storage, and reads it back. savePhotos builds the whole object in
 * memory before it opens the file. loadPhotos reads the layout savePhotos writes.
 * loadPhotosOldVersion reads an older layout in which each category is its own top-level array,
 * and it fills in default colors. After a successful parse, both loaders walk the top-level keys
 * and add an empty "Discover" category if none was found.
 */
package co.selberex.v1.auxiliary;

import android.content.Context;

import co.selberex.v1.core.Photo;
import co.selberex.v1.core.SavePackage;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Each instance is bound to one file, and all three methods read or write that same file through
 * the same context.
 */
public class PhotoJSONSerializer {
    /**
     * Supplies openFileOutput and openFileInput, so the file lives in the app's private files
     * directory.
     */
    private Context mContext;
    /**
     * A bare file name inside that directory, used unchanged by the save method and both loaders.
     */
    private String mFilename;

    public PhotoJSONSerializer(Context context, String filename){
        mContext = context;
        mFilename = filename;
    }

    /**
     * Writes "Categories", "All", "Outfits", "Favorites" and "Colors" and replaces the whole file,
     * because MODE_PRIVATE truncates it. If building the JSON fails, the JSONException reaches the
     * caller and the file is not touched.
     */
    public void savePhotos ( SavePackage pkg )
            throws JSONException, IOException {
        JSONArray arrayAll = new JSONArray();
        JSONArray arrayOutfits = new JSONArray();
        JSONArray arrayFavorites = new JSONArray();
        JSONObject jsonObj = new JSONObject();

        HashMap<String, ArrayList<Photo>> category = pkg.getCategory();
        ArrayList<Photo> all = pkg.getAll();
        ArrayList<Photo> outfits = pkg.getOutfits();
        ArrayList<Photo> favorites = pkg.getFavorites();
        Writer writer = null;

        try{
            JSONArray categories = new JSONArray();
            // Each category becomes its own single-key object in the array, for example
            // {"Tops":[p1,p2]}, so the array's order follows the HashMap's iteration order rather
            // than any sorting.
            for (Map.Entry<String, ArrayList<Photo>> entry : category.entrySet()) {
                JSONObject firstObject = new JSONObject();
                ArrayList<Photo> temp = category.get(entry.getKey());
                JSONArray tempArray = new JSONArray();
                for (Photo photo : temp) {
                    tempArray.put(photo.toJSON());
                }
                firstObject.put(entry.getKey(), tempArray);
                categories.put(firstObject);
            }
            jsonObj.put("Categories", categories);

            // All, Outfits and Favorites are written as flat arrays of each Photo's toJSON result,
            // in list order.
            for (Photo photo : all) {
                arrayAll.put(photo.toJSON());
            }
            jsonObj.put("All", arrayAll);
            for (Photo photo : outfits) {
                arrayOutfits.put(photo.toJSON());
            }
            jsonObj.put("Outfits", arrayOutfits);
            for (Photo photo : favorites) {
                arrayFavorites.put(photo.toJSON());
            }
            jsonObj.put("Favorites", arrayFavorites);
            // Same shape as the older layout's colors: [{"Tops":"#FF9C3330"},...]
            JSONArray arrayColors = new JSONArray();
            for (Map.Entry<String, String> entry : pkg.getColors().entrySet()) {
                arrayColors.put(new JSONObject().put(entry.getKey(), entry.getValue()));
            }
            jsonObj.put("Colors", arrayColors);


        } catch (JSONException e) {
            // The file is left as it was rather than replaced by the keys built so far.
            throw e;
        }

        try {
            // The file is opened only after the whole object above has been built.
            OutputStream out = mContext.openFileOutput(mFilename, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(out);
            // The JSON is written as a single line with no indentation.
            writer.write(jsonObj.toString());
        } finally {
            // writer stays null if openFileOutput throws, so there is nothing to close in that
            // case; closing the writer also flushes it and closes the underlying stream.
            if(writer != null){
                writer.close();
            }
        }
    }


    /**
     * Reads the layout that savePhotos writes. If the JSON is malformed, the error is only printed
     * and the package is returned without any setter being called, so it holds whatever the
     * SavePackage constructor left in it.
     */
    public SavePackage loadPhotos ()
            throws IOException, JSONException {
        // Despite its name, this map holds the categories, keyed by category name.
        HashMap<String, ArrayList<Photo>> all = new HashMap<>();
        ArrayList<Photo> allPhotos = new ArrayList<>();
        ArrayList<Photo> outfitsPhotos = new ArrayList<>();
        ArrayList<Photo> favoritesPhotos = new ArrayList<>();
        HashMap<String, String> colors = new HashMap<>();
        SavePackage pkg = new SavePackage();
        BufferedReader reader = null;
        try{
            InputStream in = mContext.openFileInput(mFilename);
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder jsonString = new StringBuilder();
            String line = null;

            // add json in file to jsonString
            while((line = reader.readLine()) != null){
                jsonString.append(line);
            }



            try {
                JSONObject object = (JSONObject) new JSONTokener(jsonString.toString())
                    .nextValue();
                Iterator<?> keys = object.keys();
                int i = 0;
                JSONArray temp;
                // Keys are handled in whatever order the object yields them, and each known key
                // fills its own collection, so the order does not matter. Keys whose value is not
                // an array, and unknown array keys, are skipped.
                while(keys.hasNext() ){
                    String key = (String)keys.next();
                    if ( object.get(key) instanceof JSONArray ) {

                        if(key.equals("All")) {
                            temp = object.getJSONArray(key);
                            for(i = 0; i < temp.length(); i++ ){
                                allPhotos.add(new Photo(temp.getJSONObject(i)));
                            }
                        } else if(key.equals("Outfits")) {
                            temp = object.getJSONArray(key);
                            for(i = 0; i < temp.length(); i++ ){
                                outfitsPhotos.add(new Photo(temp.getJSONObject(i)));
                            }
                        } else if ( key.equals("Favorites")) {
                            temp = object.getJSONArray(key);
                            for(i = 0; i < temp.length(); i++ ){
                                favoritesPhotos.add(new Photo(temp.getJSONObject(i)));
                            }
                        } else if ( key.equals("Colors") ) {
                            temp = object.getJSONArray(key);
                            for(i = 0; i < temp.length(); i++ ){
                                JSONObject ob = temp.getJSONObject(i);
                                // Only the first key of each color object is read, matching the
                                // single-key objects savePhotos writes; {"Tops":c} puts c under
                                // "Tops".
                                String category = ob.keys().next();
                                colors.put(category, ob.getString(category));
                            }
                        } else if ( key.equals("Categories") ) {
                            // For example, [{"Tops":[p1,p2]},{"Shoes":[]}] yields Tops -> [p1,p2]
                            // and Shoes -> []. An object with several keys adds one category for
                            // each key whose value is an array.
                            JSONArray categories = object.getJSONArray(key);
                            for ( i = 0; i < categories.length(); i++ ) {
                                JSONObject category = categories.getJSONObject(i);
                                Iterator<?> k = category.keys();
                                while ( k.hasNext() ) {
                                    String s = (String)k.next();
                                    // A bad photo inside one category is printed and that category
                                    // is dropped, but the remaining keys and categories still
                                    // load. If the same name appears in several objects, the last
                                    // one read wins.
                                    try {
                                        if ( category.get(s) instanceof JSONArray ) {
                                            ArrayList<Photo> otherPhotos = new ArrayList<>();
                                            JSONArray temp1 = category.getJSONArray(s);
                                            int j;
                                            for ( j = 0; j < temp1.length(); j++ ) {
                                                otherPhotos.add(new Photo(temp1.getJSONObject(j)));
                                            }
                                            all.put(s, otherPhotos);
                                        }
                                    } catch ( JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                    }
                }
                // After a successful parse this guarantees a Discover entry, so looking up
                // "Discover" in the category map does not return null.
                if ( !all.containsKey("Discover") ) {
                    ArrayList<Photo> otherPhotos = new ArrayList<>();
                    all.put("Discover", otherPhotos);
                }
                pkg.setAll(allPhotos);
                pkg.setOutfits(outfitsPhotos);
                pkg.setCategory(all);
                pkg.setFavorites(favoritesPhotos);
                pkg.setColors(colors);


            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e){
            e.printStackTrace();
            pkg.setAll(allPhotos);
            pkg.setOutfits(outfitsPhotos);
            pkg.setCategory(all);
            pkg.setFavorites(favoritesPhotos);
            pkg.setColors(colors);
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            // close can throw an IOException, which is one of the exceptions this method declares.
            if(reader != null){
                reader.close();
            }
        }
        return pkg;
    }

    /**
     * Reads the older layout, in which every category is a top-level array alongside All, Outfits
     * and Colors. Unlike loadPhotos, it does not catch JSONException or other parse errors, so
     * those reach the caller, and it never sets favorites.
     */
    public SavePackage loadPhotosOldVersion ()
            throws IOException, JSONException {
        HashMap<String, ArrayList<Photo>> all = new HashMap<>();
        ArrayList<Photo> allPhotos = new ArrayList<>();
        ArrayList<Photo> outfitsPhotos = new ArrayList<>();
        HashMap<String, String> colors = new HashMap<>();

        SavePackage pkg = new SavePackage();
        BufferedReader reader = null;
        try{
            InputStream in = mContext.openFileInput(mFilename);
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder jsonString = new StringBuilder();
            String line = null;

            // add json in file to jsonString
            while((line = reader.readLine()) != null){
                jsonString.append(line);
            }



            JSONObject object = (JSONObject) new JSONTokener(jsonString.toString())
                    .nextValue();
            Iterator<?> keys = object.keys();
            int i = 0;
            JSONArray temp;
            while(keys.hasNext() ){
                String key = (String)keys.next();
                // Values that are not arrays are skipped.
                if ( object.get(key) instanceof JSONArray ) {

                    if(key.equals("All")) {
                        temp = object.getJSONArray(key);
                        for(i = 0; i < temp.length(); i++ ){
                            allPhotos.add(new Photo(temp.getJSONObject(i)));
                        }
                    } else if(key.equals("Outfits")) {
                        temp = object.getJSONArray(key);
                        for(i = 0; i < temp.length(); i++ ){
                            outfitsPhotos.add(new Photo(temp.getJSONObject(i)));
                        }
                    } else if(key.equals("Colors")) {
                        temp = object.getJSONArray(key);
                        for(i = 0; i < temp.length(); i++ ){
                            JSONObject ob = temp.getJSONObject(i);
                            Iterator<String> myIter = ob.keys();
                            // each entry holds a single category
                            if(myIter.hasNext()) {
                                String category = myIter.next();
                                // The All color is always replaced by the fixed value, whatever
                                // the file holds.
                                if(category.equals("All")) {
                                    colors.put(category, "#FFDBD2C6");
                                } else {
                                    colors.put(category, ob.getString(category));
                                }
                            }
                        }
                    } else {
                        // Any other array key becomes a category of the same name, including a
                        // Favorites key if one is present.
                        JSONArray temp2 = object.getJSONArray(key);
                        ArrayList<Photo> photos = new ArrayList<>();
                        for(i = 0; i < temp2.length(); i++ ){
                            photos.add(new Photo(temp2.getJSONObject(i)));
                        }
                        all.put(key, photos);
                    }
                }
            }
            if ( !all.containsKey("Discover") ) {
                ArrayList<Photo> otherPhotos = new ArrayList<>();
                all.put("Discover", otherPhotos);
            }
            // The defaults apply only when the file had no colors at all; if it had some,
            // categories missing from it get no color.
            if(colors.size() == 0) {
                colors.put("All", "#FFDBD2C6");
                colors.put("Accessories", "#FF100505");
                colors.put("Bottoms","#FF7C052B");
                colors.put("Tops", "#FF9C3330");
                colors.put("Shoes", "#FFF17C0E");
            }
            pkg.setAll(allPhotos);
            pkg.setOutfits(outfitsPhotos);
            pkg.setCategory(all);
            pkg.setColors(colors);

        } catch (FileNotFoundException e){
            // A missing file gives empty collections with no Discover entry and no default colors,
            // because those steps are skipped.
            pkg.setAll(allPhotos);
            pkg.setOutfits(outfitsPhotos);
            pkg.setCategory(all);
            pkg.setColors(colors);
        } finally {
            if(reader != null){
                reader.close();
            }
        }
        return pkg;
    }
}
