package co.selberex.v1.core;

import android.content.Context;
import android.content.SharedPreferences;

import co.selberex.v1.R;
import co.selberex.v1.auxiliary.PhotoJSONSerializer;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * This class manages the layers between the controller and the model - it handles every data storage of the photos
 * 
 * Profile: This class is used to manage all of the photos and their categories. It takes into user's account the 
 *          variety of different sections of the app -- i.e. User's Photos, User's Categories, User's Favorites 
 */
public class Profile {

    private static Profile sProfile;
    private Context mAppContext;
    private UUID mId;
    private String mName;
    
    //Categories - Photos with its respective Colors
    public HashMap<String, ArrayList<Photo>> mCategoryPhotos;
    private HashMap<String, String> mCategoryColors;
    
    //Arrays for Outfits, All Photos, Favorites Photos
    private ArrayList<Photo> mFavoritesPhotos;
    private ArrayList<Photo> mAllPhotos;
    private ArrayList<Photo> mOutfitsPhotos;
    

    //Serializer to handle filename control for all photos
    private PhotoJSONSerializer mSerializer;
    
    //Shared Preferences to track the First Run
    SharedPreferences prefs = null;

    //Version Filename
    private static final String FILENAME = "selberex.core.5";

  //Profile Constructor
  //Contains File IO Retrieval for the different Lists
  //@param appContext- Current Context of the Profile
  private Profile(Context appContext) {
      mAppContext = appContext;
      mSerializer = new PhotoJSONSerializer(mAppContext, FILENAME);
      prefs = mAppContext.getSharedPreferences("co.selberex.v1",
              Context.MODE_PRIVATE);
      try {
          //Open the previous save file
          SavePackage temp;
          mCategoryPhotos = new HashMap<String, ArrayList<Photo>>();
          //Loading Savepackage (Includes photos and their respective categories)
          if (prefs.getBoolean("firstrun_tutorial", true)
                  || prefs.getBoolean("new_load", false)) {
              System.out.println("NEW LOAD");
              temp = mSerializer.loadPhotos();
          } else {
              // The flag is committed before the old load, so every later launch reads the current
              // format even if this load fails.
              prefs.edit().putBoolean("new_load", true).commit();
              System.out.println("OLD LOAD");
              temp = mSerializer.loadPhotosOldVersion();
              // Favorites start empty when loading the old format.
              temp.setFavorites(new ArrayList<Photo>());
          }
          System.out.println("FILES EXIST");
          // If temp is null, the getAll call below throws, and the catch starts every list and map
          // empty.
          if (temp == null) {
              System.out.println("Not loading anything");
          } else {
              System.out.println("Temp contains something");
          }
          //Assign all of the Temp Objects to the Profile class's objects
          //These will be used to track for further use
          mAllPhotos = temp.getAll();
          mOutfitsPhotos = temp.getOutfits();
          mCategoryPhotos = temp.getCategory();
          mCategoryColors = temp.getColors();
          mFavoritesPhotos = temp.getFavorites();
      } catch (Exception e) {
          System.out.println("ERROR LOADING PHOTOS");
          e.printStackTrace();
          System.out.println("EMPTY PHOTOS");
          mCategoryPhotos = new HashMap<String, ArrayList<Photo>>();
          mAllPhotos = new ArrayList<Photo>();
          mOutfitsPhotos = new ArrayList<Photo>();
          mCategoryColors = new HashMap<String, String>();
          mFavoritesPhotos = new ArrayList<Photo>();
      }
      // This id is random on each construction and is never saved.
      mId = UUID.randomUUID();
  }

  //Returns the single Profile instance, creating it on first use
  //@param c- Current Context
  public static Profile get(Context c) {
      // There is one shared instance. It keeps the application context so it doesn't hold on to
      // the caller's context.
      if (sProfile == null) {
          sProfile = new Profile(c.getApplicationContext());
      }
      return sProfile;
  }

  //Saves Photos to the filepath
  //@return- Returns True if saving succeeds, false if saving fails
  public boolean savePhotos() {
      boolean success;

      try {
          // The live lists and maps are handed over without copying.
          mSerializer.savePhotos(new SavePackage(mCategoryPhotos, mAllPhotos,
                  mOutfitsPhotos, mCategoryColors, mFavoritesPhotos));
          success = true;
      } catch (Exception e) {
          e.printStackTrace();
          success = false;
      }

      return success;
  }

