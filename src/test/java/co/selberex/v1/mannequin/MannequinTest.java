/*
 * Tests the outfit builder: MannequinActivity with its tutorial dialog, its category and piece
 * strips and its PhotoSortrView canvas, and saving a canvas as a PNG that NewOutfitDetailsActivity
 * files among the profile's outfits. Canvas positions are checked by drawing onto a Robolectric
 * canvas and parsing its description in assertPieces, in draw order with the bottom piece first.
 * touch builds multi-pointer MotionEvents by hand and tap presses the middle of a strip child, so
 * gestures need no real input. Pieces added through the canvas helper start centred on the
 * laid-out canvas at (240, 400), which is where the worked numbers in the small tests begin.
 */
package co.selberex.v1.mannequin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.selberex.v1.R;
import co.selberex.v1.TestSupport;
import co.selberex.v1.core.MainActivity;
import co.selberex.v1.core.Photo;
import co.selberex.v1.core.Profile;
import co.selberex.v1.outfits.NewOutfitDetailsActivity;
import co.selberex.v1.outfits.NewOutfitDetailsFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MannequinTest {

	@Test
	public void outfitGoesFromCanvasIntoOutfits() throws Exception {
		MainActivity main = TestSupport.launchMain(false).get();
		Profile profile = Profile.get(main);
		// Two pieces are filed before the builder opens so its strips have something to show: both
		// under All, one under Tops and one under Shoes.
		piece(profile, "Shirt", 40, 30, "Tops");
		piece(profile, "Boots", 30, 60, "Shoes");
		TestSupport.shown(TestSupport.showSection(main, 1))
				.onOptionsItemSelected(new RoboMenuItem(R.id.photos_menu_create));
		// The create menu item on the Photos section starts MannequinActivity; the same intent
		// builds it here and again at the end.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MannequinActivity.class.getName(), intent.getComponent().getClassName());
		MannequinActivity activity = Robolectric.buildActivity(MannequinActivity.class, intent)
				.setup().get();
		TestSupport.idle();

		// The tutorial: press, move, expand, then gone.
		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("Canvas")).getDialog();
		TextView text = (TextView) dialog.findViewById(R.id.fragment_dialog_canvas_text);
		for (int page : new int[] {R.string.instruction_one, R.string.instruction_two,
				R.string.instruction_three}) {
			assertEquals(activity.getString(page), text.getText().toString());
			// Each positive click moves the tutorial on one page, and the click on the third page
			// dismisses the dialog.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		TestSupport.idle();
		assertFalse(dialog.isShowing());

		// The category strip switches the piece strip from All to Shoes.
		View root = activity.getWindow().getDecorView();
		TestSupport.layout(root);
		final HorizontalListView strip = (HorizontalListView) activity
				.findViewById(R.id.activity_mannequin_horizontal_list_view);
		HorizontalListView categories = (HorizontalListView) activity
				.findViewById(R.id.activity_mannequin_horiztonal_list_category);
		// The piece strip starts on All, which holds both pieces.
		assertEquals(2, strip.getAdapter().getCount());
		// Selecting the Shoes row by its index in the profile's categories and then tapping the
		// selected view is how the strip sees a user's choice; the layout passes in between give
		// the rows real bounds to tap.
		categories.setSelection(profile.getAllCategories().indexOf("Shoes"));
		TestSupport.layout(root);
		tap(categories, categories.getSelectedView());
		TestSupport.layout(root);
		assertEquals(1, strip.getAdapter().getCount());
		assertEquals("Boots", strip.getAdapter().getItem(0).toString());

		// A tap on the loaded piece puts it in the middle of the canvas.
		TestSupport.waitFor(() -> shown(strip.getChildAt(0)).getWidth() == 30);
		tap(strip, strip.getChildAt(0));
		PhotoSortrView canvas = (PhotoSortrView) activity
				.findViewById(R.id.activity_mannequin_canvas);
		float x = canvas.getWidth() / 2f, y = canvas.getHeight() / 2f;
		// The 30x60 piece is centred, so its left is x − 15 and its top is y − 30.
		assertPieces(canvas, x - 15, y - 30, 30, 60);

		// A drag moves it; a pinch to twice the distance doubles it about its centre.
		touch(canvas, MotionEvent.ACTION_DOWN, x, y);
		touch(canvas, MotionEvent.ACTION_MOVE, x + 50, y + 20);
		touch(canvas, MotionEvent.ACTION_UP, x + 50, y + 20);
		assertPieces(canvas, x + 35, y - 10, 30, 60);
		touch(canvas, MotionEvent.ACTION_DOWN, x + 50, y + 20);
		// A second pointer goes down 20 to the right of the first, and the move spreads the two to
		// 40 apart. That is a scale of 2 about the piece's centre (x + 50, y + 20), giving 60x120
		// with left x + 20 and top y − 40.
		touch(canvas, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				x + 50, y + 20, x + 70, y + 20);
		touch(canvas, MotionEvent.ACTION_MOVE, x + 50, y + 20, x + 90, y + 20);
		assertPieces(canvas, x + 20, y - 40, 60, 120);

		// Clear empties the canvas.
		View bar = activity.getActionBar().getCustomView();
		bar.findViewById(R.id.activity_mannequin_actionbar_clear).performClick();
		assertPieces(canvas);

		// Save writes the canvas to a PNG and opens the new-outfit screen, whose Save files it.
		tap(strip, strip.getChildAt(0));
		bar.findViewById(R.id.activity_mannequin_actionbar_save).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The saved picture travels to the new-outfit screen as a Photo extra.
		Photo outfit = next.getParcelableExtra(NewOutfitDetailsFragment.EXTRA_PHOTO_ID);
		byte[] png = Files.readAllBytes(outfit.getPath().toPath());
		// Bytes 1 to 3 of any PNG file read "PNG" in ASCII, which checks the format; the decoded
		// size must then match the canvas size.
		assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
		Bitmap saved = BitmapFactory.decodeFile(outfit.getPath().getAbsolutePath());
		assertEquals(canvas.getWidth() + "x" + canvas.getHeight(),
				saved.getWidth() + "x" + saved.getHeight());
		NewOutfitDetailsActivity details = Robolectric
				.buildActivity(NewOutfitDetailsActivity.class, next).setup().get();
		((EditText) details.findViewById(R.id.fragment_details_outfit_new_title))
				.setText("Sunday best");
		// Saving the details adds the outfit at the end of the profile's outfit list, with the
		// typed title and the same file.
		details.findViewById(R.id.fragment_details_outfit_new_save).performClick();
		Photo filed = profile.getOutfitsPhotos().get(profile.getOutfitsPhotos().size() - 1);
		assertEquals("Sunday best", filed.getTitle());
		assertEquals(outfit.getPath(), filed.getPath());

		// The tutorial shows the first time only.
		MannequinActivity again = Robolectric.buildActivity(MannequinActivity.class, intent)
				.setup().get();
		assertNull(again.getSupportFragmentManager().findFragmentByTag("Canvas"));
	}

	@Test
	public void aPictureFolderThatCannotBeMadeSavesNoOutfit() throws Exception {
		// With a fresh profile and a plain file where the builder's picture folder would go, the
		// folder cannot be made, so Save must show the no-space toast, start nothing and finish
		// the activity.
		TestSupport.freshProfile();
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		assertTrue(new File(pictures, "DAER").createNewFile());
		MannequinActivity activity = Robolectric.buildActivity(MannequinActivity.class).setup().get();
		TestSupport.layout(activity.getWindow().getDecorView());
		activity.getActionBar().getCustomView().findViewById(R.id.activity_mannequin_actionbar_save)
				.performClick();
		assertEquals("No space on disk!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fingerMovesTopmostPieceUnderIt() {
		// The 100x100 piece lands at (190, 350) and the 40x40 piece above it at (220, 380), both
		// centred on (240, 400).
		PhotoSortrView canvas = canvas(100, 100, 40, 40);
		// The press at the centre lies inside both pieces, but only the top one, the small piece,
		// moves 10 to the right.
		touch(canvas, MotionEvent.ACTION_DOWN, 240, 400);
		touch(canvas, MotionEvent.ACTION_MOVE, 250, 400);
		assertPieces(canvas, 190, 350, 100, 100, 230, 380, 40, 40);
		// Only the big piece lies under its corner; empty canvas moves nothing.
		touch(canvas, MotionEvent.ACTION_DOWN, 195, 355);
		touch(canvas, MotionEvent.ACTION_MOVE, 195, 375);
		touch(canvas, MotionEvent.ACTION_DOWN, 10, 10);
		touch(canvas, MotionEvent.ACTION_MOVE, 60, 60);
		assertPieces(canvas, 190, 370, 100, 100, 230, 380, 40, 40);
	}

	@Test
	public void pinchStopsAtAFifthOfThePicture() {
		PhotoSortrView canvas = canvas(100, 100);
		// Fingers 80 apart closing to 1 apart would shrink the piece to 1/80 of its size, but the
		// scale stops at 0.2, giving 20x20 still centred on (240, 400).
		touch(canvas, MotionEvent.ACTION_DOWN, 200, 400);
		touch(canvas, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				200, 400, 280, 400);
		touch(canvas, MotionEvent.ACTION_MOVE, 200, 400, 201, 400);
		assertPieces(canvas, 230, 390, 20, 20);
	}

	@Test
	public void dpadCentreBringsBottomPieceToTop() {
		PhotoSortrView canvas = canvas(100, 100, 40, 40);
		// The trackball click moves the bottom piece to the top of the draw order, so the big
		// piece is now drawn last and is the one that a press at the centre moves down 10.
		canvas.trackballClicked();
		assertPieces(canvas, 220, 380, 40, 40, 190, 350, 100, 100);
		touch(canvas, MotionEvent.ACTION_DOWN, 240, 400);
		touch(canvas, MotionEvent.ACTION_MOVE, 240, 410);
		assertPieces(canvas, 220, 380, 40, 40, 190, 360, 100, 100);
	}

	/** A canvas at a phone's size (480x800) with pieces of the given sizes put on it in turn. */
	private static PhotoSortrView canvas(int... sizes) {
		PhotoSortrView canvas = new PhotoSortrView(TestSupport.context(), null);
		TestSupport.layout(canvas);
		// sizes holds width and height pairs; each piece is added and loaded in turn, so a later
		// piece sits above an earlier one.
		for (int i = 0; i < sizes.length; i += 2) {
			canvas.addImage(TestSupport.context(),
					Bitmap.createBitmap(sizes[i], sizes[i + 1], Bitmap.Config.ARGB_8888));
			canvas.loadImages(TestSupport.context());
		}
		return canvas;
	}

	/** A PNG file in the app's files, filed in All and the category. */
	private static void piece(Profile profile, String title, int w, int h, String category)
			throws Exception {
		File file = new File(TestSupport.context().getFilesDir(), title + ".png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
		out.close();
		Photo p = new Photo();
		p.setTitle(title);
		p.setPath(file);
		profile.addPhotoInAll(p);
		profile.addPhotoInCategory(p, category);
	}

	private static Bitmap shown(View row) {
		ImageView image = (ImageView) row.findViewById(R.id.adapter_mannequin_image);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/** A finger's press and release on a strip's child, as the strip sees it. */
	private static void tap(View strip, View child) {
		// The coordinates are in the strip's own space: the child's left and top plus half its
		// width and height.
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		touch(strip, MotionEvent.ACTION_DOWN, x, y);
		touch(strip, MotionEvent.ACTION_UP, x, y);
		TestSupport.idle();
	}

	/** Dispatches an event with one pointer per x,y pair. */
	private static void touch(View view, int action, float... xy) {
		// One pointer is built per x,y pair, with ids 0, 1 and so on; the ACTION_POINTER_DOWN
		// action used above names pointer index 1 as the one that went down.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1,
				0, 0, 0, 0));
	}

	/** The pieces the canvas draws, bottom first, as left, top, width, height each. */
	private static void assertPieces(PhotoSortrView canvas, float... expected) {
		Canvas c = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		canvas.onDraw(c);
		// The shadow canvas describes each bitmap draw with its position and gives height before
		// width, so groups 4 and 3 are swapped to make drawn read left, top, width, height like
		// the expected values.
		Matcher m = Pattern.compile("at \\((.+?),(.+?)\\) with height=(.+?) and width=([\\d.]+)")
				.matcher(shadowOf(c).getDescription());
		List<Float> drawn = new ArrayList<Float>();
		while (m.find()) {
			drawn.add(Float.parseFloat(m.group(1)));
			drawn.add(Float.parseFloat(m.group(2)));
			drawn.add(Float.parseFloat(m.group(4)));
			drawn.add(Float.parseFloat(m.group(3)));
		}
		List<Float> want = new ArrayList<Float>();
		for (float f : expected) {
			want.add(f);
		}
		assertEquals(want, drawn);
	}
}
