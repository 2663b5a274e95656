/*
 * Fetches JSON listings over HTTP and turns their posts into GalleryItem objects for a photo grid.
 * downloadPhotosCategory picks two different random listing URLs for a category from PhotosUtil's
 * male or female map. It reads each listing as text through getUrl and getUrlBytes. The parsed
 * JSON goes to parseItems, which appends one item per post to a list shared by both listings.
 * Parsing prefers a portrait-shaped alternate size no wider than half the given width and falls
 * back to the original image.
 */
package co.selberex.v1.photos;

import co.selberex.v1.core.GalleryItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadPhotos {

	/**
	 * Reads the whole response body in 1 KB chunks. Returns null when the status is not 200 or
	 * when any exception is thrown while connecting or reading. The finally block disconnects the
	 * connection in every case.
	 */
	public byte[] getUrlBytes(String urlSpec) throws IOException {
		byte[] result = null;
		URL url = new URL(urlSpec);
		HttpURLConnection connection = (HttpURLConnection) url
				.openConnection();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = connection.getInputStream();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			} else {
				int bytesRead;
				byte[] buffer = new byte[1024];
				// read returns -1 at the end of the stream, so the > 0 test ends the loop there.
				while ((bytesRead = in.read(buffer)) > 0) {
					out.write(buffer, 0, bytesRead);
				}
				out.close();
				return out.toByteArray();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			connection.disconnect();
		}
		return result;
		
	}
	
	public String getUrl(String urlSpec) throws IOException {
		// The bytes are decoded with the platform default charset.
		return new String(getUrlBytes(urlSpec));
	}
	
	/**
	 * Returns whatever items were collected before an IOException or a malformed listing stopped
	 * the work, so the list may hold items from only the first listing or be empty. The category
	 * must be a key of the chosen map, and w is the screen width in pixels.
	 */
	public ArrayList<GalleryItem> downloadPhotosCategory(String category, boolean male, int w) {
		ArrayList<GalleryItem> temp;
		ArrayList<String> listings;
		Random rand;
	    int firstListing;
	    int secondListing;
		temp = new ArrayList<GalleryItem>();
		try {
			if (male) {
				rand = new Random();
				// nextInt((size - 1) + 1) is nextInt(size), an index in [0, size).
				firstListing = rand.nextInt((PhotosUtil.malePhotos.get(category).size() - 1) + 1);
				rand = new Random();
				secondListing = -1;
			    // Draws again until the second index differs from the first, so the two listings
			    // are distinct entries of the category.
			    while (secondListing == -1 || secondListing == firstListing)
			    	secondListing = rand.nextInt((PhotosUtil.malePhotos.get(category).size() - 1) + 1);
			    listings = new ArrayList<String>();
			    listings.add(PhotosUtil.malePhotos.get(category).get(firstListing));
				listings.add(PhotosUtil.malePhotos.get(category).get(secondListing));
				for (int u = 0; u < listings.size(); u++) {
					String jsonString = getUrl(listings.get(u));
					JSONObject jsonBody = new JSONObject(jsonString);
					// A JSONException from parseItems is caught here, so the next listing is still
					// fetched. One thrown by the JSONObject constructor instead reaches the outer
					// catch and ends the loop.
					try {
						parseItems(temp, jsonBody, w);
					} catch (JSONException jse) {
						jse.printStackTrace();
					}
				}
			} else {
				rand = new Random();
				firstListing = rand.nextInt((PhotosUtil.femalePhotos.get(category).size() - 1) + 1);
				rand = new Random();
				secondListing = -1;
			    while (secondListing == -1 || secondListing == firstListing)
			    	secondListing = rand.nextInt((PhotosUtil.femalePhotos.get(category).size() - 1) + 1);
			    listings = new ArrayList<String>();
			    listings.add(PhotosUtil.femalePhotos.get(category).get(firstListing));
				listings.add(PhotosUtil.femalePhotos.get(category).get(secondListing));
				for (int u = 0; u < listings.size(); u++) {
					String jsonString = getUrl(listings.get(u));
					JSONObject jsonBody = new JSONObject(jsonString);
					try {
						parseItems(temp, jsonBody, w);
					} catch (JSONException jse) {
						jse.printStackTrace();
					}
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (JSONException jse) {
			jse.printStackTrace();
		}
		return temp;
	}

	/**
	 * Expects response.posts, where each post has an id, a caption and a photos array whose first
	 * entry has original_size and alt_sizes. Each post adds exactly one item to items, which the
	 * caller owns and which may already hold entries.
	 */
	public void parseItems(ArrayList<GalleryItem> items,
			JSONObject jsonBody, int w) throws JSONException, IOException {
		// The width limit is half of w, so w = 1080 gives a limit of 540.
		w = w / 2;
		JSONObject responseObject = jsonBody
				.getJSONObject("response");
		JSONArray photosArray = responseObject
				.getJSONArray("posts");
		for (int i = 0; i < photosArray.length(); i++) {
			boolean picture = false;
			GalleryItem item = new GalleryItem();
			JSONObject photoJSON = photosArray
					.getJSONObject(i);
			JSONArray objectArray = photoJSON
					.getJSONArray("photos");
			String id = photoJSON.getString("id");
			String caption = photoJSON.getString("caption");
			String fullUrl = objectArray.getJSONObject(0).getJSONObject("original_size").getString("url");		
			JSONObject text = objectArray.getJSONObject(0);
			JSONArray alt_sizes = text.getJSONArray("alt_sizes");
			for (int j = 0; j < alt_sizes.length(); j++) {
				JSONObject alternate = alt_sizes.getJSONObject(j);
				int width = Integer.parseInt(alternate.getString("width"));
				int height = Integer.parseInt(alternate.getString("height"));
				// The first match in alt_sizes order wins. With a 540 limit, sizes 1280x1600 then
				// 500x625 pick 500x625, while 500x400 is skipped because it is not taller than it
				// is wide.
				if (height > width && width <= w) {
					picture = true;
					item.setDescription(caption);
					item.setUrl(alternate.getString("url"));
					item.setId(id);
					item.setFullUrl(fullUrl);
					items.add(item);
					break;
				}
			}
			// No alternate matched, so the original image also serves as the grid url.
			if (!picture) {
				item.setDescription(caption);
				item.setUrl(fullUrl);
				item.setFullUrl(fullUrl);
				item.setId(id);
				items.add(item);
			}
		}
	}
}
