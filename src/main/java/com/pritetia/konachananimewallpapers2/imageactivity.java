/*
 * Shows one post, fetched by the numeric id that the launching intent carries under "key", and
 * offers actions on it. onCreate reads the id, sets the favourite glyph from DBOperations and
 * binds the views, then loadWpbyID fetches the post on a worker thread and hands the text fields,
 * a blurred preview, the zoomable sample image and one chip per tag to the UI thread. The fetched
 * post is kept in WP and shared by the click handlers: SetWP streams file_url into the system
 * wallpaper, Download queues it with the download manager, and ShareClick, imac and sourceclick
 * pass the sample URL, author or source onward. SetWP, ShareClick and imac return early while WP
 * is still null. Ad SDK setup runs alongside, and its completion listener loads the banner.
 */
package com.pritetia.konachananimewallpapers2;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pritetia.konachananimewallpapers2.Models.post;
import com.pritetia.konachananimewallpapers2.Services.DBOperations;
import com.pritetia.konachananimewallpapers2.Services.HelperKt;
import com.pritetia.konachananimewallpapers2.Services.NetworkOperations;
import com.pritetia.konachananimewallpapers2.Services.OfflineHelper;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class imageactivity extends AppCompatActivity {

    //vars
    private post WP = null;
    /**
     * imv shows the full sample image and later carries the zoom attacher; bimv shows the blurred
     * preview behind it.
     */
    ImageView imv = null, bimv = null;
    private TextView infoid = null, inforat = null, infodim = null, infosize = null, authort = null;
    Context context = null;
    private Button fvb;
    /**
     * Stays -1 when the intent has no extras, and that value is still passed to isfav and to the
     * fetch.
     */
    private int id = -1;

    /**
     * Null until the sample image has loaded, because the attacher is only created in the Picasso
     * success callback.
     */
    PhotoViewAttacher photoViewAttacher = null;

    // --Ads
    private MoPubView moPubView;

    /**
     * Returns the callback that the ad SDK runs once initialization completes, so the banner is
     * looked up and asked for an ad only after the SDK is ready.
     */
    private SdkInitializationListener initSdkListener() {
        return () -> {

            moPubView = findViewById(R.id.iadview);
            moPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID"); // Enter your Ad Unit ID from www.mopub.com
            moPubView.loadAd();


        };
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that every view this activity inflates passes through
        // ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        //getting image id
        Bundle extras = getIntent().getExtras();
        // Without extras nothing is read, and id keeps its default of -1.
        if (extras != null){
            id=extras.getInt("key");

        }

        //Init UI
        setTheme(R.style.material);
        // The theme set just before this line applies because it comes before the layout is
        // inflated.
        setContentView(R.layout.activity_imageactivity);

        //fav button
        fvb = findViewById(R.id.favbutton);
        // The glyph written here is the one favclick treats as the "on" state; otherwise the
        // layout's own text stays.
        if(DBOperations.isfav(id)){//ison
            fvb.setText("\ue8d9");//on
        }

        // Kept for the lambdas and callbacks below, which need a Context for blurring and for
        // creating chips.
        this.context = this;

        imv = findViewById(R.id.wpmain);
        bimv = findViewById(R.id.blurredIMG);
        infoid = findViewById(R.id.infoID);
        inforat = findViewById(R.id.infoRating);
        infosize = findViewById(R.id.infoSize);
        infodim = findViewById(R.id.infoDimen);
        authort = findViewById(R.id.authortext);

        //getting main wallpaper
        Thread w = new Thread(() -> loadWpbyID(id));
        // This thread only calls loadWpbyID, which starts its own fetch thread, so onCreate
        // returns without waiting on the network.
        w.start();

        //Ads
        final SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID").build();

        // The listener from initSdkListener is called when initialization finishes, which is when
        // the banner ad is requested.
        MoPub.initializeSdk(this, sdkConfiguration, initSdkListener());

    }

    private void loadWpbyID(int id){
        Thread getthread = new Thread(() -> {
            // A blocking network call, so it runs off the UI thread; the click handlers later read
            // the same WP field.
            WP = NetworkOperations.GetWallpaperByID(id);
            // A failed fetch leaves WP null, and the screen then stays empty.
            if (WP == null) return;
            //loading info and images
            try{
                // View updates are posted to the UI thread because this code runs on the worker
                // thread.
                this.runOnUiThread(() -> {
                    double size;
                    try{
                        authort.setText(WP.author);
                        infoid.setText(Integer.toString(WP.id));

                        // Converts bytes to megabytes; for example, 3145728 bytes gives 3.0, which
                        // is shown as "3.00 MBs".
                        size= WP.file_size / 1024.0 / 1024.0;
                        infosize.setText(String.format(Locale.getDefault(), "%.2f MBs", size));
                        inforat.setText(String.format(Locale.getDefault(), "%d ❤️  ", WP.score));
                        infodim.setText(String.format(Locale.getDefault(), "%d x %d", WP.width, WP.height));
                    }catch (Exception ignored){}

                    // Picasso hands the decoded preview bitmap to this target, which blurs it with
                    // HelperKt.blur and shows it in bimv. The failure and prepare callbacks do
                    // nothing, so bimv stays unchanged in those cases.
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            bimv.setImageBitmap(HelperKt.blur(context, bitmap));
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    };
                    // keeps a strong reference so the target is not garbage collected
                    bimv.setTag(target);
                    // The logo given as placeholder and error image goes to onPrepareLoad and
                    // onBitmapFailed, which ignore it.
                    Picasso.get().load(WP.preview_url).error(R.drawable.logo).placeholder(R.drawable.logo).into(target);

                    //Loading Non-Blurry Wallpaper
                    ProgressBar progressBar = findViewById(R.id.imgprogressbar);
                    // The progress bar is hidden only on success, so after a failed load it stays
                    // visible.
                    Picasso.get().load(WP.sample_url).into(imv, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                            //image zoom.
                            photoViewAttacher = new PhotoViewAttacher(imv);
                            photoViewAttacher.setZoomable(true);
                            imv.setScaleType(ImageView.ScaleType.MATRIX);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                });
            }catch (Exception ignored){}

            //adding chips
            ChipGroup entryChipGroup = findViewById(R.id.entry_chip_group2);
            // Tags are split on single spaces, so two spaces in a row give an empty token and an
            // empty chip; for example, "a  b" gives "a", "", "b".
            String[] elms = WP.tags.split(" ");

            //loading tags into chips.
            // Views may only be changed on the UI thread.
            this.runOnUiThread(() -> {
                // Each token becomes a chip whose click opens searchact with the token under
                // "tag", the same intent that taghelper builds.
                for (String tag: elms){
                    try{
                        Chip chip = new Chip(context);
                        chip.setText(tag);

                        chip.setOnClickListener(v -> {
                            Intent i = new Intent(this,searchact.class);
                            Bundle b = new Bundle();
                            b.putString("tag",tag);
                            i.putExtras(b);
                            startActivity(i);
                        });

                        //On-Hold-ition
                        try{
                            // Returning true consumes the long press, so the chip's click listener
                            // does not also fire and open a search.
                            chip.setOnLongClickListener(v -> {
                                try {
                                    Snackbar.make(v, "Tag favourite toggled!", Snackbar.LENGTH_LONG).setDuration(3000).show();
                                } catch (Exception ignored) {
                                }

                                return true;

                            });
                        }catch (Exception ignored){}

                        // Chips are added in the order of the tags string.
                        entryChipGroup.addView(chip);

                    }catch (Exception e){e.printStackTrace();}
                }
            });
        });
        try {
            getthread.start();
        }catch (Exception ignored){}
    }

    /**
     * Streams file_url straight into the wallpaper on a worker thread, then posts a notification.
     * Nothing happens before the post has loaded, and no notification is posted when setting
     * failed.
     */
    public void SetWP(View view){
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.buttonclick1));
        if (WP == null) return;

        // -- Code to set wallpaper
        //setting the wallpaper to the wallpaper manager
        try{Snackbar.make(view, getString(R.string.wbg), Snackbar.LENGTH_LONG).show();}catch (Exception ignored){}
        // The manager is looked up here and then used from the worker thread below.
        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(context);
        try {
            Thread th = new Thread(() -> {
                // setStream reads the whole download into the wallpaper, and try-with-resources
                // closes the stream. On IOException the thread returns, so no notification is
                // posted.
                try (InputStream in = new URL(WP.file_url).openStream()) {
                    myWallpaperManager.setStream(in);
                } catch (IOException ignored) {
                    return;
                }
                //checking the android version

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On API 26 and later, jpeg_url is downloaded a second time and decoded so the
                    // notification can show it as a big picture.
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(WP.jpeg_url).openConnection();
                        connection.setDoInput(true);
                        connection.connect();

                        //Makes a bitmap
                        Bitmap pic;
                        pic = BitmapFactory.decodeStream(connection.getInputStream());
                        connection.disconnect();

                        //creating a builder for the notification over android api
                        Notification.Builder notificationBuilder = new Notification.Builder(this, "69")
                                .setContentTitle("~ " + WP.author)
                                .setContentText(getString(R.string.wpc))
                                .setSmallIcon(R.drawable.wallpaper)
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo))
                                .setStyle(new Notification.BigPictureStyle()
                                        .bigPicture(pic));

                        //creating the notification
                        Notification n = notificationBuilder.build();
                        //showing the notification
                        NotificationManagerCompat notificationManager =
                                NotificationManagerCompat.
                                        from(imageactivity.this);
                        // Both branches post with id 1, so each new notification replaces the
                        // previous one.
                        notificationManager.notify(1, n);
                    } catch (Exception ignored) {
                    }
                } else {

                    //compat builder
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "69")
                            .setSmallIcon(R.drawable.wallpaper)
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                    R.drawable.logo))
                            .setContentTitle(getString(R.string.wpc))
                            .setContentText("~ " + WP.author)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setAutoCancel(true);
                    // Before API 26 a compat notification without a picture is posted; its title
                    // and text are the reverse of the other branch's.
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                    notificationManager.notify(1, builder.build());
                }

            });
            th.start();
        }catch (Exception ignored){}
    }

    /**
     * Queues file_url with the system DownloadManager. If WP is null, the first dereference throws
     * and the catch swallows it, so no request is made.
     */
    public void Download(View view){//-- Download the Wallpaper
        try {
            view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.buttonclick1));

            try {
                //using system download manager
                DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(WP.file_url));
                request.setTitle("Wallpaper by " + WP.author);
                double sizem = WP.file_size / 1024.0 / 1024.0;
                request.setDescription("Downloading " + String.format(Locale.getDefault(), "%.2f", sizem) + " MBs");
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The file goes into the Downloads subdirectory of this app's external files
                // directory, named after the post's md5 with a ".png" suffix.
                request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, WP.md5 + ".png");
                // If the service is unavailable nothing is queued, but the snackbar below is still
                // shown.
                if (dm != null) {
                    dm.enqueue(request);
                }

                //showing snack
                Snackbar.make(view, "Wallpaper is being downloaded to 'Downloads' in the background.",
                        Snackbar.LENGTH_LONG).show();

            } catch (Exception ignored) {
            }
        }catch (Exception ignored){}
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    private void configWebView(){}

    /**
     * Shares sample_url rather than file_url, together with the author's name.
     */
    public void ShareClick(View view) {
       view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_popup_enter));
        if (WP == null) return;
        OfflineHelper.ShareImage(WP.sample_url, context, WP.author);

    }

    void taghelper(String tag){
        Intent i = new Intent(this,searchact.class);
        Bundle b = new Bundle();
        b.putString("tag",tag);
        i.putExtras(b);
        startActivity(i);
    }

    /**
     * searchact turns the "user" extra into a "user:" query, so this lists the author's posts.
     */
    public void imac(View view){//-- Goes to Artist's Page
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_popup_enter));
        if (WP == null) return;
        Intent i = new Intent(this,searchact.class);
        Bundle b = new Bundle();
        b.putString("user",WP.author);
        i.putExtras(b);
        startActivity(i);
    }

    /**
     * Any exception from parsing WP.source or starting the activity is swallowed, so nothing
     * happens without a usable source.
     */
    public void sourceclick(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_popup_enter));
        try{
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(WP.source));
            startActivity(browserIntent);
        }catch (Exception ignored){}
    }

    /**
     * The snackbar message is chosen from the glyph before it is toggled: the "off" glyph means
     * the post is being added, any other glyph means it is being removed.
     */
    public void favclick(View view){//Toggles the favourite button
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_popup_enter));
        try{
            View v = findViewById(R.id.immain);
            if(fvb.getText().equals("\ue1ce")){
                Snackbar.make(v,getText(R.string.fa), Snackbar.LENGTH_LONG).show();
            }else{
                Snackbar.make(v,getText(R.string.fr), Snackbar.LENGTH_LONG).show();
            }

            // Called from a click handler on the UI thread, so this runs at once and flips the
            // glyph between the two states.
            this.runOnUiThread(() -> {
                if(fvb.getText().equals("\ue1ce")){
                    fvb.setText("\ue8d9");//on
                }else{
                    //off
                    fvb.setText("\ue1ce");
                }

            });

        }catch (Exception ignored){}
    }

    ///IMAGE OPTIONS

    public void Tags(View view){
    }


}