  //Returns Name of the Profile
  //@return- Returns the String representation of the Profiles name
  public String getName() {
      return mName;
  }

  //Sets name of the Profile
  //@param- newName- New name assigned to the Profile
  public void setName(String newName) {
      mName = newName;
  }

  //Gets Color of the Category in the Map
  //Param- category- String representation of the Category
  public String getCategoryColor(String category) {
      // A category with no stored color gets "#d3d3d3".
      return (mCategoryColors.get(category) == null) ? "#d3d3d3"
              : mCategoryColors.get(category);
  }

  //Assigns Category Color to the Photo's Category
  //@param category- String representation of the Category
  //@param color- String representation of the Color of the Category
  public void setCategoryColor(String category, String color) {
      mCategoryColors.put(category, color);
  }

  //Grab all of the Categories from the HashMap and place it into an ArrayList
  //@return- Returns the ArrayList of Categories from the HashMap
  public ArrayList<String> getAllCategories() {
      // Key order follows the HashMap and is not stable. "All" is always appended last.
      ArrayList<String> temp = new ArrayList<String>();
      for (Map.Entry<String, ArrayList<Photo>> entry : mCategoryPhotos
              .entrySet()) {
          temp.add(entry.getKey());
      }
      temp.add("All");
      return temp;
  }

  //Obtain all of the categories from the HashMap
  //@return- Returns all of the categories from the HashMap
  public ArrayList<String> getCategories() {
      ArrayList<String> temp = new ArrayList<String>();
      for (Map.Entry<String, ArrayList<Photo>> entry : mCategoryPhotos
              .entrySet()) {
          temp.add(entry.getKey());
      }
      return temp;
  }

  //Deletes Category from the HashMap
  //@param category- String representation of the deleted category
  public void deleteCategory(String category) {
      mCategoryPhotos.remove(category);
  }

  //Add in a Category to the HashMap of Categories
  //@param category- String representation of the Category added
  public void addCategory(String category) {
      ArrayList<Photo> photos = new ArrayList<Photo>();

      if (!mCategoryPhotos.containsKey(category)) {
          mCategoryPhotos.put(category, photos);
      }
  }

  //Grabs the Photos from the command category
  //@param category- String representation of the category for Photo search
  //@return- Returns the ArrayList of Photos from the specific Category
  public ArrayList<Photo> getCategoryPhotos(String category) {
      // "All" returns the shared mAllPhotos list. An unknown category returns null.
      return (category.equals("All")) ? mAllPhotos : mCategoryPhotos
              .get(category);
  }

  //Returns size of Category
  //@return- Returns the String representation of the size of the Category
  public String getCategorySize(String category) {
      // An unknown category throws NullPointerException. For example, 1234 photos gives "1,234" in
      // a US locale, followed by the Items string.
      int size = (category.equals("All")) ? mAllPhotos.size() : mCategoryPhotos
              .get(category).size();
      String formattedSize = NumberFormat.getInstance().format(size);
      String items = mAppContext.getString(R.string.Items);
      return formattedSize + " " + items;
  }

  //Returns Category size as an Integer
  //@return- Returns the Integer representation of the size of the Category 
  public int getCategorySizeInt(String category) {
      return (category.equals("All")) ? mAllPhotos.size() : mCategoryPhotos
              .get(category).size();

  }

  //Adds Photo to the Category HashMap
  //@param p- Photo - Photo added into the Category
  //@param category- String representation of the Category
  public void addPhotoInCategory(Photo p, String category) {
      // The category must already exist, or this throws NullPointerException.
      mCategoryPhotos.get(category).add(p);
  }

  //Deletes a photo with the inputted id to the categroy
  //@param id- UUID representation of the ID of Photo
  //@param category- String representation of the Category
  public void deletePhotoInCategory(UUID id, String category) {
      // Null, empty and "All" are ignored. Any other unknown category throws NullPointerException.
      // Every entry with this id is removed, not just the first.
      if (category == null || category.equals("")
              || category.equals("All")) {
          return;
      }
      Iterator<Photo> itr = mCategoryPhotos.get(category).iterator();
      while (itr.hasNext()) {
          Photo p = itr.next();
          if (p.getId().equals(id)) {
              itr.remove();
          }
      }
  }

  
  //Retrieves photo with the inputted ID
  //@param id- UUID of the photo inside the HashMap
  //@return- Returns photo that matches the ID; Otherwise, returns null 
  public Photo getPhotoInCategory(UUID id, String category) {
      // An unknown category throws NullPointerException.
      ArrayList<Photo> photos = mCategoryPhotos.get(category);
      for (Photo p : photos) {
          if (p.getId().equals(id)) {
              return p;
          }
      }
      return null;
  }

