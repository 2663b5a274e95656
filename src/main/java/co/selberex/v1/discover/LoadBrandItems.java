package co.selberex.v1.discover;

import co.selberex.v1.core.GalleryItem;
import co.selberex.v1.photos.LoadPhotos;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads shop products into GalleryItems. The download itself is LoadPhotos', which
 * ThumbnailDownloader also uses for every picture.
 */
public class LoadBrandItems extends LoadPhotos {

	/**
	 * One product with its large picture, or null when the shop does not answer with it (a 404
	 * makes getUrlBytes return null).
	 */
	public GalleryItem getItemDetails(String id) {
		try {
			byte[] bytes = getUrlBytes(BrandUtil.individualProduct + id + "?pid=" + BrandUtil.partnerId);
			if (bytes != null) {
				return convertItem(new JSONObject(new String(bytes)), "Best");
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (JSONException jse) {
			jse.printStackTrace();
		}
		return null;
	}

	/**
	 * The products of a product list URL, each with a picture sized for a grid cell. What was read
	 * before a failure is returned.
	 */
	public ArrayList<GalleryItem> downloadItems(String urlSpec) {
		ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();
		try {
			JSONArray array = new JSONObject(getUrl(urlSpec)).getJSONArray("products");
			for (int i = 0; i < array.length(); i++) {
				items.add(convertItem(array.getJSONObject(i), "Medium"));
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (JSONException jse) {
			jse.printStackTrace();
		}
		return items;
	}

	private GalleryItem convertItem(JSONObject product, String size) throws JSONException {
		GalleryItem item = new GalleryItem();
		item.setId(product.getString("id"));
		item.setTitle(product.getString("name"));
		item.setDescription(product.getString("description"));
		item.setBrand(product.getJSONObject("brand").getString("name"));
		item.setRetailer(product.getJSONObject("retailer").getString("name"));
		item.setPrice(product.getString("priceLabel"));
		item.setBuyUrl(product.getString("clickUrl"));
		item.setUrl(product.getJSONObject("image").getJSONObject("sizes").getJSONObject(size).getString("url"));
		return item;
	}
}
