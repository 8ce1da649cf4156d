/*
 * Shows the user's favourite wallpapers in a grid. onCreate initialises the InMobi SDK with a
 * consent flag, sets the layout and starts a daemon thread running loadWallpapers. That thread
 * fills wps from the network when logged in, or from CoreKernel's stored favourites otherwise. It
 * then builds a GridLayoutManager with a custom span pattern and posts both it and a
 * favourites-mode RVAdapter to the UI thread. The remaining public methods take the clicked View
 * and either animate it and hand off to ViewsHelper or start another activity.
 */
package com.pritetia.konachananimewallpapers2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritetia.konachananimewallpapers2.Models.post;
import com.pritetia.konachananimewallpapers2.Services.NetworkOperations;
import com.inmobi.sdk.InMobiSdk;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class favactivity extends AppCompatActivity {

    RecyclerView rv;
    /**
     * Filled on the background thread and then given to RVAdapter, which keeps this same list
     * object.
     */
    List<post> wps = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    public void SearchClick(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_popup_enter));
        View PopUpViewPre = LayoutInflater.from(this).inflate(R.layout.tag_popup,null);
        PopupWindow pop = ViewsHelper.handlePopup(v,PopUpViewPre,ViewsHelper.PopupViews.W_FULL_H_0P75_GC.ordinal(),this);
        // The tag search runs on the content view of the popup just shown, starting with "K-on!".
        ViewsHelper.categoryTagSearch(pop.getContentView(),pop,this,"K-on!");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A JSONException from put is only printed, and init still receives the object.
        JSONObject gdpr = new JSONObject();
        try {
            gdpr.put("gdpr_consent_available", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Initialize the SDK
        InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID", gdpr);
        setContentView(R.layout.activity_fav);
        rv = findViewById(R.id.rvf);
        // Runs off the UI thread so the network calls in loadWallpapers don't block it. As a
        // daemon, the thread doesn't keep the process alive.
        Thread t = new Thread(this::loadWallpapers);
        t.setDaemon(true);
        t.start();
        Button accFbut = findViewById(R.id.accfbutton);
        if(CoreKernel.GetInstance().IsLoggedIn()) accFbut.setText("\uEF58");
        CoreKernel.GetInstance().AppClickUp();
    }

    public void queryclick(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_popup_enter));
        ViewsHelper.QueryIntesAds(this);
    }

    public void AccClick(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_popup_enter));
        ViewsHelper.AccountClick(this);
    }

    void loadWallpapers() {
        // When logged in, GetFavWallpapersDefault is called with 3, then 2, then 1, and each
        // result is appended in that order. Otherwise the kernel's stored favourites are used.
        if(CoreKernel.GetInstance().IsLoggedIn()) {
            for(int i=3;i>0;i--) {
                wps.addAll(NetworkOperations.GetFavWallpapersDefault(i));
            }
        }  else
            wps.addAll(CoreKernel.GetInstance().GetFavs().values());
        // Span count is the screen width in dp divided by 200, truncated, plus one. For example,
        // 1080 px at density 2.625 is about 411 dp, which gives 2.05, then 2, so 3 spans.
        GridLayoutManager llm = new GridLayoutManager(this,
            (int) (getResources().getDisplayMetrics().widthPixels /
                            getResources().getDisplayMetrics().density / 200f) + 1);
            llm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    // Positions 8, 20 and 32 take two spans. Other multiples of 3
                                    // take two, except multiples of 6 above 5, which take one, and
                                    // everything else takes one. So position 0 gets 2, 3 gets 2, 6
                                    // gets 1, 9 gets 2 and 12 gets 1.
                                    if(position == 8 || position == 20 || position == 32){
                                        return 2;
                                    } else if(0 == (position % 3)){
                                        if(position > 5 && 0 == (position % 6)) {
                                            return 1;
                                        }
                                        return 2;
                                    } else {
                                        return 1;
                                    }
                                }
            });
        // The views can only be touched on the UI thread. Posting in this order sets the layout
        // manager before the adapter.
        runOnUiThread(() ->rv.setLayoutManager(llm));
        RVAdapter rva = new RVAdapter(wps,this,true);
        runOnUiThread(() -> rv.setAdapter(rva));
    }

    public void SearchTop(View v) {
        startActivity(new Intent(this,searchact.class));
    }

    public void HomeTop(View v) {
        startActivity(new Intent(this,MainActivity.class));
    }

    public void popclick(View v) {
        startActivity(new Intent(this,popular.class));
    }
}
