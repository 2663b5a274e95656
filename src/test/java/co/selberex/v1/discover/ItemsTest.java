/*
 * Checks the Items section: the category and brand choosers in the right-hand drawer, the product
 * grids they fill, the product details screen with its favourite star and store link, and the
 * empty details shown for an unknown product. openItems launches the activity for one gender and
 * shows section 2, and choose opens a chooser and clicks a row by name. cells and grid wait for a
 * grid's adapter and pictures, and openFirstProduct taps the first cell and waits for the details
 * to fill. Most of this loads in the background, so the helpers poll with TestSupport.waitFor
 * instead of asserting at once.
 */
package co.selberex.v1.discover;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.selberex.v1.R;
import co.selberex.v1.TestSupport;
import co.selberex.v1.core.BaseContainerFragment;
import co.selberex.v1.core.GalleryItem;
import co.selberex.v1.core.MainActivity;
import co.selberex.v1.core.Photo;
import co.selberex.v1.core.Profile;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemsTest {

    @Test
    public void categoryAndBrandChoosersShowTheShopsProducts() {
        DiscoverTabsFragment tabs = openItems(true);

        // Picking a category fills the category grid; cells also waits for every cell's picture,
        // so later steps don't race the image loads.
        choose(tabs, R.id.fragment_tabs_discover_categories, "Shirts");
        List<String> shirts = asList("Calvin Klein|Slim Fit Oxford Shirt|$59.50",
                "Banana Republic|Linen Camp Shirt|$65.00", "Ralph Lauren|Custom Fit Polo Shirt|$89.50",
                "Zara Basic|Basic Cotton T-Shirt|$12.90");
        assertEquals(shirts, cells(tabs, R.id.fragment_grid_category_gridView));

        // choose returns the rows as listed before its click, so this compares the whole brand
        // list for this gender, with "All" first and the rest sorted ignoring case, and then
        // narrows the brand grid to a single brand.
        assertEquals(asList("All", "adidas", "Banana Republic", "Calvin Klein", "DKNY", "giorgio armani",
                "GUESS", "Kate Spade", "Levi's", "Nautica", "New Balance", "Nike", "Ralph Lauren",
                "Steve Madden", "Zegna"), choose(tabs, R.id.fragment_tabs_discover_brands, "Calvin Klein"));
        assertEquals(asList("Calvin Klein|Slim Fit Oxford Shirt|$59.50"),
                cells(tabs, R.id.fragment_grid_brand_gridView));

        // Choosing "All" drops the brand filter, and the category grid shows the same four shirts
        // again.
        choose(tabs, R.id.fragment_tabs_discover_brands, "All");
        assertEquals(shirts, cells(tabs, R.id.fragment_grid_category_gridView));
    }

    @Test
    public void productDetailsKeepThePictureAndVisitTheStore() {
        BaseContainerFragment items = TestSupport.showSection(TestSupport.launchMain(true).get(), 2);
        View details = openFirstProduct(items);
        assertEquals("511 Slim Fit Jeans", text(details, R.id.fragment_details_brand_title));
        assertEquals("Levi's", text(details, R.id.fragment_details_brand_brand));
        assertEquals("Denim Depot", text(details, R.id.fragment_details_brand_retailer));
        assertEquals("$69.50", text(details, R.id.fragment_details_brand_price));
        CharSequence description = ((TextView) details.findViewById(R.id.fragment_details_brand_description)).getText();
        assertTrue(description.toString().contains("dark rinse."));
        Spanned list = (Spanned) description;
        // The description is a Spanned with one BulletSpan per list entry, three here, rather than
        // plain text.
        assertEquals(3, list.getSpans(0, list.length(), BulletSpan.class).length);
        ImageView picture = (ImageView) details.findViewById(R.id.fragment_details_brand_image);
        TestSupport.waitFor(() -> picture.getDrawable() != null);
        // Before the product is kept, the star comes from the black favourite drawable; star reads
        // which resource the drawable was made from.
        assertEquals(R.drawable.ic_favorite_black, star(details));

        details.findViewById(R.id.fragment_details_brand_favorited).performClick();
        // Keeping the product files its picture in the Discover category with the product id as
        // title, which is what inDiscover looks for; the save runs in the background, hence the
        // wait.
        TestSupport.waitFor(() -> Profile.get(TestSupport.context()).inDiscover("500101"));
        Photo kept = Profile.get(TestSupport.context()).getCategoryPhotos("Discover").get(0);
        assertEquals("500101", kept.getTitle());
        assertTrue(kept.getPath().length() > 0);

        // Popping and reopening builds a new details view, so the yellow star shows that the kept
        // state is read back from Profile and is not left over from the click.
        items.popFragment();
        details = openFirstProduct(items);
        assertEquals(R.drawable.ic_favorite_yellow, star(details));

        // The store button pushes BrandWebFragment onto the same container, and its WebView loads
        // the product's page in the shop.
        details.findViewById(R.id.fragment_details_brand_store).performClick();
        Fragment web = TestSupport.shown(items);
        assertTrue(web instanceof BrandWebFragment);
        assertEquals("http://www.shop-host.example/p/500101",
                ((WebView) web.getView().findViewById(R.id.fragment_web_brand_webview)).getUrl());
    }

    @Test
    public void brandChooserKeepsOnlyTheGendersBrandsSorted() {
        DiscoverTabsFragment tabs = openItems(false);
        assertEquals(asList("All", "adidas", "Banana Republic", "Calvin Klein", "Diane von Furstenberg",
                "DKNY", "Free People", "giorgio armani", "GUESS", "Kate Spade", "Levi's", "Nike",
                "Ralph Lauren", "Steve Madden", "Tory Burch", "Vera Bradley"),
                choose(tabs, R.id.fragment_tabs_discover_brands, "Tory Burch"));
        assertEquals(asList("Tory Burch|Leather Ballet Flat|$228.00", "Tory Burch|Leather Tote|$398.00"),
                cells(tabs, R.id.fragment_grid_brand_gridView));
    }

    @Test
    public void productTheShopDoesNotKnowLeavesTheDetailsAsTheyWere() throws Exception {
        BaseContainerFragment items = TestSupport.showSection(TestSupport.launchMain(true).get(), 2);
        GalleryItem item = new GalleryItem();
        item.setId("999999");
        BrandDetailsFragment fragment = new BrandDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(BrandDetailsFragment.EXTRA_ITEM_ID, item);
        fragment.setArguments(args);
        // The fragment is given an item whose id the shop doesn't know; finishAsyncTasks runs its
        // pending lookups to the end before the view is read.
        items.addFragment(fragment);

        TestSupport.finishAsyncTasks();

        View v = fragment.getView();
        for (int id : new int[] {R.id.fragment_details_brand_title, R.id.fragment_details_brand_brand,
                R.id.fragment_details_brand_retailer, R.id.fragment_details_brand_price,
                R.id.fragment_details_brand_description}) {
            assertEquals("", text(v, id));
        }
        assertNull(((ImageView) v.findViewById(R.id.fragment_details_brand_image)).getDrawable());

        // With no picture there is nothing to keep: the star stays black.
        v.findViewById(R.id.fragment_details_brand_favorited).performClick();
        assertEquals(R.drawable.ic_favorite_black, star(v));
    }

    private static DiscoverTabsFragment openItems(boolean male) {
        // The shown fragment of the Items container is the tabs fragment that holds both choosers
        // and both grids.
        return (DiscoverTabsFragment) TestSupport.shown(
                TestSupport.showSection(TestSupport.launchMain(male).get(), 2));
    }

    /** Opens a chooser, clicks the row named row, and returns every row's name. */
    private static List<String> choose(DiscoverTabsFragment tabs, int toggle, String row) {
        tabs.getView().findViewById(toggle).performClick();
        // The chooser rows live in MainActivity's static right-hand drawer list, not inside the
        // tabs fragment, and they load after the toggle, hence the wait.
        ListView list = MainActivity.mDrawerListRight;
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        // row must be one of the listed names; its adapter position p is passed as both the
        // position and the id of the click.
        int p = rows.indexOf(row);
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        TestSupport.idle();
        return rows;
    }

    /** Waits for the grid under the tabs to fill and its pictures to come; each cell as "brand|name|price". */
    private static List<String> cells(DiscoverTabsFragment tabs, int gridId) {
        GridView grid = grid(tabs, gridId);
        List<String> out = new ArrayList<String>();
        List<ImageView> pictures = new ArrayList<ImageView>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Cells are built straight from the adapter with no view to reuse, so this works
            // whether or not the grid has been laid out; each cell's first child is its picture,
            // and its texts read brand, name, price in order.
            ViewGroup cell = (ViewGroup) grid.getAdapter().getView(i, null, grid);
            out.add(String.join("|", TestSupport.texts(cell)));
            pictures.add((ImageView) cell.getChildAt(0));
        }
        TestSupport.waitFor(() -> pictures.stream().allMatch(p -> p.getDrawable() != null));
        return out;
    }

    private static GridView grid(Fragment tabs, int gridId) {
        // The grid belongs to a fragment that may not be attached yet, so this waits for both the
        // view and its adapter.
        TestSupport.waitFor(() -> tabs.getView().findViewById(gridId) != null
                && ((GridView) tabs.getView().findViewById(gridId)).getAdapter() != null);
        return (GridView) tabs.getView().findViewById(gridId);
    }

    /** Taps the first product of the Items grid and waits for the shop's details. */
    private static View openFirstProduct(BaseContainerFragment items) {
        // Running pending work first lets an earlier pop finish before the grid is looked up.
        TestSupport.idle();
        GridView grid = grid(TestSupport.shown(items), R.id.fragment_grid_category_gridView);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // After the click the container shows the details fragment; a non-empty title means the
        // shop's answer has been applied.
        View details = TestSupport.shown(items).getView();
        TestSupport.waitFor(() -> text(details, R.id.fragment_details_brand_title).length() > 0);
        return details;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int star(View details) {
        // getCreatedFromResId on the drawable's shadow gives the resource the star was loaded
        // from, which is how black and yellow are told apart.
        return shadowOf(((ImageButton) details.findViewById(R.id.fragment_details_brand_favorited))
                .getDrawable()).getCreatedFromResId();
    }
}
