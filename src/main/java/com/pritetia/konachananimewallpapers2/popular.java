package com.pritetia.konachananimewallpapers2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritetia.konachananimewallpapers2.Models.post;
import com.pritetia.konachananimewallpapers2.Services.NetworkOperations;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

/**
 * Shows popular posts in a grid. The spinner chooses the period passed to
 * NetworkOperations.getPopular.
 */
public class popular extends AppCompatActivity {
    List<post> wps = null;
    //recycler view
    RecyclerView rv;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_popular);
        rv = findViewById(R.id.rvp);

        //init the post list
        Thread loader = new Thread(() -> loadWallpapers(0));
        // A daemon thread does not keep the JVM alive on its own.
        loader.setDaemon(true);
        loader.start();



        //loading the adview
        // Instantiate an AdView view
        AdView adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(adView);

        // Request an ad
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        adView.loadAd();


        //init spinner
        spinnerset();
    }

    /**
     * The joins make the adapter step start only after wps has been assigned by the fetch thread.
     */
    void loadWallpapers(int duration){

        //wallpapers thread
        Thread wpget = new Thread(() -> wps = NetworkOperations.getPopular(duration));

        //Rview thread
        Thread rvthread = new Thread(() -> popular.this.runOnUiThread(() -> {
            int width = popular.this.getResources().getDisplayMetrics().widthPixels;
            // Gives one column per 200 dp, plus one. For example, a 1080 px screen at density 2.75
            // is about 392 dp, so 1 + 1 = 2 columns.
            int columns = (int) (width / popular.this.getResources().getDisplayMetrics().density / 200) + 1;
            GridLayoutManager gm = new GridLayoutManager(popular.this, columns);
            rv.setLayoutManager(gm);
            RVAdapter rvadp = new RVAdapter(wps,popular.this,false);
            rv.setAdapter(rvadp);
        }));

        try
        {
            wpget.start();
            wpget.join();
            rvthread.start();
            rvthread.join();
        }catch (Exception ignored){}
    }

    void spinnerset(){
        //getting spinner
        Spinner spn = findViewById(R.id.popspin);
        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is passed unchanged as the duration, so the order of the
                // spinner entries must match the values getPopular expects. The spinner also
                // reports its initial selection, which loads position 0 again after the load
                // started in onCreate. loadWallpapers waits for the fetch, so it runs on a thread
                // of its own, as in onCreate.
                int period = spn.getSelectedItemPosition();
                new Thread(() -> loadWallpapers(period)).start();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void SearchTop(View view){
        Intent i = new Intent(this,searchact.class);
        startActivity(i);
    }

    public void HomeTop(View view){
        Intent i = new Intent(this,MainActivity.class);
        startActivity(i);
    }

    public void favtop(View view){
        Intent i = new Intent(this,favactivity.class);
        startActivity(i);
    }
}
