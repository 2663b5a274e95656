/*
 * Holds the constant lookup tables and query strings that the discover screens use to build
 * product, brand and search requests. Each gender has three parallel tables: a category name maps
 * to a query fragment, to a drawable path, and takes its place in a list that fixes display order.
 * The URL strings are built by plain concatenation: a base with a pid parameter, then "&"-prefixed
 * fragments such as the gender filter. Static fields and blocks run in source order, so each map
 * exists before its static block fills it, and each URL is built after the parts it reads.
 */
package co.selberex.v1.discover;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BrandUtil {
    /**
     * Concatenated into every request URL below as the pid parameter; because it is a compile-time
     * constant it is already set when those later fields are built.
     */
    public static final String partnerId = "YOUR_SHOPSTYLE_PARTNER_ID";

    /**
     * Query fragments begin with "&" because they are always appended after a base that already
     * carries "?pid=...", never used as the first parameter.
     */
    private static final String filterMen = "&cat=men";
    private static final String filterWomen = "&cat=women";

    /**
     * Category name to the cat query fragment appended to a product request; the key "All" maps to
     * the plain gender filter rather than a narrower category.
     */
    public static final Map<String, String> maleCategoriesMap = new HashMap<String, String>();
    /**
     * Display order of the male categories, because the HashMap iterates in no fixed order; each
     * entry here must also be a key in both maps or a lookup by it returns null.
     */
    public static final ArrayList<String> maleCategoriesList;
    /**
     * Category name to a "drawable/<name>" path string; the keys match those of maleCategoriesMap,
     * but the file part of the path does not always repeat the key, for example Pants uses
     * trousers.
     */
    public static final Map<String, String> maleCategoriesImages;
    static {

        // Runs after the field initializer on the map's declaration because that initializer comes
        // earlier in the source, so the map is never null here.
        maleCategoriesMap.put("All", filterMen);
        maleCategoriesMap.put("Accessories", "&cat=mens-accessories");
        maleCategoriesMap.put("Jeans", "&cat=mens-jeans");
        maleCategoriesMap.put("Outerwear", "&cat=mens-outerwear");
        maleCategoriesMap.put("Pants", "&cat=mens-pants");
        maleCategoriesMap.put("Shirts", "&cat=mens-shirts");
        maleCategoriesMap.put("Shorts", "&cat=mens-shorts");
        maleCategoriesMap.put("Sweaters", "&cat=mens-sweaters");
        maleCategoriesMap.put("Undergarments", "&cat=mens-underwear-and-socks");
        maleCategoriesMap.put("Shoes", "&cat=mens-shoes");
        maleCategoriesMap.put("Bags", "&cat=mens-bags");

        // The eleven names here are the same eleven keys put into both maps, listed in a different
        // order from the put calls.
        maleCategoriesList = new ArrayList<String>(Arrays.asList("All", "Accessories", "Bags", "Jeans", "Outerwear", "Pants", "Shirts", "Shoes", "Shorts", "Sweaters", "Undergarments"));
        maleCategoriesImages = new HashMap<String, String>();
        maleCategoriesImages.put("All", "drawable/category_men_all");
        maleCategoriesImages.put("Accessories", "drawable/category_men_accessories");
        maleCategoriesImages.put("Bags", "drawable/category_men_bags");
        maleCategoriesImages.put("Jeans", "drawable/category_men_jeans");
        maleCategoriesImages.put("Outerwear", "drawable/category_men_outerwear");
        maleCategoriesImages.put("Pants", "drawable/category_men_trousers");
        maleCategoriesImages.put("Shirts", "drawable/category_men_shirts");
        maleCategoriesImages.put("Shorts", "drawable/category_men_shorts");
        maleCategoriesImages.put("Sweaters", "drawable/category_men_sweaters");
        maleCategoriesImages.put("Undergarments", "drawable/category_men_underwear");
        maleCategoriesImages.put("Shoes", "drawable/category_men_shoes");
    }

    /**
     * Same three-table layout as the male side, with sixteen categories; several fragments here,
     * such as Denim or Dresses, carry no gender prefix.
     */
    public static final Map<String, String> femaleCategoriesMap = new HashMap<String, String>();
    public static final ArrayList<String> femaleCategoriesList;
    public static final Map<String, String> femaleCategoriesImages;
    static {
        // The female map is created by its own initializer just above, which runs before this
        // block because it comes first in the source.
        femaleCategoriesMap.put("All", filterWomen);
        femaleCategoriesMap.put("Accessories", "&cat=womens-accessories");
        femaleCategoriesMap.put("Bags", "&cat=handbags");
        femaleCategoriesMap.put("Beauty", "&cat=womens-beauty");
        femaleCategoriesMap.put("Denim", "&cat=jeans");
        femaleCategoriesMap.put("Dresses", "&cat=dresses");
        femaleCategoriesMap.put("Intimates", "&cat=womens-intimates");
        femaleCategoriesMap.put("Jackets", "&cat=jackets");
        femaleCategoriesMap.put("Jewelry", "&cat=jewelry");
        femaleCategoriesMap.put("Outerwear", "&cat=womens-outerwear");
        femaleCategoriesMap.put("Pants", "&cat=womens-pants");
        femaleCategoriesMap.put("Shorts", "&cat=shorts");
        femaleCategoriesMap.put("Skirts", "&cat=skirts");
        femaleCategoriesMap.put("Swimwear", "&cat=swimsuits");
        femaleCategoriesMap.put("Tops", "&cat=womens-tops");
        femaleCategoriesMap.put("Shoes", "&cat=womens-shoes");


        // Sixteen names, each also a key in femaleCategoriesMap and femaleCategoriesImages, so a
        // caller can walk this list and look up both maps without a null result.
        femaleCategoriesList = new ArrayList<String>(Arrays.asList("All", "Accessories", "Bags", "Beauty", "Denim", "Dresses","Intimates","Jackets", "Jewelry","Outerwear","Pants","Shoes", "Shorts", "Skirts", "Swimwear", "Tops"));
        femaleCategoriesImages = new HashMap<String, String>();
        femaleCategoriesImages.put("All", "drawable/category_women_all");
        femaleCategoriesImages.put("Accessories", "drawable/category_women_accessories");
        femaleCategoriesImages.put("Bags", "drawable/category_women_bags");
        femaleCategoriesImages.put("Beauty", "drawable/category_women_beauty");
        femaleCategoriesImages.put("Denim", "drawable/category_women_denim");
        femaleCategoriesImages.put("Dresses", "drawable/category_women_dresses");
        femaleCategoriesImages.put("Intimates", "drawable/category_women_lingerie");
        femaleCategoriesImages.put("Jackets", "drawable/category_women_jackets");
        femaleCategoriesImages.put("Jewelry","drawable/category_women_jewelry");
        femaleCategoriesImages.put("Outerwear","drawable/category_women_knitwear");
        femaleCategoriesImages.put("Pants","drawable/category_women_trousers");
        femaleCategoriesImages.put("Shoes", "drawable/category_women_shoes");
        femaleCategoriesImages.put("Shorts","drawable/category_women_shorts");
        femaleCategoriesImages.put("Skirts","drawable/category_women_skirts");
        femaleCategoriesImages.put("Swimwear","drawable/category_women_swimwear");
        femaleCategoriesImages.put("Tops","drawable/category_women_tops");

    }

    /**
     * Extra fragment appended only to the two gender brand URLs below.
     */
    public static final String filterBrand = "&fl=b";
    /**
     * A fragment like the others, meant to be appended after a URL that already has its pid
     * parameter.
     */
    public static final String filterLimit = "&limit=100";

    //Start of gathering Brands

    public static String individualProduct = "http://api.shopstyle.com/api/v2/products/";

    /**
     * Same base as specificMale; the gender is chosen only by the filter a caller or a later field
     * appends, for example specificFemale + femaleCategoriesMap.get("Dresses") adds
     * "&cat=dresses".
     */
    public static String specificFemale = "http://api.shopstyle.com/api/v2/products?pid="+partnerId;
    /**
     * Reads filterWomen and filterBrand, which are compile-time constants, so their place in the
     * file does not affect this value.
     */
    public static String specificFemalebrandUrl = "http://api.shopstyle.com/api/v2/products?pid="+partnerId+filterWomen+filterBrand;

    /**
     * Must stay above maleSearch: a static initializer that names a later non-constant static
     * field by its simple name will not compile.
     */
    public static String specificMale = "http://api.shopstyle.com/api/v2/products?pid="+partnerId;
    /**
     * Male counterpart of specificFemalebrandUrl, differing only in the cat filter.
     */
    public static String specificMalebrandUrl = "http://api.shopstyle.com/api/v2/products?pid="+partnerId+filterMen+filterBrand;

    /**
     * Queries the brands endpoint with the pid parameter and no gender filter.
     */
    public static String allBrandsUrl = "http://api.shopstyle.com/api/v2/brands?pid="+partnerId;
    /**
     * Ends with "&fts=" so the search text is appended directly; femaleSearch + "boots" gives the
     * product base, then "&cat=women&fts=boots".
     */
    public static String femaleSearch = specificFemale + filterWomen + "&fts=";
    /**
     * Built from specificMale, so that field has to be initialized first, which its earlier
     * position in the source ensures.
     */
    public static String maleSearch = specificMale + filterMen + "&fts=";

    /**
     * Membership uses String.equals, so it is case- and punctuation-sensitive: the entry is
     * "adidas", so a lookup of "Adidas" fails. Spellings must match the brand names being checked
     * exactly.
     */
    public static final Set<String> maleBrandNames = new HashSet<String>(Arrays.asList("adidas", "Aldo", "Alexander McQueen", "Armani", "Armani Exchange",
            "Armani Collezioni", "Armani Jeans",  "Banana Republic", "Billionaire Boys Club", "Burberry",
            "Calvin Klein", "Calvin Klein Jeans", "Calvin Klein Underwear", "CK Calvin Klein", "Coach", "Converse", "David Beckham", "Diesel", "DKNY",
            "Dooney & Bourke", "Famous Stars & Straps", "Forever 21", "Fossil",
            "French Connection", "Gap", "giorgio armani", "G-Shock", "Gucci",
            "g by guess", "GUESS", "House Of Harlow", "Hugo Boss",
            "Boss Orange", "Jones New York", "Juicy Couture",
            "Kate Spade", "Kenneth Cole", "Kenneth Cole Reaction",
            "Lacoste", "Levi's", "Marc by Marc Jacobs",
            "Marc Jacobs", "KORS", "Michael Kors", "Nike",
            "Old Navy", "Perry Ellis", "PGA", "Prada",
            "Prada Linea Rossa", "Puma", "Rag & Bone",
            "Polo Ralph Lauren", "Ralph Lauren",
            "Ralph Lauren Black Label", "Ralph Lauren Blue Label",
            "Lauren Ralph Lauren", "Reebok", "Rocawear",
            "Sorel", "SPANX", "Speedo", "Sperry", "Steve Madden", "Timberland",
            "Tommy Hilfiger", "TOMS Shoes", "True Religion", "Buffalo David Bitton",
            "Swatch","Versus By Versace", "Versace", "Balmain", "Jimmy Choo", "Love Moschino", "Dolce & Gabbana",
            "Zegna", "Nautica", "New Balance", "Vince", "A.P.C.", "Theory", "Salvatore Ferragamo",  "Acne Studios", "Tod's", "Valentino",
            "Fendi", "Lanvin", "Kenzo","Maison Martin Margiela", "Neil Barrett"));


    public static final Set<String> femaleBrandNames = new HashSet<String>(Arrays.asList("adidas", "adidas by Stella McCartney", "Aldo", "Alexander McQueen"
            , "Armani", "Armani Exchange",
            "Armani Collezioni", "Armani Jeans", "Banana Republic", "Betsey Johnson",
            "Betseyville by Betsey Johnson", "Billionaire Boys Club", "Burberry",
            "Calvin Klein", "Calvin Klein Jeans", "Calvin Klein Underwear", "CK Calvin Klein", "Coach", "Converse", "David Beckham", "Diesel", "DKNY",
            "Dooney & Bourke", "Famous Stars & Straps", "Forever 21", "Fossil",
            "French Connection", "Gap", "giorgio armani", "G-Shock", "Gucci",
            "g by guess", "GUESS", "House Of Harlow", "Hugo Boss",
            "Boss Orange", "Jessica Simpson", "Jones New York",
            "Jones New York Collection", "Jones New York Signature", "Juicy Couture",
            "Kate Spade", "Kenneth Cole", "Kenneth Cole Reaction",
            "Lacoste", "Levi's", "Marc by Marc Jacobs",
            "Marc Jacobs", "KORS", "Michael Kors", "Nike",
            "Old Navy", "Perry Ellis", "PGA", "Prada",
            "Prada Linea Rossa", "Puma", "Rachel Zoe", "Rag & Bone",
            "Polo Ralph Lauren", "Ralph Lauren",
            "Ralph Lauren Black Label", "Ralph Lauren Blue Label",
            "Lauren Ralph Lauren", "Reebok", "Rocawear",
            "Sorel", "SPANX", "Speedo", "Sperry", "Steve Madden", "Timberland",
            "Tommy Hilfiger", "TOMS Shoes", "Tory Burch", "True Religion",
            "Vera Bradley", "Victoria Beckham", "Victoria's Secret",
            "Buffalo David Bitton", "Swatch", "Diane von Furstenberg",
            "Versus By Versace", "Versace", "Free People", "Balmain", "Jimmy Choo", "Love Moschino", "Dolce & Gabbana",
            "Vince", "A.P.C.", "Theory", "Salvatore Ferragamo",  "Acne Studios", "Tod's", "Valentino",
            "Fendi", "Lanvin", "Kenzo","Maison Martin Margiela", "Neil Barrett", "Rachel Roy", "The Row",
            "Dorothy Perkins", "Hobo", "Opening Ceremony", "Jean Paul Gaultier", "Oscar de la Renta", "Yves Saint Laurent",
            "Chlo\u00e9", "Christian Louboutin", "Stella McCartney", "Rick Owens", "Alexander Wang"));

}
