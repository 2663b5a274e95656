/*
 * Runs the closet's first-run screen, which asks whether to load sample wardrobe items. The No
 * button goes straight to the closet tabs. The Yes button starts a background task that downloads
 * a fixed list of images and registers each one as a Photo in the Profile. That button picks the
 * male or female task from the "male" preference, keeps the screen on and swaps in
 * ClosetTabsFragment at once; when the task finishes it swaps the tabs in again if the fragment is
 * still attached. Both task classes share the fragment's progress dialog, the counter i and
 * createImageFile, which names each downloaded file in the public Pictures/DAER folder.
 */
package co.selberex.v1.closet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import co.selberex.v1.R;
import co.selberex.v1.core.BaseContainerFragment;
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

public class FirstClosetFragment extends Fragment {

    /**
     * font1 (thin) styles the two buttons and font2 (light) the two text views; both are loaded in
     * onCreate, before onCreateView needs them.
     */
    private Typeface font1, font2;
    /**
     * Preferences holding the "firstrun_wardrobe" and "male" flags; set in onCreate so the click
     * handlers can read and write them.
     */
    SharedPreferences prefs = null;
    /**
     * Index into the sample URL list, shared by whichever download task runs; this class only ever
     * increments it, so a task started again on the same fragment resumes where the last one
     * stopped instead of fetching earlier items again.
     */
    int i = 0;

    int progressStatus = 0;

    /**
     * Determinate 0–100 dialog built once in onCreate, shown in onPreExecute and dismissed in
     * onPostExecute of either task.
     */
    private ProgressDialog pDialog;
    private static final int progress_bar_type = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Profile.get(getActivity());

