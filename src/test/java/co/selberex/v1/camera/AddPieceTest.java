/*
 * Drives the add-a-piece path end to end under Robolectric: from the Closet screen, through a
 * faked camera app, to the trace screen that cuts an outline out of the photo, and on to the
 * new-piece screen that files the result in Profile. Robolectric does not start the next activity
 * itself, so each step builds the next activity from the Intent the previous one started. The
 * other two tests start the trace or new-piece screen directly on a red JPEG made by picture, and
 * check the short-tap outline and the empty category list. touch sends single-finger events, and
 * MediaScanner answers the scan call made before the camera launch.
 */
package co.selberex.v1.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import co.selberex.v1.R;
import co.selberex.v1.TestSupport;
import co.selberex.v1.closet.ClosetTabsFragment;
import co.selberex.v1.clothing.NewDetailsActivity;
import co.selberex.v1.core.MainActivity;
import co.selberex.v1.core.Photo;
import co.selberex.v1.core.Profile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddPieceTest {

	static {
		// The new-piece screen's listener calls setSelection itself; Robolectric's default spinner
		// calls the listener from every setSelection, which would never end.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@Test
	public void aPhotoTracedNamedAndFiledBecomesAPiece() throws Exception {
		// Stores firstrun_wardrobe as false before launch, so the Closet does not take its
		// first-run path.
		TestSupport.prefs().edit().putBoolean("firstrun_wardrobe", false).commit();
		MainActivity main = TestSupport.launchMain(true).get();
		Profile profile = Profile.get(main);
		// Drawer row 3 is Closet, and its container shows the closet tabs first.
		ClosetTabsFragment closet = (ClosetTabsFragment) TestSupport.shown(TestSupport.showSection(main, 3));
		closet.getView().findViewById(R.id.fragment_tabs_closet_clothing).performClick();
		// The right drawer's list is a static field of MainActivity. Clicking its Tops row picks
		// the category the new piece starts in.
		ListView chooser = MainActivity.mDrawerListRight;
		int tops = profile.getAllCategories().indexOf("Tops");
		chooser.performItemClick(chooser.getAdapter().getView(tops, null, chooser), tops, tops);
		TestSupport.idle();

		// The device's camera app writes its picture to EXTRA_OUTPUT and returns OK.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera.app";
		camera.activityInfo.name = "camera.app.Capture";
		// Registers an activity for ACTION_IMAGE_CAPTURE so the camera intent resolves and gets
		// started.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		// Registers MediaScanner under the media authority, which is the one MediaStore's scan
		// call reaches.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		shadowOf(main).clickMenuItem(R.id.fragment_gallery_camera);
		Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
		// Drops the capture intent, so the next started activity read below is the trace screen.
		shadowOf(main).clearNextStartedActivities();
		// Writes the 300 by 400 red JPEG to the path in EXTRA_OUTPUT before receiveResult, so the
		// file exists when the OK result arrives.
		picture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
		TestSupport.idle();

		// The trace screen learns its size before the first frame; a finger draws a rectangle of
		// six points, which the lift closes.
		TraceActivity trace = Robolectric.buildActivity(TraceActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		int w = trace.width, h = trace.height;
		assertTrue(w > 0 && h > 0);
		// The down event gives the first point and each of the five moves adds one more. The lift
		// repeats the first point to close the path: seven pairs, fourteen numbers.
		float[][] outline = {{80, 100}, {240, 100}, {240, 200}, {240, 300}, {160, 300}, {80, 300}};
		touch(trace.traceView, MotionEvent.ACTION_DOWN, outline[0]);
		for (int i = 1; i < outline.length; i++) {
			touch(trace.traceView, MotionEvent.ACTION_MOVE, outline[i]);
		}
		touch(trace.traceView, MotionEvent.ACTION_UP, outline[5]);
		// TraceView.points is static, so it is read from the class and holds flat x,y pairs.
		assertEquals("[80.0, 100.0, 240.0, 100.0, 240.0, 200.0, 240.0, 300.0, 160.0, 300.0, "
				+ "80.0, 300.0, 80.0, 100.0]", TraceView.points.toString());

		trace.findViewById(R.id.activity_trace_button).performClick();
		// waitFor keeps idling the main looper until the trace screen has started its next
		// activity, which follows the trace button's background work.
		TestSupport.waitFor(() -> shadowOf(trace).peekNextStartedActivity() != null);
		Intent next = shadowOf(trace).getNextStartedActivity();
		// The next intent carries the cut piece as a Photo under the same extra key the trace
		// screen was given.
		Photo piece = next.getParcelableExtra(TraceActivity.EXTRA_PHOTO_ID);

		// The cut is a PNG with an alpha channel at the view's size. LEGACY graphics decodes real
		// pixels, but its Canvas ignores the path and SRC_IN (drawBitmap copies the whole photo),
		// so the transparency outside the outline cannot be seen here.
		byte[] png = Files.readAllBytes(piece.getPath().toPath());
		// The first eight bytes are the PNG signature.
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10},
				Arrays.copyOf(png, 8));
		// The IHDR width and height are big-endian ints. The width is at offset 16, after the
		// signature (8), chunk length (4) and chunk type (4); the height follows at 20.
		assertEquals(w, ByteBuffer.wrap(png, 16, 4).getInt());
		assertEquals(h, ByteBuffer.wrap(png, 20, 4).getInt());
		// After width and height, offset 24 holds the bit depth, so the colour type is at 25.
		assertEquals(6, png[25]); // colour type: truecolour with alpha

		// The new-piece screen offers the shown category first; the user renames and refiles it.
		NewDetailsActivity details = Robolectric.buildActivity(NewDetailsActivity.class, next)
				.setup().get();
		View v = details.getWindow().getDecorView();
		Spinner spinner = (Spinner) v.findViewById(R.id.fragment_details_new_spinner_categories);
		// The spinner starts on Tops, the category chosen in the right drawer earlier.
		assertEquals("Tops", spinner.getSelectedItem());
		((EditText) v.findViewById(R.id.fragment_details_new_title)).setText("Red shirt");
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals("Bottoms")) {
				// The loop does not stop at the match, so the last Bottoms entry is the one left
				// selected.
				spinner.setSelection(i);
			}
		}
		// Gives the screen a measured 480 by 800 size before save is clicked.
		TestSupport.layout(v);
		v.findViewById(R.id.fragment_details_new_save).performClick();

		assertEquals("Item saved", ShadowToast.getTextOfLatestToast());
		// Saving files the piece under All with the new title, keeps the cut file's path, and
		// moves it out of Tops into Bottoms.
		Photo filed = profile.getPhotoInAll(piece.getId());
		assertEquals("Red shirt", filed.getTitle());
		assertEquals(piece.getPath(), filed.getPath());
		assertEquals(filed, profile.getPhotoInCategory(piece.getId(), "Bottoms"));
		assertNull(profile.getPhotoInCategory(piece.getId(), "Tops"));
		// A successful save ends by starting MainActivity.
		assertEquals(MainActivity.class.getName(),
				shadowOf(details).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTapOfFewerThanSixPointsKeepsTheWholePhoto() throws Exception {
		TraceActivity trace = Robolectric.buildActivity(TraceActivity.class, photoIntent()).setup().get();
		int w = trace.width, h = trace.height;
		// A down, four moves and a lift at x 100 to 104 make five points, fewer than six, so the
		// outline is not kept.
		touch(trace.traceView, MotionEvent.ACTION_DOWN, new float[] {100, 100});
		for (int i = 1; i < 5; i++) {
			touch(trace.traceView, MotionEvent.ACTION_MOVE, new float[] {100 + i, 100});
		}
		touch(trace.traceView, MotionEvent.ACTION_UP, new float[] {104, 100});
		// The next frame outlines the whole view.
		trace.traceView.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
		// The replacement outline walks the view's corners from 0,0 and back to it: five points
		// for width w and height h.
		assertEquals("[0.0, 0.0, " + w + ".0, 0.0, " + w + ".0, " + h + ".0, 0.0, " + h
				+ ".0, 0.0, 0.0]", TraceView.points.toString());
	}

	@Test
	public void withNoCategoryToChooseSaveAsksForOneAndFilesNothing() throws Exception {
		TestSupport.freshProfile();
		// Without launchMain, MainActivity's first run does not seed the categories here. Discover
		// is added by hand.
		Profile profile = Profile.get(TestSupport.context());
		// Discover is a category, but never one to choose here.
		profile.addCategory("Discover");
		NewDetailsActivity details = Robolectric.buildActivity(NewDetailsActivity.class,
				photoIntent()).setup().get();
		Spinner spinner = (Spinner) details.findViewById(R.id.fragment_details_new_spinner_categories);
		// The spinner leaves Discover out, so it has no entries at all.
		assertEquals(0, spinner.getCount());

		details.findViewById(R.id.fragment_details_new_save).performClick();
		assertEquals("Please select a category", ShadowToast.getTextOfLatestToast());
		assertTrue(profile.getAllPhotos().isEmpty());
		assertTrue(profile.getCategoryPhotos("Discover").isEmpty());
		// No activity starts, whereas a successful save starts MainActivity.
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	/**
	 * Builds a TraceActivity intent holding a Photo whose path is a fresh red JPEG in the cache
	 * directory. The new-piece screen is built from the same intent, as it is from the trace
	 * screen's intent.
	 */
	private static Intent photoIntent() throws Exception {
		Photo photo = new Photo();
		photo.setPath(picture(new File(TestSupport.context().getCacheDir(), "shot.jpg")));
		return new Intent(TestSupport.context(), TraceActivity.class)
				.putExtra(TraceActivity.EXTRA_PHOTO_ID, photo);
	}

	/**
	 * Writes a 300 by 400 solid red JPEG at quality 90 to the file, replacing any earlier
	 * contents, and returns the same file.
	 */
	private static File picture(File file) throws Exception {
		Bitmap picture = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	private static void touch(View view, int action, float[] at) {
		// One pointer at the given point, with down time and event time both zero and no meta
		// state.
		MotionEvent e = MotionEvent.obtain(0, 0, action, at[0], at[1], 0);
		view.dispatchTouchEvent(e);
		// Recycling returns the event to MotionEvent's pool once it has been dispatched.
		e.recycle();
	}

	/**
	 * The device's media scanner: for an app of an older target SDK, Android hands a file:
	 * EXTRA_OUTPUT to MediaStore.scanFile before starting the camera; it answers the file's Uri.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Only call is used. The other provider methods return empty answers so the class can be
		 * registered.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
