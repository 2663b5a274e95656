package co.selberex.v1.core;

import java.util.ArrayList;
import java.util.HashMap;

//A savepackage is a container class that may included all the 
// current photos saved to the category map as well as to the categories that they belong to
public class SavePackage {
	private HashMap<String, ArrayList<Photo>> mCategory; 
	private ArrayList<Photo> mAll; 
	private ArrayList<Photo> mOutfits; 
	private HashMap<String, String> mColors; 
	private ArrayList<Photo> mFavorites; 
	 
	/**
	 * All fields stay null until set.
	 */
	public SavePackage() {
		
	}

	public SavePackage(HashMap<String, ArrayList<Photo>> category,
			ArrayList<Photo> all, ArrayList<Photo> outfits, HashMap<String, String> colors, 
			ArrayList<Photo> favorites) {
		super();
		mCategory = category;
		mAll = all;
		mOutfits = outfits; 
		mColors = colors; 
		mFavorites = favorites; 
	}
	
	public ArrayList<Photo> getFavorites() {
		return mFavorites; 
	}
	
	public void setFavorites(ArrayList<Photo> favs) {
		mFavorites = favs; 
	}

	public HashMap<String, ArrayList<Photo>> getCategory() {
		return mCategory;
	}

	public void setCategory(HashMap<String, ArrayList<Photo>> category) {
		mCategory = category;
	}

	public ArrayList<Photo> getAll() {
		return mAll;
	}

	public void setAll(ArrayList<Photo> all) {
		mAll = all;
	}
	
	public ArrayList<Photo> getOutfits() {
		return mOutfits; 
	}
	
	public void setOutfits(ArrayList<Photo> out) {
		mOutfits = out; 
	}
	
	public HashMap<String, String> getColors() {
		return mColors; 
	}
	
	public void setColors(HashMap<String, String> temp) {
		mColors = temp; 
	}
	
};
