/*
 * Runs the About screen of the settings: styled titles and text, buttons that open web pages
 * through ACTION_VIEW intents, and a button that downloads a set of sample photos. A download tap
 * reads the stored "male" flag, keeps the screen on, and starts one of two AsyncTasks. Both tasks
 * share the fragment's progress dialog, its loop index i and createImageFile. Each task streams
 * its URL list one entry at a time into new files, then wraps each file in a Photo chosen by its
 * index and hands it to Profile as a category item or a titled outfit. onCreate must run before
 * onCreateView, because it builds the fonts and the dialog the view and tasks use.
 */
package co.selberex.v1.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import co.selberex.v1.R;
import co.selberex.v1.core.Photo;
import co.selberex.v1.core.Profile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutFragment extends Fragment {

	private final static int progress_bar_type = 1;
	private TextView mAbout;
	private TextView mFollow;
	private TextView mText;
	private Button mLicence;
	private Button mRate;
	private Button mContact;
	private ImageButton mFacebook;
	private ImageButton mTwitter;
	private ImageButton mInstagram;
	private Button mDownload;
	private Typeface font1;
	private Typeface font2;
	private ProgressDialog progressDialog;
	SharedPreferences prefs = null;
	/**
	 * Index of the next URL to fetch, kept on the fragment and used by both tasks. It advances
	 * only after a file is saved and registered, and neither task sets it back to zero.
	 */
	int i = 0;
	int progressStatus = 0;
	/**
	 * Sixteen entries. DownloadMaleSamples picks each photo's category from its position here, so
	 * reordering or inserting URLs moves photos into other categories.
	 */
	private static final String[] URLSMale = { "http://www.media-host.example/SelbeRex/a1m.jpg",
			"http://www.media-host.example/SelbeRex/a2m.jpg", "http://www.media-host.example/SelbeRex/a3m.jpg",
			"http://www.media-host.example/SelbeRex/a4mf.jpg", "http://www.media-host.example/SelbeRex/b1m.jpg",
			"http://www.media-host.example/SelbeRex/b2m.jpg", "http://www.media-host.example/SelbeRex/s1m.jpg",
			"http://www.media-host.example/SelbeRex/s2m.jpg", "http://www.media-host.example/SelbeRex/t1m.jpg",
			"http://www.media-host.example/SelbeRex/t2m.jpg", "http://www.media-host.example/SelbeRex/t3m.jpg",
			"http://www.media-host.example/SelbeRex/t4m.jpg", "http://www.media-host.example/SelbeRex/o1m.jpg",
			"http://www.media-host.example/SelbeRex/o2m.jpg", "http://www.media-host.example/SelbeRex/m1.jpg",
			"http://www.media-host.example/SelbeRex/m2.jpg" };
	/**
	 * Thirteen entries, mapped by position in DownloadFemaleSamples with ranges that differ from
	 * the male list.
	 */
	private static final String[] URLSFemale = { "http://www.media-host.example/SelbeRex/a1f.jpg",
			"http://www.media-host.example/SelbeRex/a2f.jpg", "http://www.media-host.example/SelbeRex/a3f.jpg",
			"http://www.media-host.example/SelbeRex/a4mf.jpg", "http://www.media-host.example/SelbeRex/b1f.jpg",
			"http://www.media-host.example/SelbeRex/s1f.jpg", "http://www.media-host.example/SelbeRex/s2f.jpg",
			"http://www.media-host.example/SelbeRex/t1f.jpg", "http://www.media-host.example/SelbeRex/t2f.jpg",
			"http://www.media-host.example/SelbeRex/o1f.jpg", "http://www.media-host.example/SelbeRex/o2f.jpg",
			"http://www.media-host.example/SelbeRex/f1.jpg", "http://www.media-host.example/SelbeRex/f2.jpg" };
	/**
	 * Written by createImageFile as "file:" plus the absolute path, so after a run it holds the
	 * last file created.
	 */
	String mCurrentPhotoPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");
		font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");

		// The same preferences file supplies the "male" flag that the download tap reads.
		prefs = getActivity().getSharedPreferences("co.selberex.v1", Context.MODE_PRIVATE);

		// Built once and reused by both tasks. A max of 100 matches the percentage the loops
		// compute.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.download_samples));
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Cancelling only closes the dialog; nothing here cancels the running task, which keeps
		// downloading.
		progressDialog.setCancelable(true);
		progressDialog.setIndeterminate(false);

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View v = inflater.inflate(R.layout.fragment_about, container, false);

		mAbout = (TextView) v.findViewById(R.id.fragment_about_title_about);
		mAbout.setTypeface(font2);

		mFollow = (TextView) v.findViewById(R.id.fragment_about_title_follow);
		mFollow.setTypeface(font2);

		mText = (TextView) v.findViewById(R.id.fragment_about_text);
		mText.setTypeface(font1);

		mLicence = (Button) v.findViewById(R.id.fragment_about_licence);
		mLicence.setTypeface(font2);
		mLicence.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://www.app-site.example/about-us";
				// startActivity throws ActivityNotFoundException if no installed app can view the
				// URI; the same holds for every link button below.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		mRate = (Button) v.findViewById(R.id.fragment_about_rate);
		mRate.setTypeface(font2);
		mRate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = "https://play.google.com/store/apps/details?id=co.selberex.v1";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		mContact = (Button) v.findViewById(R.id.fragment_about_contact);
		mContact.setTypeface(font2);
		mContact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = "http://www.app-site.example/contact-us";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		mFacebook = (ImageButton) v.findViewById(R.id.fragment_about_facebook);
		mFacebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = "https://www.facebook.com/pages/Sample-App/000000000000000";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		mTwitter = (ImageButton) v.findViewById(R.id.fragment_about_twitter);
		mTwitter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = "https://twitter.com/sampleapp";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		mInstagram = (ImageButton) v.findViewById(R.id.fragment_about_instagram);
		mInstagram.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = "http://instagram.com/sample_app";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		mDownload = (Button) v.findViewById(R.id.fragment_about_download);
		mDownload.setTypeface(font2);
		mDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Cleared in onPostExecute of whichever task this tap starts.
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				// Male
				if (prefs.getBoolean("male", true)) {
					// Taken when "male" is true or has never been stored, since getBoolean
					// defaults to true here.
					try {
						new DownloadMaleSamples().execute();
					} catch (Exception e) {e.printStackTrace();}
				}

				// Female
				else {
					// Taken only when a false "male" value has been stored.
					try {
						new DownloadFemaleSamples().execute();
					} catch (Exception e) {e.printStackTrace();}
				}
			}
		});

		return v;
	}

	// Async task to download default images MALE

	public class DownloadMaleSamples extends AsyncTask<Void, Integer, Void> {

		public File storagePath;
		public File file;
		InputStream is;
		// The activity of the tap. The fragment may be detached before the download ends, when the
		// dialog is cancelled and the screen left, or when the activity is recreated.
		Activity activity = getActivity();

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Runs on the UI thread before doInBackground starts.
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// Starts from the current value of i rather than from zero.
				while (i < URLSMale.length) {

					URL url = new URL(URLSMale[i]);

					// Each file gets its own name under Pictures/SelbeRex. A failure here ends the
					// run like any other IOException.
					File photoFile = createImageFile();

					// Blocks on the network. Any IOException from here on ends the whole run and
					// keeps the files already written.
					InputStream input = url.openStream();

					try {
						// mkdirs returns false when the folder already exists, so isDirectory
						// tells that case apart from a real failure, which throws and ends the
						// run.
						storagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DAER");

						if (!storagePath.mkdirs() && !storagePath.isDirectory()) {

							throw new IOException();
						}

					OutputStream output = new FileOutputStream(photoFile);

					try {
						// read returns -1 only at end of stream. A read of 0 bytes writes nothing
						// and the loop goes on.
						byte[] buffer = new byte[2048];
						int bytesRead = 0;

						while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0 ) {

							output.write(buffer, 0, bytesRead);

						}

					} finally {
						// Closes the output even when a read or write fails; the outer finally
						// closes the input, so both streams are released on every path.
						output.close();

					}

				} finally {
					input.close();
				}

					// Index ranges pick the role: 0–3 accessories, 4–5 Bottoms, 6–7 Shoes, 8–11
					// Tops, 12 a Work outfit, 13 a Friday Night outfit. Indices 14 and 15 match no
					// branch, so those files are saved but no Photo is made.
					if ((i >= 0) && (i <= 3)) {

						// Category photos go through addPhotoInAll and then updatePhoto; outfits
						// below only go through addPhotoInOutfits. Labels come from the captured
						// activity, while each Profile call asks getActivity() again.
						Photo p = new Photo();
						p.setPath(photoFile);
						p.setCategoryVal(activity.getString(R.string.accessories));
						p.setCategoryPos(0);
						Profile.get(getActivity()).addPhotoInAll(p);
						Profile.get(getActivity()).updatePhoto(p);

					}

					else if ((i >= 4) && (i <= 5)) {

						Photo p = new Photo();
						p.setPath(photoFile);
						p.setCategoryVal(activity.getString(R.string.Bottoms));
						p.setCategoryPos(0);
						Profile.get(getActivity()).addPhotoInAll(p);
						Profile.get(getActivity()).updatePhoto(p);
					}


					else if ((i >= 6) && (i <= 7)) {

						Photo p = new Photo();
						p.setPath(photoFile);
						p.setCategoryVal(activity.getString(R.string.Shoes));
						p.setCategoryPos(0);
						Profile.get(getActivity()).addPhotoInAll(p);
						Profile.get(getActivity()).updatePhoto(p);
					}

					else if ((i >= 8) && (i <= 11)) {

						Photo p = new Photo();
						p.setPath(photoFile);
						p.setCategoryVal(activity.getString(R.string.Tops));
						p.setCategoryPos(0);
						Profile.get(getActivity()).addPhotoInAll(p);
						Profile.get(getActivity()).updatePhoto(p);
					}

					else if (i == 12) {

						Photo p = new Photo();
						p.setPath(photoFile);
						p.setTitle(activity.getString(R.string.Work));
						Profile.get(getActivity()).addPhotoInOutfits(p);

					}

					else if (i == 13) {

						Photo p = new Photo();
						p.setPath(photoFile);
						p.setTitle(activity.getString(R.string.Friday_Night));
						Profile.get(getActivity()).addPhotoInOutfits(p);
					}

					// Percentage of files done before this one, e.g. i = 8 gives 8/16 × 100 = 50.
					// The last file, i = 15, reports 93, not 100.
					int x = (int) (((float) i / (float) URLSMale.length) * 100);

					progressDialog.setProgress(x);

					// Advancing only after registration means a failure leaves i pointing at the
					// file that failed.
					i++;

		}

			} catch (IOException e) {

				// The error is only logged. doInBackground still returns null, so onPostExecute
				// runs and clears the screen flag.
				e.printStackTrace();
			}

			return null;
		}

		protected void onProgressUpdate(Integer... values) {

			progressDialog.setProgress(values[0].intValue());
		}

		@Override
		protected void onPostExecute(Void result) {

			// Uses the activity captured when the task was built, not the fragment's current one.
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// A detached fragment's dialog was cancelled, or went with the old window.
			if (isAdded()) {
				progressDialog.dismiss();
			}
		}

	}

	public class DownloadFemaleSamples extends AsyncTask<Void, Integer, Void> {

		public File storagePath;
		public File file;
		InputStream is;
		/**
		 * Captured when the task is constructed on the tap, on the UI thread.
		 */
		Activity activity = getActivity();

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				while (i < URLSFemale.length) {

					URL url = new URL(URLSFemale[i]);

					// As in the male task, each file gets a unique name under Pictures/SelbeRex,
					// and failure ends the run.
					File photoFile = createImageFile();


					InputStream input = url.openStream();

					try {
					storagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DAER");

					if (!storagePath.mkdirs() && !storagePath.isDirectory()) {

						throw new IOException();
					}

					OutputStream output = new FileOutputStream(photoFile);

					try {
						byte[] buffer = new byte[2048];
						int bytesRead = 0;
						while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0) {
							output.write(buffer, 0, bytesRead);

						}

					} finally {
						output.close();

					}

				} finally {
					input.close();
				}


					// 0–3 accessories, 4 Bottoms, 5–6 Shoes, 7–8 Tops, 9 a Friday Night outfit, 10
					// a Lazy Sunday outfit. Indices 11 and 12 are saved but not registered.
					if ((i >= 0) && (i <= 3)) {

						Photo p = new Photo();
						p.setPath(photoFile);
						p.setCategoryVal(activity.getString(R.string.accessories));
						// Unlike the male task, no category position is set on these photos.
						Profile.get(getActivity()).addPhotoInAll(p);
						Profile.get(getActivity()).updatePhoto(p);
					}

					else if ((i >= 4) && (i <= 4)) {

						Photo p = new Photo();
						p.setPath(photoFile);
						p.setCategoryVal(activity.getString(R.string.Bottoms));
						Profile.get(getActivity()).addPhotoInAll(p);
						Profile.get(getActivity()).updatePhoto(p);
					}

					else if ((i >= 5) && (i <= 6)) {

						Photo p = new Photo();
						p.setPath(photoFile);
						p.setCategoryVal(activity.getString(R.string.Shoes));
						Profile.get(getActivity()).addPhotoInAll(p);
						Profile.get(getActivity()).updatePhoto(p);
					}

					else if ((i >= 7) && (i <= 8)) {

						Photo p = new Photo();
						p.setPath(photoFile);
						p.setCategoryVal(activity.getString(R.string.Tops));
						Profile.get(getActivity()).addPhotoInAll(p);
						Profile.get(getActivity()).updatePhoto(p);
					}

					else if (i == 9) {

						Photo p = new Photo();
						p.setPath(photoFile);
						p.setTitle(activity.getString(R.string.Friday_Night));
						Profile.get(getActivity()).addPhotoInOutfits(p);

					}

					else if (i == 10) {

						Photo p = new Photo();
						p.setPath(photoFile);
						p.setTitle(activity.getString(R.string.Lazy_Sunday));
						Profile.get(getActivity()).addPhotoInOutfits(p);

					}

					// With 13 files, i = 6 gives (int)(6/13 × 100) = 46, and the last file, i =
					// 12, gives 92.
					int x = (int) (((float) i / (float) URLSFemale.length) * 100);

					progressDialog.setProgress(x);

					i++;

				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onProgressUpdate(Integer... values) {

			progressDialog.setProgress(values[0].intValue());
		}

		@Override
		protected void onPostExecute(Void result) {

			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// Same check as in the male task, so the dialog is dismissed only while the fragment
			// is attached.
			if (isAdded()) {
				progressDialog.dismiss();
			}
		}

	}

	private File createImageFile() throws IOException {

		// Precise to the second. createTempFile adds its own unique part to the prefix, so two
		// files made in the same second still get different names.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";

		File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "SelbeRex" + File.separator);

		// mkdir creates only the last folder and its result is ignored. If the folder is still
		// missing, createTempFile throws IOException and the caller's run ends.
		storageDir.mkdir();
		File image = File.createTempFile(imageFileName, ".jpg", storageDir);

		mCurrentPhotoPath = "file:" + image.getAbsolutePath();

		return image;

	}
}