  //Deletes photo from Category HashMap
  //@param photo- Photo to be deleted from the HashMap
  //@param category- String representation of the category of deleted Photo 
  public void deletePhotoInCategory(Photo p, String category) {
      if (category == null || category.equals("")
              || category.equals("All")) {
          return;
      }
      // Photo doesn't override equals, so only this exact instance is removed, and only its first
      // occurrence.
      mCategoryPhotos.get(category).remove(p);
  }

  //Grabs all of the photos and places it into an ArrayList
  //@return- All of Photos in an ArrayList
  public ArrayList<Photo> getAllPhotos() {
      return mAllPhotos;
  }

  //Assigns ArrayList photos to the AllPhotos ArrayList
  //@param photos- Photos to be assigned to all photos
  public void setAllPhotos(ArrayList<Photo> photos) {
      mAllPhotos = photos;
  }

  //Retrieves specific Photo with the same ID as isnerted ID
  //@param id- UUID of Photo
  public Photo getPhotoInAll(UUID id) {
      for (Photo p : mAllPhotos) {
          if (p.getId().equals(id)) {
              return p;
          }
      }
      return null;
  }

  //Add a Photo to the All Photos ArrayList
  //@param p- Photo added
  public void addPhotoInAll(Photo p) {
      mAllPhotos.add(p);
  }

  //Deletes photo with the inserted Photo p from the All Photos ArrayList
  //@param p- Photo to be deleted
  public void deletePhotoInAll(Photo p) {
      mAllPhotos.remove(p);
  }

  //Deletes photo with the inserted id from the All Photos ArrayList and removes its file
  //@param id- UUID of the photo to be deleted
  public void deletePhotoInAll(UUID id) {
      Iterator<Photo> itr = mAllPhotos.iterator();
      while (itr.hasNext()) {
          Photo p = itr.next();
          if (p.getId().equals(id)) {
              itr.remove();
              // This also deletes the image file. Entries for the same photo in other lists are
              // left in place.
              p.getPath().delete();
          }
      }
  }

  //Empties the All Photos ArrayList
  public void clearAllPhotos() {
      mAllPhotos.clear();
  }

  //Retrieves all of the photos from the Favorites
  //@return- Returns the Favorites ArrayList of Photos from the Profile class
  public ArrayList<Photo> getFavoritesPhotos() {
      return mFavoritesPhotos;
  }

  //Sets Favorites ArrayList of Photos to the Profile class
  //@param photos- ArrayList of photos added to the favorites
  public void setFavoritesPhotos(ArrayList<Photo> photos) {
      mFavoritesPhotos = photos;
  }

  //Retrieves photo with given UUID from Favorites ArrayList of Photos
  //@param id- UUID of the photo searched in Favorites
  //@return- Returns photo with the matching UUID, else, returns null if not in Favorites
  public Photo getPhotoInFavorites(UUID id) {
      for (Photo p : mFavoritesPhotos) {
          if (p.getId().equals(id)) {
              return p;
          }
      }
      return null;
  }

  //Add Photo to Favorites ArrayList
  //@param p- Photo added to Favorites
  public void addPhotoInFavorites(Photo p) {
      mFavoritesPhotos.add(p);
  }

  //Deletes photo from Favorites ArrayList
  //@param p- Photo deleted fro Favorites
  public void deletePhotoInFavorites(Photo p) {
      mFavoritesPhotos.remove(p);
  }
  
  //Deletes photo with the matching UUID from the Favorites ArrayList
  //@param id- UUID of the photo to be removed from Favorites
  public void deletePhotoInFavorites(UUID id) {
      Iterator<Photo> itr = mFavoritesPhotos.iterator();
      while (itr.hasNext()) {
          Photo p = itr.next();
          if (p.getId().equals(id)) {
              itr.remove();
              // This deletes the image file as well, not just the favorite entry.
              p.getPath().delete();
          }
      }
  }

  //Empties Favorites ArrayList of Photos
  public void clearFavoritesPhotos() {
      mFavoritesPhotos.clear();
  }

