package com.pritetia.konachananimewallpapers2.ui.main;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritetia.konachananimewallpapers2.R;
import com.pritetia.konachananimewallpapers2.helpers.BlurHelper;
import com.pritetia.konachananimewallpapers2.helpers.DownloadHelper;
import com.pritetia.konachananimewallpapers2.helpers.WallpaperHelper;
import com.pritetia.konachananimewallpapers2.models.Post;
import com.pritetia.konachananimewallpapers2.models.entities.Favourite;
import com.pritetia.konachananimewallpapers2.repository.FavouriteRepository;
import com.pritetia.konachananimewallpapers2.repository.WallpapersRepository;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.mopub.mobileads.MoPubView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Detail page for one Post. Its arguments carry either the whole Post under "wp" or only its id
 * under "wpID".
 */
public class WallpaperFragment extends Fragment {

    private final WallpapersRepository wallpapersRepository = new WallpapersRepository();
    private FavouriteRepository favouriteRepository;

    private Post wallpaper;
    /**
     * Picasso holds its targets weakly, so the background's target is kept here.
     */
    private Target backgroundTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wallpaper_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Initializing repository
        favouriteRepository = new FavouriteRepository(getContext());
        // Kept for the threads below, which may end after this fragment has left its activity.
        FragmentActivity activity = requireActivity();


        // All views are looked up here, before any thread starts, so the background code below
        // only touches these captured references.
        ToggleButton favButton = getView().findViewById(R.id.favButton);
        ToggleButton tagButton = getView().findViewById(R.id.tagButton);
        Button downloadButton = getView().findViewById(R.id.downloadButton);
        Button setWallpaperButton = getView().findViewById(R.id.setWallpaperButton);
        Button authorButton = getView().findViewById(R.id.authorButton);
        ProgressBar progressBar = getView().findViewById(R.id.progressBar);

        //Getting wallpaper from gallery view.
        Bundle bundle = getArguments();

        //Getting these views reference to initialize later.
        ImageView wallpaperImg = getView().findViewById(R.id.wallpaperImg);
        ImageView bgImageView = getView().findViewById(R.id.bgImage);
        ChipGroup tagsChipGroup = getView().findViewById(R.id.tagsChipGroup);

