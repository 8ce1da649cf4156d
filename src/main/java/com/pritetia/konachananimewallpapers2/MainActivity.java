/*
 * Shows a paged grid of wallpaper posts and drives interstitial ads. onCreate sets up fonts, the
 * ad SDK, the database and CoreKernel, then loadWallpapers fetches the current page on a worker
 * thread and installs the grid and adapter on the UI thread. The static page counter is shared by
 * the paging buttons, the page input and the scroll listener, each of which calls loadByPage on a
 * new thread to either append a page to the existing RVAdapter or replace it. canLoadMore gates
 * scroll loading, and UpdateAds shows an interstitial once the kernel's click count reaches its
 * threshold.
 */
package com.pritetia.konachananimewallpapers2;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritetia.konachananimewallpapers2.Models.post;
import com.pritetia.konachananimewallpapers2.Services.DBOperations;
import com.pritetia.konachananimewallpapers2.Services.NetworkOperations;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity{
    Timer timer=new Timer();
    /**
     * Runs the UpdateAds loop of this instance; onDestroy removes it.
     */
    private final Handler adsHandler=new Handler();
    RecyclerView rv;
    /**
     * Static, so the current page outlives a single MainActivity instance in the process and is
     * read and written from worker threads as well as the UI thread.
     */
    private static int page=1;
    public static Context cnt;
    /**
     * The running MainActivity, whose mainFrame hosts the second-generation screens.
     */
    public static MainActivity Activity;
    public EditText pINPUT;
    /**
     * False until the first page has loaded, so reaching the end of the grid before then only
     * shows a still-loading message.
     */
    private boolean canLoadMore=false;
    private CoreKernel kernel;
    private InMobiInterstitial interstitialAd;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity,
        // which is how the Calligraphy font configured in onCreate reaches the views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.maintheme);
        super.onCreate(savedInstanceState);

        // Runs before setContentView so the default font path applies when the layout is inflated.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/segoeui.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
            }
        }
        JSONObject consent = new JSONObject();
        try {
            consent.put("gdpr_consent_available", false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID", consent);
        interstitialAd=new InMobiInterstitial(this,1581540736349L, ViewsHelper.GetInMobiIntesEventListener());
        interstitialAd.load();
        setContentView(R.layout.activity_main);
        rv=findViewById(R.id.rv);
        try {
            FloatingActionButton DOWN = findViewById(R.id.b2);
            FloatingActionButton UP = findViewById(R.id.b1);
            DOWN.setOnClickListener(this::DownPage);
            UP.setOnClickListener(this::UpPage);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        cnt=this;
        Activity=this;
        // Creates the database before kernel.FavDBInit reads favourites from it through
        // DBOperations.
        DBOperations.mkdb(this);

        kernel=CoreKernel.GetInstance();
        kernel.FavDBInit();
        kernel.InitINTESDELAY(this);
        // Must run before the IsLoggedIn check below, which otherwise still sees the earlier value
        // of the static flag.
        kernel.SetupLoggedIn(this);
        Button accbutton=findViewById(R.id.accbutton);
        if(kernel.IsLoggedIn())
        {
            accbutton.setText("\uEF58");
        }
        SharedPreferences SPINTESREF=getSharedPreferences("PREFERENCE",MODE_PRIVATE);
        // Only when no ad threshold has been stored yet is ViewsHelper.QueryIntesAds called, 200
        // ms after this point.
        if(!SPINTESREF.contains("INTESADS1"))new Handler().postDelayed(()->ViewsHelper.QueryIntesAds(this), 200);
        pINPUT=findViewById(R.id.pageINPUT);
        View mainLayout=this.findViewById(R.id.mainlayout);
        mainLayout.requestFocus();
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Built on every scroll-state change but only started when a further page is
                // allowed; it advances page before loading so loadByPage fetches the next one.
                Thread t =new Thread(()->{
                    page+=1;
                    loadByPage(true,false);
                });
                View v=((Activity)cnt).getWindow().getDecorView().getRootView();
            // canScrollVertically(1) is false once the grid cannot scroll further down; the idle
            // check makes this act only after scrolling stops.
            if(!recyclerView.canScrollVertically(1))
            {
                if(newState ==RecyclerView.SCROLL_STATE_IDLE){
                    if(!canLoadMore)
                    {
                        Snackbar.make(v,"Still loading page "+page+"...", BaseTransientBottomBar.LENGTH_LONG).setDuration(2500).show();
                    }
                    else{
                        // Shows page+1 because the thread increments page only when it runs.
                        Snackbar.make(v,"Going to page "+(page+1), BaseTransientBottomBar.LENGTH_LONG).setDuration(2000).show();
                        t.start();
                        // Blocks further scroll loads for 5000 ms; the timer task then re-enables
                        // them whether or not the load has finished.
                        canLoadMore=false;
                        TimerTask enableLoading=new TimerTask() {
                            @Override
                            public void run() {
                                canLoadMore=true;
                            }
                        };
                        timer.schedule(enableLoading,5000);
                    }
                }
            }
            }
        });
        new Thread(this::loadWallpapers).start();

        Button rightbutt =findViewById(R.id.rightbutt);
        rightbutt.setOnClickListener((view)->ViewsHelper.ShowWeb("http://theappstore.in/store/android/com.pritetia.konachananimewallpapers2/",view,cnt,ViewsHelper.PopupViews.W_FULL_H_0P8_GC.ordinal()));
        UpdateAdsLoop();
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            try {
                // Registers a default-importance notification channel on Android O and later,
                // where notifications need a channel; errors are ignored.
                NotificationChannel channel = new NotificationChannel("69", "69kona", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("konachan");
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                if(notificationManager!=null)notificationManager.createNotificationChannel(channel);
            }
            catch(Exception e){
            }

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad loop and the timer's thread end with this instance.
        adsHandler.removeCallbacksAndMessages(null);
        timer.cancel();
    }

    public void search(View v,PopupWindow p){
        v.startAnimation(AnimationUtils.loadAnimation(this,R.anim.abc_popup_enter));
    }
    public void SearchClick(View v)
    {
        v.startAnimation(AnimationUtils.loadAnimation(this,R.anim.abc_popup_enter));
        PopupWindow s=ViewsHelper.handlePopup(v,LayoutInflater.from(this).inflate(R.layout.tag_popup,null), ViewsHelper.PopupViews.W_FULL_H_0P75_GC.ordinal(),this);
        ViewsHelper.categoryTagSearch(s.getContentView(),s,this,"K-on!");
    }
    /**
     * The runnable reposts itself on adsHandler every 5000 ms, so UpdateAds runs repeatedly
     * until this activity is destroyed.
     */
    public void UpdateAdsLoop(){
        try
        {
            adsHandler.post(new Runnable() {
                @Override
                public void run() {
                    UpdateAds();
                    adsHandler.postDelayed(this,5000);
                }
            });
        }
        catch(Exception ignored){

        }
    }
    public void UpdateAds(){

        try{
        // With the default threshold of 8, the ad is tried on the first 5-second tick after the
        // eighth counted click; clicks are flushed only when an ad was shown, so an unready ad is
        // retried on later ticks while load is called again.
        if(kernel.GetAppClicks()>=kernel.GetINTESDELAY())
        {
            if(interstitialAd.isReady())
            {
                interstitialAd.show();
                kernel.AppClickFlush();
            }
            interstitialAd.load();

        }
    }
    catch(Exception ignored){

        }
    }
    void spinnerset(){
    }
    private void loadByPage(boolean LOADMORE, boolean goToEnd){
        // Every page load counts toward the interstitial threshold on top of the count in UpPage
        // and DownPage, so a press that loads a page adds two.
        kernel.AppClickUp();
        if(LOADMORE)
        {
            try {
                NetworkOperations.getInstance();
                // Runs on the calling worker thread: the network fetch and the adapter append
                // happen off the UI thread, and only the page field and scrolling are posted to
                // it.
                List<post> nextPage=NetworkOperations.GetWallpapers(page);
                RVAdapter adapter=(RVAdapter) rv.getAdapter();
                adapter.AddToAdapter(nextPage);
                runOnUiThread(()->{
                  pINPUT.setText(Integer.toString(page), TextView.BufferType.EDITABLE);
                  if(goToEnd)
                  {
                      try {
                          // Scrolls to 25 items before the end of the adapter; a failure such as
                          // an index out of range is printed.
                          rv.scrollToPosition(adapter.getItemCount()-25);
                      } catch (Exception e) {
                          e.printStackTrace();
                      }
                  }
                });
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        else{
            NetworkOperations.getInstance();
            List<post> p=NetworkOperations.GetWallpapers(page);
            int fetchedCount=p.size();
            // Replaces the adapter with one holding only this page and re-enables scroll loading
            // once it is set.
            RVAdapter rva =new RVAdapter(p,this,false);
            runOnUiThread(()->{
                rv.setAdapter(rva);
                pINPUT.setText(Integer.toString(page), TextView.BufferType.EDITABLE);
                if(goToEnd)
                {
                    try {
                        rv.scrollToPosition(rva.getItemCount()-fetchedCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                canLoadMore=true;
            });
        }


    }

    public void UpPage(View v){
        kernel.AppClickUp();
        View pv=getWindow().getDecorView().getRootView();
        v.startAnimation(AnimationUtils.loadAnimation(this,R.anim.abc_popup_enter));
         // Goes back one page from 2 or more; on page 1 it only shows the message and returns
         // without loading; a page below 1, as after entering 0, is reset to 1 and loaded.
         if(page>1)page--;
         else if(page==1)
         {
             Snackbar.make(pv,"Already on page 1... Reloading",Snackbar.LENGTH_LONG).setDuration(3000).show();
             return;
         }
         else page=1;

         Snackbar.make(pv,"Going to page "+page,Snackbar.LENGTH_LONG).setDuration(3000).show();
         new Thread(()->loadByPage(false,false)).start();
    }
    public void DownPage(View v){
        kernel.AppClickUp();
        View pv=getWindow().getDecorView().getRootView();
        v.startAnimation(AnimationUtils.loadAnimation(this,R.anim.abc_popup_enter));
        page++;
        Snackbar.make(pv,"Going to page "+page,Snackbar.LENGTH_LONG).setDuration(3000).show();
        // Appends the next page and scrolls toward it, keeping earlier pages in the grid.
        new Thread(()->loadByPage(true,true)).start();
    }
   /**
    * Fetches page on a worker thread, sizes the grid to one column per full 200 dp of screen width
    * plus one, and installs the layout manager and a fresh RVAdapter on the UI thread; 411 dp
    * gives 411/200 = 2 after truncation, so 3 columns.
    */
   public void loadWallpapers(){
        Thread t=new Thread(()->{
            List<post> posts=NetworkOperations.GetWallpapers(page);
            GridLayoutManager scroller =new GridLayoutManager(this,(int)((getResources().getDisplayMetrics().widthPixels/ getResources().getDisplayMetrics().density)/200.0f)+1);
            scroller.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Positions 8, 20 and 32 span two columns; other multiples of 3 span two
                    // unless past 5 and a multiple of 6, so 0, 3, 9 and 15 span two while 6, 12
                    // and 18 span one; everything else spans one.
                    switch(position){
                        case 8:
                        case 20:
                        case 32:return 2;
                    }
                    if(position%3==0)
                    {
                        if(position>5&&position%6==0)return 1;
                        return 2;
                    }
                    return 1;
                }
            });
           runOnUiThread(()->rv.setLayoutManager(scroller));
          RVAdapter arr=new RVAdapter(posts,this,false);
         runOnUiThread(()->{rv.setAdapter(arr);});
         canLoadMore=true;
        });
        try {
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
   }
    public void inputPress(View v){
        v.startAnimation(AnimationUtils.loadAnimation(this,R.anim.abc_popup_enter));
        int toset;
        try {
            // The absolute value turns -5 into 5; text that does not parse, including an empty
            // field, goes to page 1, while 0 is kept as is.
            toset=Math.abs(Integer.parseInt(pINPUT.getText().toString()));
        }
        catch (Exception e){
            Toast.makeText(this, "That wasn't a number, going to page 1.", Toast.LENGTH_LONG).show();
            toset=1;
        }
        page=toset;
        Snackbar.make(v,String.format(getString(R.string.gpn),page), Snackbar.LENGTH_LONG).setDuration(4000).show();
        new Thread(()->loadByPage(false,false)).start();
    }
    public void SearchTop(View v){

        startActivity(new Intent(this,searchact.class));

    }
    public void favtop(View v){
        startActivity(new Intent(this,favactivity.class));

    }
    public void ratingClick(View anchor){
        anchor.startAnimation(AnimationUtils.loadAnimation(this,R.anim.abc_popup_enter));
        View.OnClickListener goSafe=(v)->{
            kernel.SetRating("Safe");
        };
        Spinner spinner=findViewById(R.id.spinner1);
        // Opens the spinner's dropdown; the listener below sets the kernel's rating and reloads
        // page through loadWallpapers on each selection.
        spinner.performClick();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String sel=spinner.getSelectedItem().toString();
                if(!sel.equals("Safe")){
                    // For any rating other than Safe the snackbar offers GO SAFE, which sets the
                    // kernel's rating back to Safe.
                    Snackbar.make(anchor,"Your new rating is: "+sel,Snackbar.LENGTH_LONG).setAction("GO SAFE",goSafe).setDuration(4000).show();
                }
                else{
                    Snackbar.make(anchor,"Your new rating is: "+sel,Snackbar.LENGTH_LONG).setDuration(3000).show();
                }
                kernel.SetRating(sel);
                loadWallpapers();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    public void queryclick(View v){
        v.startAnimation(AnimationUtils.loadAnimation(this,R.anim.abc_popup_enter));
        ViewsHelper.QueryIntesAds(this);
    }
    public void AccClick(View v){
        v.startAnimation(AnimationUtils.loadAnimation(this,R.anim.abc_popup_enter));
        ViewsHelper.AccountClick(this);
    }

}