  //Checks whether the photo with the inserted id is in Favorites or not
  //@param id- String representation of the id of photo
  //@return- Returns true in the Photo is in Favorites, false otherwise
  public boolean inFavorites(String id) {
      for (Photo p : mFavoritesPhotos) {
          // This matches the photo title against the argument, not the photo id.
          if (p.getTitle().equals(id)) {
              return true;
          }
      }
      return false;
  }

  //Removes photo from the Outfit ArrayList given the Photo
  //@param p- photo to be removed from the Outfits
  public void deletePhotoInOutfits(Photo p) {
      mOutfitsPhotos.remove(p);
  }

  //Removes a single photo with a matching UUID from the Outfit ArrayList
  //@param id- UUID of the photo to be removed from Outfits ArrayList
  public void deletePhotoInOutfits(UUID id) {
      Iterator<Photo> itr = mOutfitsPhotos.iterator();
      while (itr.hasNext()) {
          Photo p = itr.next();
          if (p.getId().equals(id)) {
              itr.remove();
              File f= new File(p.getPath().getAbsolutePath());
              try {
            	  f.delete();
              }catch(Exception e) {
            	  e.printStackTrace();
              }
          }
      }
  }

  //Adds photo to the Outfit ArrayList
  //@param p- Photo to be added into Outfit
  public void addPhotoInOutfits(Photo p) {
      mOutfitsPhotos.add(p);
  }

  //Retrieves photo from Outfit ArrayList
  //@param photoId- UUID of the photo to be retrieved from Outfit ArrayList
  //@return- photo with specific UUID from the Outfit ArrayList of Photos
  public Photo getPhotoInOutfits(UUID photoId) {
      for (Photo p : mOutfitsPhotos) {
          if (p.getId().equals(photoId)) {
              return p;
          }
      }
      return null;
  }

  //Retrieves all of the photos from the Outfit ArrayList
  //@return- Returns an ArrayList containing all of the Outfits
  public ArrayList<Photo> getOutfitsPhotos() {
      return mOutfitsPhotos;
  }

  //Clears the Outfit ArrayList of Photos
  public void clearOutfits() {
      mOutfitsPhotos.clear();
  }

  //updates all of the photos with a designated category
  public void updateAllPhotos() {
      for (Photo p : mAllPhotos) {
          updatePhoto(p);
      }
  }

  /**
   * This does nothing if the photo's category isn't a key. Otherwise it makes the photo appear in
   * that category and removes its id from every other category.
   */
  public void updatePhoto(Photo photo) {
      String cat = photo.getCategoryVal();
      if (mCategoryPhotos.containsKey(cat)) {

          if (getPhotoInCategory(photo.getId(), cat) == null) {
              mCategoryPhotos.get(cat).add(photo);
          }
          for (String tempCategory : getCategories()) {
              if (!tempCategory.equals(cat)) {
                  deletePhotoInCategory(photo.getId(), tempCategory);
              }
          }
      }

  }

  /**
   * This copies every field except id and color onto each entry with the same id. That way an
   * instance rebuilt from a Parcel updates the stored one.
   */
  public void updatePhotoInAll(Photo p) {
      for (Photo photo : mAllPhotos) {
          if (photo.getId().equals(p.getId())) {
              photo.setTitle(p.getTitle());
              photo.setCategoryVal(p.getCategoryVal());
              photo.setCategoryPos(p.getCategoryPos());
              photo.setDate(p.getDate());
              photo.setPath(p.getPath());
          }
      }
  }

  public void updatePhotoInCategory(String cat, Photo p) {
      for (Photo photo : mCategoryPhotos.get(cat)) {
          if (photo.getId().equals(p.getId())) {
              photo.setTitle(p.getTitle());
              photo.setCategoryVal(p.getCategoryVal());
              photo.setCategoryPos(p.getCategoryPos());
              photo.setDate(p.getDate());
              photo.setPath(p.getPath());
          }
      }
  }

  public void updatePhotoInOutfits(Photo p) {
      for (Photo photo : mOutfitsPhotos) {
          if (photo.getId().equals(p.getId())) {
              photo.setTitle(p.getTitle());
              photo.setCategoryVal(p.getCategoryVal());
              photo.setCategoryPos(p.getCategoryPos());
              photo.setDate(p.getDate());
              photo.setPath(p.getPath());
          }
      }
  }

  public boolean inDiscover(String id) {
      // A "Discover" key must exist, or this throws NullPointerException. It matches on titles.
      for (Photo p : mCategoryPhotos.get("Discover")) {
          if (p.getTitle().equals(id)) {
              return true;
          }
      }
      return false;
  }

}
