/*
 * Tests the Photos section and its photo loader. The first test goes from the category chooser in
 * the right-hand drawer to a category's picture grid, the create-outfit menu item and the
 * full-screen pager. The other two call LoadPhotos directly to check which picture size becomes
 * the thumbnail and that a bad listing doesn't spoil its category. Loading happens in the
 * background, so assertions wait on TestSupport.waitFor; the last test adds a key to the shared
 * static PhotosUtil.malePhotos map and removes it in a finally block so later tests don't see it.
 */
package co.selberex.v1.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import co.selberex.v1.R;
import co.selberex.v1.TestSupport;
import co.selberex.v1.core.BaseContainerFragment;
import co.selberex.v1.core.GalleryItem;
import co.selberex.v1.core.MainActivity;
import co.selberex.v1.mannequin.MannequinActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

	@Test
	public void categoryFillsGridPhotoOpensPagerCreateOpensMannequin() {
		MainActivity activity = TestSupport.launchMain(true).get();
		BaseContainerFragment container = TestSupport.showSection(activity, 1);
		PhotosTabsFragment tabs = (PhotosTabsFragment) TestSupport.shown(container);

		tabs.getView().findViewById(R.id.fragment_tabs_photos_category).performClick();
		ListView chooser = MainActivity.mDrawerListRight;
		ListAdapter rows = chooser.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			// A chooser row may hold more than one text, so all of them are gathered; the four
			// rows read as the category names.
			names.addAll(TestSupport.texts(rows.getView(i, null, chooser)));
		}
		assertEquals(Arrays.asList("Street Style", "Casual", "Formal", "Accessories"), names);

		// Row 2 is Formal.
		chooser.performItemClick(rows.getView(2, null, chooser), 2, 2);
		TestSupport.idle();
		final GridView grid = (GridView) TestSupport.shownIn(tabs.getChildFragmentManager(),
				R.id.fragment_tabs_photos_grid).getView()
				.findViewById(R.id.fragment_grid_photos_gridView);
		// The five posts come from more than one listing and their order is not fixed, so the ids
		// are compared as a set.
		TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
		HashSet<String> ids = new HashSet<String>();
		for (int i = 0; i < 5; i++) {
			ids.add(((GalleryItem) grid.getAdapter().getItem(i)).getId());
		}
		// Formal draws from its two listings, dapperdaily (3 posts) and sharpsuits (2 posts).
		assertEquals(new HashSet<String>(Arrays.asList("98765400401", "98765400402",
				"98765400403", "98765401001", "98765401002")), ids);
		TestSupport.layout(activity.getWindow().getDecorView());
		// After layout at least four cells must be on screen so that cell 3 can be tapped below;
		// the wait then covers every shown thumbnail loading.
		assertTrue(grid.getChildCount() > 3);
		TestSupport.waitFor(() -> {
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (((ImageView) grid.getChildAt(i)).getDrawable() == null) {
					return false;
				}
			}
			return true;
		});

		Menu menu = new RoboMenu(activity);
		// The options menu is built through the activity's panel callbacks so that the Photos
		// section's item is present, and selecting it must start MannequinActivity.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem create = menu.findItem(R.id.photos_menu_create);
		assertEquals("Create outfit", create.getTitle().toString());
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, create);
		assertEquals(MannequinActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		grid.performItemClick(grid.getChildAt(3), 3, 3);
		PhotosViewPagerFragment pagerFragment = (PhotosViewPagerFragment) TestSupport.shown(container);
		final ViewPager pager = (ViewPager) pagerFragment.getView()
				.findViewById(R.id.fragment_pager_view_photos_pager);
		// The pager opens on the position of the tapped cell.
		assertEquals(3, pager.getCurrentItem());
		TestSupport.layout(activity.getWindow().getDecorView());
		TestSupport.waitFor(() -> {
			ImageView page = shownPage(pager);
			return page != null && page.getDrawable() != null;
		});
		// The full-size picture: the stub draws each picture at the size its name carries.
		assertEquals(1280, ((BitmapDrawable) shownPage(pager).getDrawable()).getBitmap().getWidth());
	}

	private static ImageView shownPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The page whose left edge equals the pager's scroll offset is the one on screen; if
			// none lines up yet this returns null and the wait keeps polling.
			if (page.getLeft() == pager.getScrollX()) {
				return (ImageView) page.findViewById(R.id.viewpager_item_photos_image);
			}
		}
		return null;
	}

	@Test
	public void thumbnailIsFirstPortraitAltSizeWithinHalfScreenElseOriginal() throws Exception {
		TestSupport.startStub();
		LoadPhotos load = new LoadPhotos();
		// mensaccessories: posts 601 and 603 are portrait, 602 is landscape in every size.
		JSONObject listing = new JSONObject(load.getUrl(PhotosUtil.malePhotos.get("Accessories").get(0)));
		String host = "http://media.photo-host.example/mensaccessories/";

		ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();
		// The third argument is the screen width; at 1080 half is 540, so post 601's 500x750 size
		// becomes the thumbnail and its 1280x1920 size the full picture, while landscape post 602
		// keeps its original for both.
		load.parseItems(items, listing, 1080);
		assertEquals(3, items.size());
		assertEquals(host + "98765400601_500x750.jpg", items.get(0).getUrl());
		assertEquals(host + "98765400601_1280x1920.jpg", items.get(0).getFullUrl());
		assertEquals(host + "98765400602_1280x853.jpg", items.get(1).getUrl());
		assertEquals(host + "98765400602_1280x853.jpg", items.get(1).getFullUrl());

		items.clear();
		// At 480 half is 240, so post 603 gets its 100x150 size.
		load.parseItems(items, listing, 480);
		assertEquals(host + "98765400603_100x150.jpg", items.get(2).getUrl());
	}

	@Test
	public void malformedListingDropsOnlyItself() {
		TestSupport.startStub();
		ArrayList<String> listings = new ArrayList<String>();
		listings.add(PhotosUtil.malePhotos.get("Formal").get(1));
		// Answers 200 with JSON that holds no response.posts.
		listings.add("http://api.shopstyle.com/api/v2/brands?pid=test");
		PhotosUtil.malePhotos.put("Broken", listings);
		try {
			// The two listings are fetched in a random order: a few runs meet both orders.
			for (int run = 0; run < 6; run++) {
				HashSet<String> ids = new HashSet<String>();
				for (GalleryItem item : new LoadPhotos().downloadPhotosCategory("Broken", true, 480)) {
					ids.add(item.getId());
				}
				assertEquals(new HashSet<String>(Arrays.asList("98765401001", "98765401002")), ids);
			}
		} finally {
			PhotosUtil.malePhotos.remove("Broken");
		}
	}
}