        //Checking whether the wallpaper itself was passed.
        if (bundle.containsKey("wp")) {
            //Wallpaper is present, just display it.

            //Getting wallpaper.
            wallpaper = bundle.getParcelable("wp");

            //Now setting details & etc.

            //Adding tags, skipping when there are none.
            if (!(wallpaper.getTags() == null) && !wallpaper.getTags().isEmpty()) {
                // Tags are split on single spaces. The chip shows the trimmed text, but its click
                // handler queries with the tag exactly as split.
                for (String tag : wallpaper.getTags().split(" ")) {
                    Chip chip = new Chip(getContext());
                    chip.setText(tag.trim());
                    chip.setCheckable(false);

                    //Setting on click listener for chips, to handle filter.
                    chip.setOnClickListener(v -> {
                        //Passes the tags to show the specific posts.

                        //Creating fragment.
                        BottomModalFragment fragment = new BottomModalFragment();
                        Bundle b = new Bundle();

                        //Putting tag to query.
                        b.putString("tag", tag);
                        fragment.setArguments(b);

                        //Showing the fragment.
                        fragment.show(getChildFragmentManager(), "modalBottom");
                    });

                    // Chips are added through runOnUiThread so this loop works the same whether it
                    // runs here or on the loader thread below.
                    activity.runOnUiThread(() -> tagsChipGroup.addView(chip));
                }
            }

            // The low-resolution preview is blurred into the background while the full jpeg loads
            // into the main image.
            Picasso.get().load(wallpaper.getPreview_url()).into(backgroundTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    bgImageView.setImageBitmap(BlurHelper.BlurBitmap(bitmap));
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
            // The author label doubles as a button that searches by this author.
            authorButton.setText(wallpaper.author);

            //We see "wp" contains in bundle and it ain't null. So we don't have to load it again.
            Picasso.get().load(wallpaper.jpeg_url).into(wallpaperImg, new Callback() {
                @Override
                public void onSuccess() {
                    // The spinner is hidden only on success, so it stays visible if the full image
                    // fails to load.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {

                }
            });

            //See if it's favourite.
            new Thread(() -> {
                // The favourite lookup runs off the UI thread. The button is enabled only once the
                // result is known, so a click cannot act on an unknown state.
                if (favouriteRepository.IsFavourite(wallpaper.getId())) {
                    activity.runOnUiThread(() -> {
                        favButton.setChecked(true);
                        favButton.setEnabled(true);
                    });
                } else {
                    activity.runOnUiThread(() -> {
                        favButton.setEnabled(true);
                    });
                }
            }).start();
        } else {
            //Here if empty, load the wallpaper in a background thread using "wpID".

            int wallpaperID = bundle.getInt("wpID");

            //Starting the thread.
            new Thread(() -> {
                //Getting wallpaper.
                wallpaper = wallpapersRepository.GetWallpaper(wallpaperID);
                // A failed load leaves wallpaper null, and the page then stays empty.
                if (wallpaper == null) return;

                //Now setting details & etc.

                //Adding tags, skipping when there are none.
                if (!(wallpaper.getTags() == null) && !wallpaper.getTags().isEmpty()) {
                    for (String tag : wallpaper.getTags().split(" ")) {
                        Chip chip = new Chip(activity);
                        chip.setText(tag.trim());
                        chip.setCheckable(false);

                        //Setting on click listener for chips, to handle filter.
                        chip.setOnClickListener(v -> {
                            //Passes the tags to show the specific posts.

                            //Creating fragment.
                            BottomModalFragment fragment = new BottomModalFragment();
                            Bundle b = new Bundle();

                            //Putting tag to query.
                            b.putString("tag", tag);
                            fragment.setArguments(b);

                            //Showing the fragment.
                            fragment.show(getChildFragmentManager(), "modalBottom");
                        });

                        activity.runOnUiThread(() -> tagsChipGroup.addView(chip));
                    }
                }

                //Running on the UI thread 'cause this is a background thread.
                activity.runOnUiThread(() -> {
                    Picasso.get().load(wallpaper.getPreview_url()).into(backgroundTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            bgImageView.setImageBitmap(BlurHelper.BlurBitmap(bitmap));
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
                    authorButton.setText(wallpaper.author);

                    //Now, "wp" doesn't contain any wallpaper data. So we have to load it.
                    Picasso.get().load(wallpaper.jpeg_url).into(wallpaperImg, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                });


                //See if it's favourite.
                if (favouriteRepository.IsFavourite(wallpaper.getId())) {
                    activity.runOnUiThread(() -> {
                        favButton.setChecked(true);
                        favButton.setEnabled(true);
                    });
                } else {
                    activity.runOnUiThread(() -> {
                        favButton.setEnabled(true);
                    });
                }
            }).start();
        }

        //On click author listener.
        authorButton.setOnClickListener(v -> {
            // Nothing to search by before the wallpaper has loaded.
            if (wallpaper == null) return;
            //Creating fragment.
            BottomModalFragment fragment = new BottomModalFragment();
            Bundle b = new Bundle();

            //Putting tag to query.
            b.putString("tag", "user:" + wallpaper.author);
            fragment.setArguments(b);

            //Showing the fragment.
            fragment.show(getChildFragmentManager(), "modalBottom");
        });

        //On click tag toggle lister.
        tagButton.setOnClickListener(v -> {
            if (tagButton.isChecked()) {
                //Then we show the tagChipGroup
                tagsChipGroup.setVisibility(View.VISIBLE);
            } else {
                //Otherwise, hide tagChipGroup.
                tagsChipGroup.setVisibility(View.INVISIBLE);
            }
        });

        //Favourite button logic will be applied here.
        favButton.setOnClickListener(v -> {
            //Repository access runs on a separate thread.
            new Thread(() -> {
                // The action follows the stored favourite state, not the button's checked state.
                // The button is then set to match after the repository change.
                if (!favouriteRepository.IsFavourite(wallpaper.getId())) {
                    //This Wallpaper isn't in the Favourite list.
                    favouriteRepository.AddToFavourites(wallpaper);

                    //Setting on UI thread.
                    activity.runOnUiThread(() -> {
                        favButton.setChecked(true);
                    });
                } else {
                    //It's in the list. So, removing it from favourites.
                    favouriteRepository.RemoveFromFavourites(new Favourite(wallpaper));

                    //Setting on UI thread.
                    activity.runOnUiThread(() -> {
                        favButton.setChecked(false);
                    });
                }

            }).start();
        });

        //Download button listener.
        downloadButton.setOnClickListener(v -> {
            if (wallpaper != null) {
                new DownloadHelper().DownloadImage(wallpaper);
            }
        });

        //Setting wallpaper listener.
        setWallpaperButton.setOnClickListener(v -> {
            if (wallpaper != null) {
                new WallpaperHelper().SetWallpaper(wallpaper);
            }
        });

        //Adding ad into the banner.
        MoPubView moPubView = getView().findViewById(R.id.banner_container);
        moPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
        moPubView.setAutorefreshEnabled(true);
        moPubView.loadAd();
    }
}
