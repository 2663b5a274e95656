package co.selberex.v1.photos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Inspiration categories for each gender, in the order they are shown, each with the photo
 * listings it draws from. LoadPhotos picks two different listings of a category, so every
 * category holds at least two.
 */
public class PhotosUtil {

    /**
     * Sent as the api_key parameter of every listing, as BrandUtil.partnerId is for the shop.
     */
    public static final String apiKey = "YOUR_TUMBLR_API_KEY";

    private static final String blog = "http://api.tumblr.com/v2/blog/";
    private static final String posts = "/posts/photo?api_key=" + apiKey;

    public static final Map<String, ArrayList<String>> malePhotos = new LinkedHashMap<String, ArrayList<String>>();
    public static final Map<String, ArrayList<String>> femalePhotos = new LinkedHashMap<String, ArrayList<String>>();
    static {
        malePhotos.put("Street Style", listings("menstreetstyle", "streetwearmen", "urbanmenswear"));
        malePhotos.put("Casual", listings("casualmenswear", "mensweekend"));
        malePhotos.put("Formal", listings("dapperdaily", "sharpsuits"));
        malePhotos.put("Accessories", listings("mensaccessories", "watchesandbelts"));

        femalePhotos.put("Street Style", listings("womenstreetstyle", "streetchic", "citylooks"));
        femalePhotos.put("Casual", listings("casualwomenswear", "weekendlooks"));
        femalePhotos.put("Evening", listings("eveningdresses", "nightoutlooks"));
        femalePhotos.put("Accessories", listings("womensaccessories", "bagsandjewels"));
    }

    private static ArrayList<String> listings(String... blogs) {
        ArrayList<String> urls = new ArrayList<String>();
        for (String name : Arrays.asList(blogs)) {
            urls.add(blog + name + ".tumblr.com" + posts);
        }
        return urls;
    }
}