        prefs = getActivity().getSharedPreferences("co.selberex.v1", Context.MODE_PRIVATE);
        font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");
        font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");

        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getString(R.string.download_samples));
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the user can't dismiss it with back or an outside tap while the loop
        // is still writing files and adding photos.
        pDialog.setCancelable(false);
        pDialog.setIndeterminate(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_closet_first, parent, false);
        TextView mText1 = (TextView) v.findViewById(R.id.fragment_closet_first_text);
        mText1.setTypeface(font2);
        TextView mText2 = (TextView) v.findViewById(R.id.fragment_closet_second_text);
        mText2.setTypeface(font2);

        // Yes: records that the first-run screen was answered, starts the download for the stored
        // gender, then opens the tabs right away without waiting for the task.
        Button yes = (Button) v.findViewById(R.id.fragment_closet_yes);
        yes.setTypeface(font1);
        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes synchronously, so the flag is saved before the fragment is
                // replaced.
                prefs.edit().putBoolean("firstrun_wardrobe", false).commit();
                // Keeps the display awake while the task runs; onPostExecute clears this flag once
                // the task is done.
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // The preference defaults to true, so when no gender has been stored the male set
                // is downloaded.
                if (prefs.getBoolean("male", true)) {
                    try {
                        new DownloadMaleSamples().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    try {
                        new DownloadFemaleSamples().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ClosetTabsFragment fragment = new ClosetTabsFragment();
                ((BaseContainerFragment)getParentFragment()).replaceFragment(fragment, true);
            }
        });

        // No: marks the first run as done and goes to the tabs without downloading anything.
        Button no = (Button) v.findViewById(R.id.fragment_closet_no);
        no.setTypeface(font1);
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putBoolean("firstrun_wardrobe", false).commit();
                ClosetTabsFragment fragment = new ClosetTabsFragment();
                ((BaseContainerFragment)getParentFragment()).replaceFragment(fragment, true);
            }
        });

        return v;
    }

    /**
     * Path from the latest createImageFile call, with a "file:" scheme prefix; each call
     * overwrites it.
     */
    String mCurrentPhotoPath;

    /**
     * Creates a new empty .jpg in Pictures/DAER on external storage and returns it. createTempFile
     * adds a unique part after the prefix, so two calls in the same second still get distinct
     * files. Throws IOException when the folder neither exists nor can be created.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Example: a call at 14:05:09 gives a prefix ending in "_140509_", to which createTempFile
        // appends its unique part and ".jpg".
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "DAER");
        // mkdirs() also returns false when the folder already exists, so the isDirectory() check
        // is what separates a failure from an existing folder.
        if (!storageDir.mkdirs() && !storageDir.isDirectory()) {
            throw new IOException();
        }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the file: path of the new image
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Downloads each URL in femaleUrls from index i onward into a new file, then turns the first
     * six indices into wardrobe entries: indices 0–4 become categorised items and index 5 becomes
     * an outfit. Files for any index past 5 are saved to disk but not added to the Profile.
     */
    public class DownloadFemaleSamples extends AsyncTask<Void, Integer, Void> {
        InputStream is;
        public File file;
        public File storagePath;
        // The titles and categories are read through the application, because the fragment is
        // detached when the activity is recreated during the download.
        Context context = getActivity().getApplicationContext();

        /**
         * Runs on the UI thread before doInBackground, so the dialog is visible before the first
         * download starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.show();
        }

        /**
         * Does the blocking work and lets IOException escape to the varargs doInBackground, which
         * catches it; on a failure the loop stops and i stays at the failing index.
         */
        protected void doInBackground() throws IOException {

            // The condition reads the shared i, so items already processed by an earlier run on
            // this fragment are skipped.
            while (i < DownloadsUtil.femaleUrls.size()) {
                URL url = new URL(DownloadsUtil.femaleUrls.get(i));
                // The file is created before the stream is opened; its name comes from the current
                // time, not from the URL.
                File photoFile = createImageFile();
                InputStream input = url.openStream();

                try {
                    storagePath = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), "DAER");
                    if (!storagePath.mkdirs() && !storagePath.isDirectory()) {
                        throw new IOException();
                    }
                    OutputStream output = new FileOutputStream(photoFile);

                    try {
                        // Copies in 2048-byte chunks; read() returns -1 at end of stream, and a
                        // 0-byte read writes nothing and keeps looping.
                        byte[] buffer = new byte[2048];
                        int bytesRead = 0;
                        while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0) {
                            output.write(buffer, 0, bytesRead);
                        }

                    } finally {
                        // The nested finally blocks close the output first and then the input,
                        // even when a read or write throws.
                        output.close();
                    }
                } finally {
                    input.close();
                }
                // The index alone picks title and category; of these five branches only index 1
                // sets categoryPos.
                if (i == 0) {
                    Photo p = new Photo();
                    p.setPath(photoFile);
                    p.setCategoryVal(context.getString(R.string.accessories));
                    p.setTitle(context.getString(R.string.watch_teal));
                    Profile.get(getActivity()).addPhotoInAll(p);
                    Profile.get(getActivity()).updatePhoto(p);
                }
                else if (i == 1) {
                    Photo p = new Photo();
                    p.setPath(photoFile);
                    p.setCategoryVal(context.getString(R.string.accessories));
                    p.setTitle(context.getString(R.string.sunglasses));
                    p.setCategoryPos(0);
                    Profile.get(getActivity()).addPhotoInAll(p);
                    Profile.get(getActivity()).updatePhoto(p);
                }
                else if (i == 2) {
                    Photo p = new Photo();
                    p.setPath(photoFile);
                    p.setTitle(context.getString(R.string.slim_fits));
                    p.setCategoryVal(context.getString(R.string.Bottoms));
                    Profile.get(getActivity()).addPhotoInAll(p);
                    Profile.get(getActivity()).updatePhoto(p);
                }
                else if (i == 3) {
                    Photo p = new Photo();
                    p.setPath(photoFile);
                    p.setTitle(context.getString(R.string.summer_sandals));
                    p.setCategoryVal(context.getString(R.string.Shoes));
                    Profile.get(getActivity()).addPhotoInAll(p);
                    Profile.get(getActivity()).updatePhoto(p);
                }
                else if (i == 4) {
                    Photo p = new Photo();
                    p.setPath(photoFile);
                    p.setTitle(context.getString(R.string.teal_shirt));
                    p.setCategoryVal(context.getString(R.string.Tops));
                    Profile.get(getActivity()).addPhotoInAll(p);
                    Profile.get(getActivity()).updatePhoto(p);
                }
                else if (i == 5) {
                    // The last female entry is an outfit: it gets only a path and a title and is
                    // stored through addPhotoInOutfits rather than the item list.
                    Photo p = new Photo();
                    p.setPath(photoFile);
                    p.setTitle(context.getString(R.string.Friday_Night));
                    Profile.get(getActivity()).addPhotoInOutfits(p);
                }
                // Progress is computed before i++, so it counts only the items finished before
                // this one. With six URLs it steps 0, 16, 33, 50, 66, 83 and never reaches 100
                // before the dialog is dismissed.
                int x = (int) (((float)i / (float)DownloadsUtil.femaleUrls.size()) * 100);
                pDialog.setProgress(x);
                i++;
            }
        }

        /**
         * AsyncTask calls this on its worker thread. An IOException is only printed and null is
         * returned either way, so onPostExecute runs after both success and failure.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                doInBackground();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // setting progress percentage
            pDialog.setProgress(progress[0]);
        }

        /**
         * Runs on the UI thread after doInBackground returns.
         */
        @Override
        protected void onPostExecute(Void result) {
            // After a recreation the fragment is detached: the flag and the dialog went with the
            // old window, and the restored closet already shows the tabs.
            if (getActivity() == null) {
                return;
            }
            // Undoes the keep-screen-on flag added by the Yes click and hides the dialog before
            // the tabs are shown again.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            pDialog.dismiss();
            ClosetTabsFragment fragment = new ClosetTabsFragment();
            ((BaseContainerFragment)getParentFragment()).replaceFragment(fragment, true);
        }
    }

    /**
     * Same flow as DownloadFemaleSamples, using maleUrls and a seventh entry.
     */
    public class DownloadMaleSamples extends AsyncTask<Void, Integer, Void> {
        InputStream is;
        public File file;
        public File storagePath;
        /**
         * Taken when the task is constructed in the click handler on the UI thread, while the
         * fragment is still attached, so the string lookups below don't depend on getActivity().
         */
        Context context = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.show();
        }

        /**
         * The same copy loop as in the female task, run over maleUrls: indices 0–5 become
         * categorised items and index 6 becomes an outfit.
         */
        protected void doInBackground() throws IOException {
            while (i < DownloadsUtil.maleUrls.size()) {
                URL url = new URL(DownloadsUtil.maleUrls.get(i));
                File photoFile = createImageFile();
                InputStream input = url.openStream();

                try {
                    storagePath = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), "DAER");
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
                // Every item branch in this task sets categoryPos 0.
                if (i == 0) {
                    Photo p = new Photo();
                    p.setPath(photoFile);
                    p.setCategoryVal(context.getString(R.string.accessories));
                    p.setTitle(context.getString(R.string.watch_brown));
                    p.setCategoryPos(0);
                    Profile.get(getActivity()).addPhotoInAll(p);
                    Profile.get(getActivity()).updatePhoto(p);
                }
                else if (i == 1) {
                    Photo p = new Photo();
                    p.setPath(photoFile);
                    p.setTitle(context.getString(R.string.sunglasses));
                    p.setCategoryVal(context.getString(R.string.accessories));
                    p.setCategoryPos(0);
                    Profile.get(getActivity()).addPhotoInAll(p);
                    Profile.get(getActivity()).updatePhoto(p);
                }
                else if (i == 2) {
                    Photo p = new Photo();
                    p.setPath(photoFile);
                    p.setTitle(context.getString(R.string.new_jeans));
                    p.setCategoryVal(context.getString(R.string.Bottoms));
                    p.setCategoryPos(0);
                    Profile.get(getActivity()).addPhotoInAll(p);
                    Profile.get(getActivity()).updatePhoto(p);
                }
                else if (i == 3) {
                    Photo p = new Photo();
                    p.setPath(photoFile);
                    p.setTitle(context.getString(R.string.brown_boots));
                    p.setCategoryVal(context.getString(R.string.Shoes));
                    p.setCategoryPos(0);
                    Profile.get(getActivity()).addPhotoInAll(p);
                    Profile.get(getActivity()).updatePhoto(p);
                }
                else if (i == 4) {
                    Photo p = new Photo();
                    p.setPath(photoFile);
                    p.setTitle(context.getString(R.string.leather_jacket));
                    p.setCategoryVal(context.getString(R.string.Tops));
                    p.setCategoryPos(0);
                    Profile.get(getActivity()).addPhotoInAll(p);
                    Profile.get(getActivity()).updatePhoto(p);
                }
                else if (i == 5) {
                    Photo p = new Photo();
                    p.setPath(photoFile);
                    p.setTitle(context.getString(R.string.shirt));
                    p.setCategoryVal(context.getString(R.string.Tops));
                    p.setCategoryPos(0);
                    Profile.get(getActivity()).addPhotoInAll(p);
                    Profile.get(getActivity()).updatePhoto(p);
                }
                else if (i == 6) {
                    Photo p = new Photo();
                    p.setPath(photoFile);
                    p.setTitle(context.getString(R.string.Work));
                    Profile.get(getActivity()).addPhotoInOutfits(p);
                }
                // Same arithmetic as in the female task; with seven URLs the steps are 0, 14, 28,
                // 42, 57, 71, 85.
                int x = (int) (((float)i / (float)DownloadsUtil.maleUrls.size()) * 100);
                pDialog.setProgress(x);
                i++;
            }
        }

        /**
         * An IOException is printed and not rethrown, so onPostExecute still runs and dismisses
         * the dialog.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                doInBackground();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // setting progress percentage
            pDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Same detached check as in the female task: without an activity there is no window or
            // parent fragment to update.
            if (getActivity() == null) {
                return;
            }
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            pDialog.dismiss();
            ClosetTabsFragment fragment = new ClosetTabsFragment();
            ((BaseContainerFragment)getParentFragment()).replaceFragment(fragment, true);
        }
    }
}
