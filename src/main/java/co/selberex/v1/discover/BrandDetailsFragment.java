/*
 * Shows one product's details. The fragment reads a GalleryItem from its arguments and fetches
 * fuller details for that id on a background task. It then fills the text views and queues the
 * product image on a ThumbnailDownloader thread, which posts bitmaps back through a main-thread
 * Handler. The favorite button copies the shown bitmap to a new file under the public Pictures
 * directory and records it as a Photo in the Profile's "Discover" category. The store button
 * passes buyUrl to a BrandWebFragment through the parent container. The downloader is started in
 * onCreate, its queue is cleared when the view is destroyed, and the thread is quit when the
 * fragment is destroyed.
 */
package co.selberex.v1.discover;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import co.selberex.v1.R;
import co.selberex.v1.auxiliary.MyTagHandler;
import co.selberex.v1.core.BaseContainerFragment;
import co.selberex.v1.core.GalleryItem;
import co.selberex.v1.core.Photo;
import co.selberex.v1.core.Profile;
import co.selberex.v1.core.ThumbnailDownloader;
import co.selberex.v1.mannequin.MannequinActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BrandDetailsFragment extends Fragment {

    /**
     * Argument key under which the caller stores the Parcelable GalleryItem; onCreate reads the
     * item only when this key is present.
     */
    public static final String EXTRA_ITEM_ID =
            "co.selberex.v1.discover.item_id";

    private TextView mTitle;
    private TextView mDescription;
    private ImageView mPicture;
    private TextView mRetailer;
    private TextView mBrand;
    private TextView mPrice;
    private ImageButton mFavorite;
    private Button mCreate;
    private Button mStore;
    private Typeface font1;
    private Typeface font2;
    private Typeface font3;
    /**
     * Lives from onCreate to onDestroy, so it spans view recreation; results are delivered for the
     * ImageView they were queued with.
     */
    ThumbnailDownloader<ImageView> mThumbnailThread;
    /**
     * Only this item's id is used here, for the fetch, the favorite checks and photo titles; the
     * displayed values come from the fetched copy.
     */
    GalleryItem item = null;
    /**
     * Set by createImageFile to the newest file's absolute path with a "file:" prefix; it is not
     * read in this class.
     */
    String mCurrentPhotoPath;
    /**
     * Shared by both save tasks and reset to null at the start of each run, so one task's value is
     * overwritten by the next.
     */
    File photoFile;
    /**
     * Null until FetchItemTask receives a non-null item, and stays null if the fetch returns null.
     */
    private String buyUrl = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");
        font3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        final Bundle args = getArguments();
        if (args != null && args.containsKey(EXTRA_ITEM_ID)){
            item = (GalleryItem) args.getParcelable(EXTRA_ITEM_ID);
        }

        // Start the async task to retrieve the meta-data of the product
        new FetchItemTask(item.getId()).execute();

        // The Handler is created here on the main thread, so the listener below runs on the main
        // thread and may touch views.
        mThumbnailThread = new ThumbnailDownloader<>(new Handler());
        mThumbnailThread.setListener(new ThumbnailDownloader.Listener<ImageView>() {
            @Override
            public void onThumbnailDownloaded(ImageView imageView, Bitmap thumbnail, String url) {
                // A download can finish after the view is gone or while the fragment is hidden;
                // such bitmaps are dropped instead of being set on a stale view.
                if (isVisible()) {
                    imageView.setImageBitmap(thumbnail);
                }
            }
        });
        mThumbnailThread.start();
        mThumbnailThread.getLooper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                                Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_details_brand,
                parent,
                false);

        // setup the layout for the fragment details
        mBrand = (TextView)v.findViewById(R.id.fragment_details_brand_brand);
        mBrand.setTypeface(font1);
        mRetailer = (TextView)v.findViewById(R.id.fragment_details_brand_retailer);
        mTitle = (TextView)v.findViewById(R.id.fragment_details_brand_title);
        mTitle.setTypeface(font1);
        mPrice = (TextView)v.findViewById(R.id.fragment_details_brand_price);
        mPrice.setTypeface(font3);
        mDescription = (TextView)v.findViewById(R.id.fragment_details_brand_description);
        mPicture = (ImageView)v.findViewById(R.id.fragment_details_brand_image);

        // check whether it is in favorites
        mFavorite = (ImageButton)v.findViewById(R.id.fragment_details_brand_favorited);
        // The icon state is decided once, when the view is created, from what the Profile already
        // holds for this id.
        if(Profile.get(getActivity()).inDiscover(item.getId())){
            // set the provided image to yellow
            mFavorite.setImageResource(R.drawable.ic_favorite_yellow);
        } else {
            // set the fav as the default black one
            mFavorite.setImageResource(R.drawable.ic_favorite_black);
        }

        // setup the on click listener for the buttons
        mFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check first if has already been registered, and that a picture is shown to keep
                if(mPicture.getDrawable() != null && !Profile.get(getActivity()).inDiscover(item.getId())) {
                    mFavorite.setImageResource(R.drawable.ic_favorite_yellow);

                    // save the photo
                    try {
                        // The bitmap is read from mPicture on the task's background thread, not
                        // here.
                        new SaveDiscover(mPicture, item).execute();
                    } catch (NullPointerException npe){
                        npe.printStackTrace();
                    }



                }
            }
        });

        mStore = (Button)v.findViewById(R.id.fragment_details_brand_store);
        mStore.setTypeface(font3);
        mStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // call the browse fragment with a custom uri
                BrandWebFragment fragment = new BrandWebFragment();
                Bundle bundle = new Bundle();
                // buyUrl is read at click time, so a tap before the fetch completes passes null.
                bundle.putString("co.selberex.v1.discover.item_url", buyUrl);
                fragment.setArguments(bundle);
                // The cast requires this fragment to be hosted inside a BaseContainerFragment; the
                // swap happens in that parent's container, with true passed as the second
                // argument.
                BaseContainerFragment parentFragment = (BaseContainerFragment) getParentFragment();
                parentFragment.replaceFragment(fragment, true);
            }
        });

        return v;
    }

    /**
     * Called from SaveDiscoverCreate.onPostExecute after the photo has been stored; the activity
     * is started with no extras.
     */
    public void callMannequin(){
        // goto mannequin activity
        Intent i = new Intent(getActivity(), MannequinActivity.class);
        startActivity(i);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_details_brand, menu);
    }

    /**
     * Quitting here rather than in onDestroyView keeps the thread alive across view recreation,
     * matching its start in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // end the thread downloader
        mThumbnailThread.quit();
    }

    @Override
    public void onDestroyView() {
        // Clearing here drops queued requests that still point at ImageViews of the destroyed
        // view.
        super.onDestroyView();

        // clear the thread queue
        mThumbnailThread.clearQueue();
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Files go to a "DAER" folder under the shared public Pictures directory.
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "DAER");
        // mkdirs returns false when the directory already exists, so isDirectory accepts that
        // case. The thrown IOException is caught by the save tasks, which then record nothing.
        if (!(storageDir.mkdirs() || storageDir.isDirectory())) {
            throw new IOException();

        }
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }


    /**
     * Loads full product details off the UI thread and applies them to the views once they are
     * loaded.
     */
    private class FetchItemTask extends AsyncTask<Void, Void, GalleryItem> {

        String id;

        public FetchItemTask(String productId){
            id = productId;
        }

        @Override
        protected GalleryItem doInBackground(Void... params) {
            // Runs on the background thread. A null result leaves the views as inflated and buyUrl
            // null.
            return new LoadBrandItems().getItemDetails(id);
        }

        /**
         * The parameter shadows the fragment's item field, so fetched data never replaces the
         * argument item. This runs on the UI thread and relies on the views set in onCreateView.
         */
        @Override
        protected void onPostExecute(GalleryItem item) {
            // get the results and FIRE!
            if(item != null) {
                // update the values
                mTitle.setText(item.getTitle());
                try {
                    // MyTagHandler renders tags that Html.fromHtml does not handle itself; the
                    // catch below shows the same HTML without it.
                    mDescription.setText(Html.fromHtml(item.getDescription(), null, new MyTagHandler()));
                } catch(NullPointerException e){
                    // just continue displaying with no bullets
                    mDescription.setText(Html.fromHtml(item.getDescription()));
                }
                mBrand.setText(item.getBrand());
                mRetailer.setText(item.getRetailer());
                mPrice.setText(item.getPrice());

                // The image is queued only after details arrive, using the fetched item's URL
                // rather than the argument item's.
                mThumbnailThread.queueThumbnail(mPicture, item.getUrl());
                buyUrl = item.getBuyUrl();
            }
        }
    }

    /**
     * Copies the currently shown product image to a file and records it as a Discover photo, all
     * off the UI thread.
     */
    private class SaveDiscover extends AsyncTask<Void, Void, Void> {

        ImageView view;
        GalleryItem item;

        public SaveDiscover(ImageView v, GalleryItem i){
            this.view = v;
            this.item = i;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // save the photo into another photo object
            FileOutputStream out = null;
            photoFile = null;
            try {
                // Assumes the ImageView holds a BitmapDrawable, as set by setImageBitmap in the
                // thumbnail listener.
                Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
                photoFile = createImageFile();

                try {
                    out = new FileOutputStream(photoFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    // PNG is a lossless format, the compression factor is ignored
                } catch (Exception e) {
                    e.printStackTrace();
                    // nothing is recorded for a file that could not be written
                    photoFile = null;
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException ioe) {
                // the image file could not be created; nothing is saved
            }

            // on complete. Add the photo
            if(photoFile != null) {
                // The title is the item id, the same value inDiscover is queried with in this
                // class.
                Photo p = new Photo();
                p.setCategoryVal("Discover");
                p.setPath(photoFile);
                p.setTitle(item.getId());
                // The Profile is checked again because two taps can start two tasks before either
                // one adds its photo; the click listener's check alone does not cover that gap.
                if(p != null && !Profile.get(getActivity()).inDiscover(item.getId())){
                    Profile.get(getActivity()).addPhotoInCategory(p, "Discover");
                }
            }
            return null;
        }
    }

    /**
     * Runs the same save steps as SaveDiscover, then opens the mannequin screen once the photo is
     * stored.
     */
    private class SaveDiscoverCreate extends AsyncTask<Void, Void, Void> {

        ImageView view;
        GalleryItem item;

        public SaveDiscoverCreate(ImageView v, GalleryItem i){
            this.view = v;
            this.item = i;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // This runs on the UI thread only after doInBackground has returned, so the photo is
            // stored before the activity starts. A fragment detached meanwhile (its activity
            // recreated) has no activity to start it from.
            if (getActivity() != null) {
                callMannequin();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // save the photo into another photo object
            FileOutputStream out = null;
            photoFile = null;
            try {
                Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
                photoFile = createImageFile();

                try {
                    out = new FileOutputStream(photoFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    // PNG is a lossless format, the compression factor is ignored
                } catch (Exception e) {
                    e.printStackTrace();
                    // nothing is recorded for a file that could not be written
                    photoFile = null;
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException ioe) {
                // the image file could not be created; nothing is saved
            }

            // on complete. Add the photo
            if(photoFile != null) {
                Photo p = new Photo();
                p.setCategoryVal("Discover");
                p.setPath(photoFile);
                p.setTitle(item.getId());
                // Same re-check as in SaveDiscover, so a photo already stored for this id is not
                // added twice.
                if(p != null && !Profile.get(getActivity()).inDiscover(item.getId())){
                    Profile.get(getActivity()).addPhotoInCategory(p, "Discover");
                }
            }
            return null;
        }
    }

}
