/*
 * Builds the app's popup screens on PopupWindow: an in-app web page, a tag search with paged grid
 * results, a wallpaper detail view, the login and log-off screens, and the ad-frequency setting.
 * Every screen goes through handlePopup, which shows an inflated layout with one of eight size and
 * gravity presets and dims the window behind it. Network calls run on plain threads, and their
 * results come back through Activity.runOnUiThread, so the methods that post results or look up
 * the decor view cast their Context to Activity. Several methods read and write the shared kernel
 * for click counting, favourites, login state, tag suggestions and the interstitial delay. Tag
 * chips in the detail view open categoryTagSearch, which calls TagChipChanged whenever the user
 * adds or toggles chips or scrolls to the end of the results.
 */
package com.pritetia.konachananimewallpapers2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritetia.konachananimewallpapers2.Models.UserInfo;
import com.pritetia.konachananimewallpapers2.Models.post;
import com.pritetia.konachananimewallpapers2.Services.HelperKt;
import com.pritetia.konachananimewallpapers2.Services.NetworkOperations;
import com.pritetia.konachananimewallpapers2.Services.OfflineHelper;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import static android.content.Context.MODE_PRIVATE;
import static android.content.Context.WINDOW_SERVICE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * All members are static, so the class is used without an instance. The methods that build popups
 * create and show views, so they must be called on the UI thread.
 */
public class ViewsHelper {

    /**
     * Fetched once when the class is initialised, so every method here shares the same kernel and
     * its favourites, login state, click count and ad delay.
     */
    private static CoreKernel kernel = CoreKernel.GetInstance();

    /**
     * Each constant's ordinal is the case number that handlePopup switches on, and callers pass
     * PopupViews.X.ordinal(). Reordering or inserting constants changes which preset every caller
     * gets. For example, W_FULL_H_WRAP_GC is ordinal 4, which is full width, wrapped height and
     * centred.
     */
    public  enum PopupViews{
        W_FULL_H_700_GC,
        W_WRAP_H_FULL_GR,
        W_WRAP_H_FULL_GC,
        W_WRAP_H_0P8_GC,
        W_FULL_H_WRAP_GC,
        W_FULL_H_0P8_GC,
        W_FULL_H_0P8_GB,
        W_FULL_H_0P75_GC,
    }

    /**
     * Shows parentview as the popup's content, with popupview as the view handed to showAtLocation
     * to place the window, then dims the window behind it. WIDTH_HEIGHT_GRAVITY must be a
     * PopupViews ordinal from 0 to 7. The last constructor argument makes the popup focusable, so
     * its views receive key input such as the search box's Enter key.
     */
    public static PopupWindow handlePopup(View popupview, View parentview, int WIDTH_HEIGHT_GRAVITY, Context context)
    {
        PopupWindow popupWindow = null;
        // Every preset dims the window behind by 0.8 except case 1, the right-edge panel, which
        // sets 0.5 below.
        float dim_amount = 0.8f;
        switch (WIDTH_HEIGHT_GRAVITY)
        {
            case 0:
                // PopupWindow sizes are in pixels, so this height is a fixed 700 px on every
                // screen density.
                popupWindow = new PopupWindow(parentview, MATCH_PARENT, 700, true);
                popupWindow.showAtLocation(popupview, Gravity.CENTER,0 ,0);
                break;
            case 1:
                popupWindow = new PopupWindow(parentview, WRAP_CONTENT, MATCH_PARENT, true);
                // Full height and wrapped width, pinned to the right edge, which gives a side
                // panel.
                popupWindow.showAtLocation(popupview, Gravity.RIGHT,0 ,0);
                dim_amount = 0.5f;
                break;
            case 2:
                popupWindow = new PopupWindow(parentview, WRAP_CONTENT, MATCH_PARENT, true);
                popupWindow.showAtLocation(popupview, Gravity.CENTER,0 ,0);
                break;
            case 3:
                //0.8 Width Full Height Gravity Center
                // Gives 80% of the screen width, truncated. For example, 1080 px becomes 864 px.
                popupWindow = new PopupWindow(parentview, (int)(context.getResources().getDisplayMetrics().widthPixels*.8), MATCH_PARENT, true);
                popupWindow.showAtLocation(popupview, Gravity.CENTER,0 ,0);
                break;
            case 4:
                //Full W Wrap H GC
                popupWindow = new PopupWindow(parentview, MATCH_PARENT, WRAP_CONTENT, true);
                popupWindow.showAtLocation(popupview, Gravity.CENTER,0 ,0);
                break;
            case 5:
                //0.8 H FULL_W Gravity Center
                // Gives 80% of the screen height, truncated. For example, 2340 px becomes 1872 px.
                popupWindow = new PopupWindow(parentview, MATCH_PARENT, (int)(context.getResources().getDisplayMetrics().heightPixels*.8), true);
                popupWindow.showAtLocation(popupview, Gravity.CENTER,0 ,0);
                break;
            case 6:
                //0.8 H FULL_W Gravity Bottom
                popupWindow = new PopupWindow(parentview, MATCH_PARENT, (int)(context.getResources().getDisplayMetrics().heightPixels*.8), true);
                popupWindow.showAtLocation(popupview, Gravity.BOTTOM,0 ,0);
                break;
            case 7:
                //0.75 H FULL_W Gravity Center
                // Gives 75% of the screen height. For example, 2340 px becomes 1755 px.
                popupWindow = new PopupWindow(parentview, MATCH_PARENT, (int)(context.getResources().getDisplayMetrics().heightPixels*.75), true);
                popupWindow.showAtLocation(popupview, Gravity.CENTER,0 ,0);
                break;
        }
        // This has to run after showAtLocation. The content's root view is the popup's window, and
        // its layout params can be cast to WindowManager.LayoutParams only once that window has
        // been added. updateViewLayout then applies the dim flag to the live window. A value
        // outside 0 to 7 leaves popupWindow null here and throws.
        View container = popupWindow.getContentView().getRootView();
        WindowManager wm = (WindowManager) popupWindow.getContentView().getContext().getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = dim_amount;
        // When no WindowManager is returned, the popup stays on screen without the dim.
        if (wm != null) {
            wm.updateViewLayout(container, p);
        }
        return popupWindow;
    }

    /**
     * On API 23 and above, loads url in a WebView inside a popup that handlePopup places with
     * anchor_view and the preset WIDTH_HEIGHT_GRAVITY. Older versions skip the popup and hand url
     * to OfflineHelper.OpenInBrowser.
     */
    public static void ShowWeb (String url, View anchor_view, Context context,int WIDTH_HEIGHT_GRAVITY){

        if(Build.VERSION.SDK_INT>=23)
        {
            LayoutInflater web_inflater = LayoutInflater.from(context);
            View web_view = web_inflater.inflate(R.layout.webpopup, null);

            PopupWindow popupWindow = handlePopup(anchor_view,web_view,WIDTH_HEIGHT_GRAVITY, context);

            View view = popupWindow.getContentView();
            WebView webView = view.findViewById(R.id.webpwv);
            // A plain WebViewClient keeps link taps loading inside this WebView instead of passing
            // them to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            // Every request from this WebView sends this fixed user agent string.
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 7.0; SM-G892A Build/NRD90M; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Mobile Safari/537.36 Edge/15.15063");
            webView.loadUrl(url);

            Button closeb = view.findViewById(R.id.wclose);
            TextView open_in_browser = view.findViewById(R.id.oibc);
            LinearLayout edge_ll = view.findViewById(R.id.edgec);

            closeb.setOnClickListener(v1 -> popupWindow.dismiss());


            open_in_browser.setOnClickListener(v1 -> {
                // Uses the page the WebView shows now. After the user follows links, that can
                // differ from the url first loaded.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
                context.startActivity(intent);
            });
            edge_ll.setOnClickListener(v1 -> {
                // Opens a fixed store-listing link through ACTION_VIEW, handled by whichever app
                // claims that link.
                Intent openurl = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.microsoft.emmx"));
                context.startActivity(openurl);
            });
        }
        else
        {
           OfflineHelper.OpenInBrowser(context,url);
        }

    }

    /**
     * Runs a tag search for page p. Page 1 replaces the RecyclerView's results, and a later page is
     * appended to the RVAdapter that is already in place. The context must be an Activity, because
     * results are posted through runOnUiThread.
     */
    private static void TagChipChanged(Context context, ChipGroup cgroup, RecyclerView srv, int p) {
        // Without a list there is nothing to fill, so the method returns before the click is
        // counted or any request is made.
        if (srv == null) return;

        // Counts one click per search, and that includes each extra page loaded by scrolling.
        kernel.AppClickUp();
        // Only checked chips are used, and identical texts collapse in the set. When every chip is
        // unchecked, an empty set is sent to GetWallpapersbyTags.
        Set<String> search_tags = new HashSet<>();
        for (int i = 0; i < cgroup.getChildCount(); i++) {
            Chip c = (Chip) cgroup.getChildAt(i);
            if (c.isChecked()) {
                search_tags.add(c.getText().toString());
            }
        }
        // The request runs off the UI thread. p is passed through unchanged, and only the page-1
        // check further down treats it specially.
        Thread searchthread = new Thread(() -> {
            List<post> temp = NetworkOperations.GetWallpapersbyTags(search_tags, p);
            // A null result ends quietly and keeps the current results. An empty list shows the
            // no-wallpapers message and also leaves the list as it was.
            if (temp == null) return;
            if (temp.size() == 0) {
                // On API 27 and above, the message is anchored to the RecyclerView's parent inside
                // the popup. Older versions use the activity's decor root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
                    Snackbar.make((View) srv.getParent(), context.getString(R.string.no_wps), Snackbar.LENGTH_LONG).setDuration(3000).show();
                else
                    Snackbar.make(((Activity) context).getWindow().getDecorView().getRootView(), context.getString(R.string.no_wps), Snackbar.LENGTH_LONG).setDuration(3000).show();
            } else {

                // Sets one column per 200 dp of screen width, plus one. For example, 1080 px at
                // density 3 is 360 dp, and 360 / 200 = 1.8 truncates to 1, which gives 2 columns.
                // 1600 px at density 2 is 800 dp, which gives 4 + 1 = 5 columns.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, (int) ((context.getResources().getDisplayMetrics().widthPixels/context.getResources().getDisplayMetrics().density)/200f)+1);

                // Traced: positions 0 and 3 take 2 spans, 6 takes 1, 8 and 9 take 2, 12 takes 1,
                // 15 takes 2, and 18 takes 1. With 2 columns, an item of span 2 fills its row
                // alone.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Wide slots at 8, 20, 32 and at multiples of 3 that are not multiples of 6 past 5
                        if(position==8 || position==20 || position==32)
                        {
                            return 2;
                        }
                        else if(position%3==0)
                        {
                            if(position>5 && position%6==0)
                            {
                                return 1;
                            }
                            else
                            {
                                return 2;
                            }
                        }
                        else
                        {
                            return 1;
                        }

                    }
                });

                ((Activity) context).runOnUiThread(() -> {
                    // The layout manager is replaced on every page, which resets the span layout
                    // for the grown list. Page 1 is a new search, so it replaces the results.
                    srv.setLayoutManager(gridLayoutManager);
                    // For pages after the first, this relies on the adapter already set by
                    // categoryTagSearch's first load being an RVAdapter, since the cast and the
                    // append below use it.
                    RVAdapter wps = (RVAdapter) srv.getAdapter();
                    // The assignment also rebinds wps, so the append below goes into the fresh,
                    // empty adapter.
                    if (p == 1) srv.setAdapter(wps = new RVAdapter(new ArrayList<>(), context, false));
                    wps.AddToAdapter(temp);
                    // Scrolls to the first item of the page just added. For example, with 40 items
                    // shown and 20 appended, the count is 60 and the position is 60 - 20 = 40. On
                    // page 1 the new adapter started empty, so this gives 0, the top.
                    srv.scrollToPosition(wps.getItemCount() - temp.size());
                });

            }
        });
        // Any exception from starting the thread is ignored, and no search happens in that case.
        try {
            searchthread.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds chip to chipGroup only when no chip already there has the same text. Otherwise the new
     * chip is dropped, and its listener never runs.
     */
    private static void AddUniqueTag(Chip chip, ChipGroup chipGroup) {
        Set<String> tag_contains = new HashSet<>();
        for (int i = 0; i < chipGroup.getChildCount(); i++) {
            Chip c = (Chip) chipGroup.getChildAt(i);
            tag_contains.add(c.getText().toString());
        }
        // The comparison is exact and case-sensitive, so "blue*" and "blue" count as different
        // tags. On a duplicate, the chip already in the group keeps its current checked state.
        if (!tag_contains.contains(chip.getText().toString()))
            chipGroup.addView(chip);
    }

    /**
     * Fills an already shown tag popup, popupWindow, with a chip-driven search that starts from
     * tag. cont is the view that plays the entry animation. The first page is loaded for the
     * single tag. Every later search, whether from toggling a chip, typing a tag, picking a
     * suggestion or scrolling to the end, goes through TagChipChanged with whatever chips are
     * checked at that moment.
     */
    public static void categoryTagSearch(View cont, PopupWindow popupWindow, Context context, String tag) {
        cont.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_popup_enter));
        // page_no and can are shared by every listener below, and can is also written from the
        // timer thread. Atomic holders give the lambdas an effectively final reference whose value
        // can still change.
        AtomicInteger page_no = new AtomicInteger(1);
        // Paging gate. It stays false until the first page is on screen, so reaching the end early
        // only shows the still-loading message.
        AtomicBoolean can = new AtomicBoolean(false);
        // One timer per popup, which runs the 5-second tasks that reopen the gate.
        Timer timer = new Timer();

        kernel.AppClickUp();
        View pv = popupWindow.getContentView();

        AutoCompleteTextView sbox = pv.findViewById(R.id.TCsearchBox);
        ChipGroup cgroup = pv.findViewById(R.id.tc_chip_group);
        Button closeb = pv.findViewById(R.id.tag_close);
        Button tfsbutton = pv.findViewById(R.id.tfsbutton);

        closeb.setOnClickListener(v1 -> popupWindow.dismiss());
        // The paging timer's thread ends with the popup.
        popupWindow.setOnDismissListener(timer::cancel);

        RecyclerView srv = pv.findViewById(R.id.stcboxrv);

        srv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
                // The thread is built on every scroll-state change, but page_no is incremented
                // inside it. So the page number moves only when t.start() below runs.
                Thread t = new Thread(() -> TagChipChanged(context, cgroup, srv, page_no.incrementAndGet()));
                // Acts only when the list is idle and cannot scroll further down, which means the
                // user has stopped at the end.
                if (!recyclerView.canScrollVertically(1) && scrollState == RecyclerView.SCROLL_STATE_IDLE) {

                    // The gate is closed while a page is loading or within 5 s of the last
                    // request, so this reports page_no as it stands and requests nothing.
                    if (!can.get()) {
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O_MR1)
                            Snackbar.make(pv, String.format(context.getString(R.string.still_load_page), page_no.get()), Snackbar.LENGTH_LONG).setDuration(2500).show();
                        else
                            Snackbar.make(((Activity) context).getWindow().getDecorView().getRootView(), String.format(context.getString(R.string.still_load_page), page_no.get()), Snackbar.LENGTH_LONG).setDuration(2500).show();
                    } else {
                        // Shows page_no + 1 because the increment happens inside t. For example,
                        // after the first load page_no is 1, the message says page 2, and t raises
                        // page_no to 2 and fetches page 2.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O_MR1)
                            Snackbar.make(pv, String.format(context.getString(R.string.going_page), page_no.get() + 1), Snackbar.LENGTH_LONG).setDuration(2000).show();
                        else
                            Snackbar.make(((Activity) context).getWindow().getDecorView().getRootView(), String.format(context.getString(R.string.going_page), page_no.get() + 1), Snackbar.LENGTH_LONG).setDuration(2000).show();
                        t.start();
                        // Closes the gate for a fixed 5000 ms, whether or not the fetch has
                        // finished. A second end-of-list stop within that time shows the
                        // still-loading message for page 2.
                        can.set(false);
                        TimerTask dotask = new TimerTask() {
                            @Override
                            public void run() {
                                can.set(true);
                            }
                        };
                        timer.schedule(dotask, 5000);
                    }
                }
            }
        });


        sbox.addTextChangedListener(new TextWatcher() {
            List<String> temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Only API 27 and above fill the suggestion dropdown. On older versions the box
                // takes typing without suggestions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    // Runs after every edit, on the UI thread where TextWatcher callbacks are
                    // delivered, and replaces the adapter each time.
                    temp = kernel.GetSuggestedTags(arg0.toString());
                    // A null answer keeps the previous suggestions in place.
                    if (temp == null) return;
                    try {
                        String[] s = new String[temp.size()];
                        temp.toArray(s);
                        ArrayAdapter<String> allTagsarrayAdapter = new ArrayAdapter<>
                                (context, android.R.layout.simple_dropdown_item_1line, s);
                        // The dropdown appears only once at least two characters have been typed.
                        sbox.setThreshold(2);
                        sbox.setAdapter(allTagsarrayAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        sbox.setOnKeyListener((v1, keyCode, event) -> {
            // Acts only on the key-down of Enter and consumes it. Every other key returns false,
            // so the text field handles it as usual.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                Chip c = new Chip(context);
                // Resets to page 1 so that TagChipChanged replaces the results instead of
                // appending to them.
                page_no.set(1);
                try {
                    // The chip text is the typed text followed by "*". For example, typing blue
                    // gives the chip "blue*".
                    c.setText(String.format("%s*", sbox.getText().toString()));
                    c.setCheckable(true);
                    // The chip is checked before its listener is attached, so setting it does not
                    // start a search. The explicit TagChipChanged call after this block does.
                    c.setChecked(true);
                    c.setTag("tag");
                    // Toggling this chip later, either way, restarts at page 1 with the chips that
                    // remain checked.
                    c.setOnCheckedChangeListener((compoundButton, b) -> {
                        page_no.set(1);
                        TagChipChanged(context, cgroup, srv, page_no.get());
                    });
                    c.setChipBackgroundColor(ColorStateList.valueOf(Color.parseColor("#32afa9")));
                    // When a chip with the same text exists, this new one is discarded, but the
                    // search below still runs with the checked chips.
                    AddUniqueTag(c, cgroup);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TagChipChanged(context, cgroup, srv, page_no.get());
                return true;
            }
            return false;
        });

        // Same steps as the Enter key: builds a "text*" chip, adds it when its text is new, and
        // searches from page 1.
        tfsbutton.setOnClickListener(v1 -> {
            page_no.set(1);
            Chip c = new Chip(context);
            try {
                c.setText(String.format("%s*", sbox.getText().toString()));
                c.setCheckable(true);
                c.setChecked(true);
                c.setTag("tag");
                c.setOnCheckedChangeListener((compoundButton, b) -> {
                    page_no.set(1);
                    TagChipChanged(context, cgroup, srv, page_no.get());
                });
                c.setChipBackgroundColor(ColorStateList.valueOf(Color.parseColor("#32afa9")));
                AddUniqueTag(c, cgroup);
            } catch (Exception e) {
                e.printStackTrace();
            }
            TagChipChanged(context, cgroup, srv, page_no.get());
        });

        // Unlike Enter and the button, this chip has no "*". When the item click arrives, the box
        // already holds the chosen suggestion, so the chip text is that suggestion as it is.
        sbox.setOnItemClickListener((parent, v, position, id) -> {
            Chip c = new Chip(context);
            page_no.set(1);
            try {
                c.setText(sbox.getText());
                c.setCheckable(true);
                c.setChecked(true);
                c.setTag("tag");
                c.setOnCheckedChangeListener((compoundButton, b) -> {
                    page_no.set(1);
                    TagChipChanged(context, cgroup, srv, page_no.get());
                });
                c.setChipBackgroundColor(ColorStateList.valueOf(Color.parseColor("#32afa9")));
                AddUniqueTag(c, cgroup);
            } catch (Exception e) {
                e.printStackTrace();
            }
            TagChipChanged(context, cgroup, srv, page_no.get());
        });

        // The starting chip holds tag without "*". It is checked, so paging and chip toggles
        // include it in every later search.
        Chip c = new Chip(context);
        try {
            c.setText(tag);
            c.setCheckable(true);
            c.setChecked(true);
            c.setTag("tag");
            c.setOnCheckedChangeListener((compoundButton, b) -> {
                page_no.set(1);
                TagChipChanged(context, cgroup, srv, page_no.get());
            });
            c.setChipBackgroundColor(ColorStateList.valueOf(Color.parseColor("#32afa9")));
            AddUniqueTag(c, cgroup);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The first page is fetched with the single-tag call at page_no 1, not with the chip set.
        // It always sets a fresh RVAdapter, which later pages cast and append to.
        Thread searchthread = new Thread(() -> {
            List<post> temp = NetworkOperations.GetWallpapersbyTag(tag, page_no.get());

            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, (int) ((context.getResources().getDisplayMetrics().widthPixels/context.getResources().getDisplayMetrics().density)/200f)+1);

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if(position==8 || position==20 || position==32)
                    {
                        return 2;
                    }
                    else if(position%3==0)
                    {
                        if(position>5 && position%6==0)
                        {
                            return 1;
                        }
                        else
                        {
                            return 2;
                        }
                    }
                    else
                    {
                        return 1;
                    }
                }
            });

            ((Activity) context).runOnUiThread(() -> {
                srv.setLayoutManager(gridLayoutManager);
                srv.setAdapter(new RVAdapter(temp, context, false));
                // Paging is allowed only from here on, once the first page is on screen.
                can.set(true);
            });
        });
        try {
            searchthread.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns a click listener that counts the click on each tap and opens a new detail popup for
     * wallpaper, full width and wrapped height. Two images load: preview_url is blurred into the
     * background view, and sample_url becomes the zoomable main image. The tag chips, format
     * toggle, download, set-as-wallpaper, favourite and share buttons are all wired to this same
     * post object.
     */
    public static View.OnClickListener WallpaperClickListener(Context context,LayoutInflater inflater, post wallpaper){
        return v -> {
            kernel.AppClickUp();
            PopupWindow popupWindow = handlePopup(((Activity)context).getWindow().getDecorView().getRootView(),
                    LayoutInflater.from(context).inflate(R.layout.wpopup, null), PopupViews.W_FULL_H_WRAP_GC.ordinal(), context);

            View view = popupWindow.getContentView();

            Button closeButton = view.findViewById(R.id.wp_close);
            closeButton.setOnClickListener(button -> popupWindow.dismiss());

            ImageView img = view.findViewById(R.id.popupImage);
            ImageView img_blurred = view.findViewById(R.id.popup_blurredIMG);

            // Receives the preview bitmap, and HelperKt.blur turns it into the blurred background.
            // A failed load leaves the background empty.
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    img_blurred.setImageBitmap(HelperKt.blur(context, bitmap));
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };

            // Keeps a strong reference to the target so Picasso does not lose it
            img_blurred.setTag(target);

            Picasso.get().load(wallpaper.preview_url)
                    .error(R.drawable.logo)
                    .placeholder(R.drawable.loading)
                    .into(target);

            ProgressBar imgprogresbar = view.findViewById(R.id.imgprogressbar);

            // On success, this hides the progress bar and makes the image zoomable. The MATRIX
            // scale type lets PhotoView's matrix place the image. On error, the progress bar stays
            // visible.
            Picasso.get().load(wallpaper.sample_url).into(img, new Callback() {
                @Override
                public void onSuccess() {
                    imgprogresbar.setVisibility(View.GONE);

                    PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(img);
                    photoViewAttacher.setZoomable(true);
                    img.setScaleType(ImageView.ScaleType.MATRIX);
                }

                @Override
                public void onError(Exception e) {

                }
            });

            TextView pwdimen = view.findViewById(R.id.dimensions);
            TextView wpfourk = view.findViewById(R.id.HD4KPOPUP);
            TextView wpauthor = view.findViewById(R.id.author);

            ChipGroup entry_chip_group = view.findViewById(R.id.entry_chip_group);

            if (wallpaper.tags != null) {
                // Tags are separated by single spaces. Each chip opens its own tag popup at 75% of
                // screen height and starts categoryTagSearch for that tag, so tag popups open on
                // top of this one.
                for (String tag : wallpaper.tags.split(" ")) {
                    Chip c = new Chip(view.getContext());
                    c.setText(tag);
                    c.setChipBackgroundColor(ColorStateList.valueOf(Color.parseColor("#32afa9")));
                    // setHeight takes pixels, so this chip height does not scale with screen
                    // density.
                    c.setHeight(35);
                    c.setOnClickListener(v1 -> {
                        PopupWindow pwi =handlePopup(((Activity)context).getWindow().getDecorView().getRootView()
                                ,LayoutInflater.from(context).inflate(R.layout.tag_popup, null),PopupViews.W_FULL_H_0P75_GC.ordinal(), context);
                        View cont = pwi.getContentView();
                        categoryTagSearch(cont, pwi, context, tag);
                    });
                    entry_chip_group.addView(c);
                }
            }

            // The label changes only when the returned string starts with "4" or "H", and each
            // case gets its own background colour. Any other string leaves the label as the layout
            // defines it.
            String hd4k = OfflineHelper.GetHD4KStr(wallpaper.width, wallpaper.height);
            if (hd4k.startsWith("4"))
            {
                wpfourk.setBackgroundColor(Color.rgb(255, 215, 0));
                wpfourk.setText(hd4k);
            }
            else if (hd4k.startsWith("H"))
            {
                wpfourk.setBackgroundColor(Color.rgb(192, 192, 192));
                wpfourk.setText(hd4k);
            }


            wpauthor.setText(wallpaper.author);
            // Shows the size as width x height, for example "1920 x 1080".
            pwdimen.setText(String.format("%s x %s", wallpaper.width, wallpaper.height));
            Button downloadb = view.findViewById(R.id.downloadbutton);
            Button heartbut = view.findViewById(R.id.heartbutton);
            Button sharebut = view.findViewById(R.id.sharebutton);
            Button wpbut = view.findViewById(R.id.wallpaperbutton);
            Button JPbutton = view.findViewById(R.id.JPbutton);
            Button imgpagebutton = view.findViewById(R.id.imgpagebutton);

            // The heart starts out with the favourited glyph when either the kernel's local
            // favourites hold the id or votescore is positive. The listener runs on the UI thread,
            // so runOnUiThread runs this at once.
            if (kernel.IsFav(wallpaper.id) || wallpaper.votescore>0) {
                ((Activity)context).runOnUiThread(() -> heartbut.setText("\ue00b"));
            }

            JPbutton.setOnClickListener(new PostFormatClickListener(imgprogresbar, JPbutton, context, wallpaper, img));

            // Downloads file_url, the full file, not the sample_url shown in the popup.
            downloadb.setOnClickListener(button -> NetworkOperations.Download(button, context, wallpaper.file_url));

            wpbut.setOnClickListener(button -> {
                // The wallpaper is set before the confirmation. If the message cannot be shown,
                // the exception is ignored.
                OfflineHelper.SetWallpaper(context,wallpaper);
                try {
                    Snackbar.make(button, context.getString(R.string.set_wp), Snackbar.LENGTH_LONG).setDuration(1500).show();
                }catch (Exception ignored){}
            });


            heartbut.setOnClickListener(button -> {
                button.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_popup_enter));
                try {
                    // When logged in, the toggle direction comes from wallpaper.votescore, which
                    // then takes the vote just cast. When logged out, it comes from the kernel's
                    // local favourites. Any exception in either path is swallowed.
                    if (kernel.IsLoggedIn())
                    {
                        // Any positive votescore counts as voted. Writing 3 on add and 0 on remove
                        // makes the next tap go the opposite way. For example, first tap: 0 → add,
                        // score 3. Second tap: 3 → remove, score 0.
                        if (wallpaper.votescore > 0) {
                            kernel.RemoveFavByID(wallpaper.id, context);
                            wallpaper.votescore = 0;
                            ((Activity) context).runOnUiThread(() -> heartbut.setText("\ue00c"));
                            Snackbar.make(button, context.getString(R.string.remove_fav), Snackbar.LENGTH_LONG).setDuration(1500).show();
                        } else {
                            kernel.AddFavByID(wallpaper.id, context);
                            wallpaper.votescore = 3;
                            ((Activity) context).runOnUiThread(() -> heartbut.setText("\ue00b"));
                            Snackbar.make(button, context.getString(R.string.add_fav), Snackbar.LENGTH_LONG).setDuration(1500).show();
                        }
                    }
                    else
                    {
                        // Logged out, only the kernel's local favourites decide. Removal uses the
                        // overload without a context.
                        if (!kernel.IsFav(wallpaper.id)) {
                            kernel.AddFavByPost(wallpaper);
                            ((Activity) context).runOnUiThread(() -> heartbut.setText("\ue00b"));
                            Snackbar.make(button, context.getString(R.string.add_fav), Snackbar.LENGTH_LONG).setDuration(1500).show();

                        } else {
                            kernel.RemoveFavByID(wallpaper.id);
                            ((Activity) context).runOnUiThread(() -> heartbut.setText("\ue00c"));
                            Snackbar.make(button, context.getString(R.string.remove_fav), Snackbar.LENGTH_LONG).setDuration(1500).show();

                        }
                    }
                } catch (Exception ignored) { }
            });

            // Shares the sample_url image together with the author's name.
            sharebut.setOnClickListener(button -> OfflineHelper.ShareImage(wallpaper.sample_url, context,wallpaper.author));

            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // Touches that reach the content root stop there and are not handled further.
            view.setOnTouchListener((touched, event) -> true);
            popupWindow.setOnDismissListener(popupWindow::dismiss);
        };
    }

    /**
     * Same popup as the post overload, but the post is fetched by id off the UI thread on every
     * tap, before the click is counted.
     */
    public static View.OnClickListener WallpaperClickListener(Context context,LayoutInflater inflater, int wp_id)
    {
        // Each tap starts a new thread and fetches the post again, so the popup always shows
        // freshly fetched data.
        return v -> new Thread(() -> {
            post wallpaper = NetworkOperations.GetWallpaperByID(wp_id);
            // The post is fetched off the UI thread, and the popup is built there once it has
            // arrived. A failed fetch opens none.
            if (wallpaper == null) return;
            ((Activity) context).runOnUiThread(() -> {
                kernel.AppClickUp();
                PopupWindow popupWindow = handlePopup(((Activity)context).getWindow().getDecorView().getRootView(),
                        LayoutInflater.from(context).inflate(R.layout.wpopup, null), PopupViews.W_FULL_H_WRAP_GC.ordinal(), context);

                View view = popupWindow.getContentView();

                Button closeButton = view.findViewById(R.id.wp_close);
                closeButton.setOnClickListener(button -> popupWindow.dismiss());

                ImageView img = view.findViewById(R.id.popupImage);
                ImageView img_blurred = view.findViewById(R.id.popup_blurredIMG);

                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        img_blurred.setImageBitmap(HelperKt.blur(context, bitmap));
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };

                // Keeps a strong reference to the target so Picasso does not lose it
                img_blurred.setTag(target);

                Picasso.get().load(wallpaper.preview_url)
                        .error(R.drawable.logo)
                        .placeholder(R.drawable.loading)
                        .into(target);

                ProgressBar imgprogresbar = view.findViewById(R.id.imgprogressbar);

                Picasso.get().load(wallpaper.sample_url).into(img, new Callback() {
                    @Override
                    public void onSuccess() {
                        imgprogresbar.setVisibility(View.GONE);

                        PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(img);
                        photoViewAttacher.setZoomable(true);
                        img.setScaleType(ImageView.ScaleType.MATRIX);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

                TextView pwdimen = view.findViewById(R.id.dimensions);
                TextView wpfourk = view.findViewById(R.id.HD4KPOPUP);
                TextView wpauthor = view.findViewById(R.id.author);

                ChipGroup entry_chip_group = view.findViewById(R.id.entry_chip_group);

                if (wallpaper.tags != null) {
                    for (String tag : wallpaper.tags.split(" ")) {
                        Chip c = new Chip(view.getContext());
                        c.setText(tag);
                        c.setChipBackgroundColor(ColorStateList.valueOf(Color.parseColor("#32afa9")));
                        c.setHeight(35);
                        c.setOnClickListener(v1 -> {
                            PopupWindow pwi =handlePopup(((Activity)context).getWindow().getDecorView().getRootView()
                                    ,LayoutInflater.from(context).inflate(R.layout.tag_popup, null),PopupViews.W_FULL_H_0P75_GC.ordinal(), context);
                            View cont = pwi.getContentView();
                            categoryTagSearch(cont, pwi, context, tag);
                        });
                        entry_chip_group.addView(c);
                    }
                }

                String hd4k = OfflineHelper.GetHD4KStr(wallpaper.width, wallpaper.height);
                if (hd4k.startsWith("4"))
                {
                    wpfourk.setBackgroundColor(Color.rgb(255, 215, 0));
                    wpfourk.setText(hd4k);
                }
                else if (hd4k.startsWith("H"))
                {
                    wpfourk.setBackgroundColor(Color.rgb(192, 192, 192));
                    wpfourk.setText(hd4k);
                }


                wpauthor.setText(wallpaper.author);
                pwdimen.setText(String.format("%s x %s", wallpaper.width, wallpaper.height));
                Button downloadb = view.findViewById(R.id.downloadbutton);
                Button heartbut = view.findViewById(R.id.heartbutton);
                Button sharebut = view.findViewById(R.id.sharebutton);
                Button wpbut = view.findViewById(R.id.wallpaperbutton);
                Button JPbutton = view.findViewById(R.id.JPbutton);
                Button imgpagebutton = view.findViewById(R.id.imgpagebutton);

                if (kernel.IsFav(wallpaper.id) || wallpaper.votescore>0) {
                    ((Activity)context).runOnUiThread(() -> heartbut.setText("\ue00b"));
                }

                // The format toggle here goes through FetchedPostFormatClickListener, which leads
                // to handleFetchedPostFormatClick and not the loaded-post handler.
                JPbutton.setOnClickListener(new FetchedPostFormatClickListener(imgprogresbar, JPbutton, context, wallpaper, img));

                downloadb.setOnClickListener(button -> NetworkOperations.Download(button, context, wallpaper.file_url));

                wpbut.setOnClickListener(button -> {
                    OfflineHelper.SetWallpaper(context,wallpaper);
                    try {
                        Snackbar.make(button, context.getString(R.string.set_wp), Snackbar.LENGTH_LONG).setDuration(1500).show();
                    }catch (Exception ignored){}
                });


                heartbut.setOnClickListener(button -> {
                    button.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_popup_enter));
                    try {
                        if (kernel.IsLoggedIn())
                        {
                            // votescore changes only this fetched copy. The next tap fetches the
                            // post again, so the heart's starting state then comes from the
                            // fetched data and kernel.IsFav.
                            if (wallpaper.votescore > 0) {
                                kernel.RemoveFavByID(wallpaper.id, context);
                                wallpaper.votescore = 0;
                                ((Activity) context).runOnUiThread(() -> heartbut.setText("\ue00c"));
                                Snackbar.make(button, context.getString(R.string.remove_fav), Snackbar.LENGTH_LONG).setDuration(1500).show();
                            } else {
                                kernel.AddFavByID(wallpaper.id, context);
                                wallpaper.votescore = 3;
                                ((Activity) context).runOnUiThread(() -> heartbut.setText("\ue00b"));
                                Snackbar.make(button, context.getString(R.string.add_fav), Snackbar.LENGTH_LONG).setDuration(1500).show();
                            }
                        }
                        else
                        {
                            if (!kernel.IsFav(wallpaper.id)) {
                                kernel.AddFavByPost(wallpaper);
                                ((Activity) context).runOnUiThread(() -> heartbut.setText("\ue00b"));
                                Snackbar.make(button, context.getString(R.string.add_fav), Snackbar.LENGTH_LONG).setDuration(1500).show();

                            } else {
                                kernel.RemoveFavByID(wallpaper.id);
                                ((Activity) context).runOnUiThread(() -> heartbut.setText("\ue00c"));
                                Snackbar.make(button, context.getString(R.string.remove_fav), Snackbar.LENGTH_LONG).setDuration(1500).show();

                            }
                        }
                    } catch (Exception ignored) { }
                });

                sharebut.setOnClickListener(button -> OfflineHelper.ShareImage(wallpaper.sample_url, context,wallpaper.author));

                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                view.setOnTouchListener((touched, event) -> true);
                popupWindow.setOnDismissListener(popupWindow::dismiss);
            });
        }).start();

    }

    /**
     * The JPbutton click of the popup for a loaded post, set through PostFormatClickListener.
     */
    static void handlePostFormatClick(ProgressBar imgprogresbar, Button JPbutton, Context context, post wallpaper, ImageView img, View clicked) {
        // The progress bar is hidden only when a load succeeds. A failed load leaves it visible
        // and the label unchanged, so the next tap retries the same format.
        imgprogresbar.setVisibility(View.VISIBLE);
        // The label's first letter picks the file. "J" loads sample_url and relabels the button
        // "PNG". Anything else loads file_url and relabels it "JPEG". Traced: JPEG → loads
        // sample_url, label becomes PNG → next tap loads file_url, label becomes JPEG.
        if (JPbutton.getText().toString().startsWith("J")) {
            try{
                Snackbar.make(clicked, String.format(context.getString(R.string.load_img), "JPEG"), Snackbar.LENGTH_LONG).setDuration(1500).show();
            }catch (Exception ignored) {}
            try {
                Picasso.get().load(wallpaper.sample_url).into(img, new Callback() {
                    @Override
                    public void onSuccess() {
                        imgprogresbar.setVisibility(View.GONE);
                        JPbutton.setText("PNG");

                        // A new attacher is created after each successful load, so zoom works on
                        // the image that just replaced the old one.
                        PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(img);
                        photoViewAttacher.setZoomable(true);
                        img.setScaleType(ImageView.ScaleType.MATRIX);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            } catch (Exception ignored) { }
        }
        else {
            try {Snackbar.make(clicked, String.format(context.getString(R.string.load_img), "PNG"), Snackbar.LENGTH_LONG).setDuration(1500).show();}catch (Exception ignored){}
            try {
                Picasso.get().load(wallpaper.file_url).into(img, new Callback() {
                    @Override
                    public void onSuccess() {
                        imgprogresbar.setVisibility(View.GONE);
                        JPbutton.setText("JPEG");
                        PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(img);
                        photoViewAttacher.setZoomable(true);
                        img.setScaleType(ImageView.ScaleType.MATRIX);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            } catch (Exception ignored) { }
        }
    }

    /**
     * The JPbutton click of the popup for a post fetched by id, set through
     * FetchedPostFormatClickListener.
     */
    static void handleFetchedPostFormatClick(ProgressBar imgprogresbar, Button JPbutton, Context context, post wallpaper, ImageView img, View clicked) {
        // Same toggle as handlePostFormatClick, kept as a separate copy for the fetched-post
        // popup. A change to one does not reach the other, so they have to be edited together to
        // stay alike.
        imgprogresbar.setVisibility(View.VISIBLE);
        if (JPbutton.getText().toString().startsWith("J")) {
            try{
                Snackbar.make(clicked, String.format(context.getString(R.string.load_img), "JPEG"), Snackbar.LENGTH_LONG).setDuration(1500).show();
            }catch (Exception ignored) {}
            try {
                Picasso.get().load(wallpaper.sample_url).into(img, new Callback() {
                    @Override
                    public void onSuccess() {
                        imgprogresbar.setVisibility(View.GONE);
                        JPbutton.setText("PNG");

                        PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(img);
                        photoViewAttacher.setZoomable(true);
                        img.setScaleType(ImageView.ScaleType.MATRIX);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            } catch (Exception ignored) { }
        }
        else {
            try {Snackbar.make(clicked, String.format(context.getString(R.string.load_img), "PNG"), Snackbar.LENGTH_LONG).setDuration(1500).show();}catch (Exception ignored){}
            try {
                Picasso.get().load(wallpaper.file_url).into(img, new Callback() {
                    @Override
                    public void onSuccess() {
                        imgprogresbar.setVisibility(View.GONE);
                        JPbutton.setText("JPEG");
                        PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(img);
                        photoViewAttacher.setZoomable(true);
                        img.setScaleType(ImageView.ScaleType.MATRIX);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            } catch (Exception ignored) { }
        }
    }

    /**
     * When logged in, shows the account popup with a greeting, the profile picture and log-off.
     * Otherwise it shows the login form. The context must be an Activity, since the popups are
     * placed on its decor view and the account button is looked up in it.
     */
    public static void AccountClick(Context context) {
        if (kernel.IsLoggedIn()) {
            PopupWindow popupWindow = handlePopup(((Activity)context).getWindow().getDecorView().getRootView(),
                    LayoutInflater.from(context).inflate(R.layout.loggedin_popup, null),PopupViews.W_FULL_H_WRAP_GC.ordinal(), context);
            View view = popupWindow.getContentView();

            Button closeButton = view.findViewById(R.id.lo_close);
            closeButton.setOnClickListener(v1 -> popupWindow.dismiss());

            Button log_off = view.findViewById(R.id.logoffButton);
            ImageView dp = view.findViewById(R.id.loggedin_dp);
            TextView uhello = view.findViewById(R.id.user_hello);

            log_off.setOnClickListener(v1 -> {
                // The kernel is logged off first. Then the activity's account button is reset to
                // the logged-out glyph, and any failure while doing that is only printed.
                kernel.LogOff(context);
                try {
                    // MainActivity, whose local class name holds an "M", has accbutton; the
                    // favourites screen has accfbutton. A missing button is skipped.
                    if (((Activity) context).getLocalClassName().contains("M")) {
                        Button accbut = ((Activity) context).findViewById(R.id.accbutton);
                        if (accbut != null)
                            ((Activity) context).runOnUiThread(() -> accbut.setText("\ue8fa"));
                    }
                    else {
                        Button accbut = ((Activity) context).findViewById(R.id.accfbutton);
                        if (accbut != null)
                            ((Activity) context).runOnUiThread(() -> accbut.setText("\ue8fa"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popupWindow.dismiss();
            });

            UserInfo userInfo = kernel.GetLoggedInUser();
            // The greeting fills the user_welcome format with the logged-in user's name, and the
            // profile picture is loaded from ProfilePicURI.
            uhello.setText(String.format(context.getString(R.string.user_welcome), userInfo.name));
            Picasso.get().load(userInfo.ProfilePicURI).into(dp);
        } else {
            try {
                PopupWindow popupWindow = handlePopup(((Activity)context).getWindow().getDecorView().getRootView()
                        ,LayoutInflater.from(context).inflate(R.layout.login_popup, null),PopupViews.W_FULL_H_WRAP_GC.ordinal(), context);
                View view = popupWindow.getContentView();

                Button closeButton = view.findViewById(R.id.li_close);
                closeButton.setOnClickListener(v1 -> popupWindow.dismiss());

                Button login = view.findViewById(R.id.loginButton);
                LinearLayout wlcm = view.findViewById(R.id.welcome_layout);
                ImageView dp = view.findViewById(R.id.login_dp);
                TextView lhello = view.findViewById(R.id.welcome_login);

                login.setOnClickListener(v2 -> {
                    EditText uname = view.findViewById(R.id.login_user);
                    EditText passw = view.findViewById(R.id.login_password);
                    String user_n = uname.getText().toString();
                    String password = passw.getText().toString();

                    // When the stored user name differs from the one entered, ignoring case, every
                    // LOGIN key is cleared before logging in. For example, stored "user1" with
                    // "USER1" entered keeps the data, while "user2" clears it.
                    SharedPreferences sharedPreferences = context.getSharedPreferences("LOGIN", MODE_PRIVATE);
                    if (sharedPreferences!=null && !sharedPreferences.getString("user", "").equalsIgnoreCase(user_n))
                        sharedPreferences.edit().clear().apply();

                    // The login result is not returned here. The delayed check below reads it from
                    // the LOGIN preferences instead.
                    NetworkOperations.Login(user_n, password,context);

                    // Checks the stored login state once the login request has had time to finish
                    new Handler().postDelayed(() -> {
                        // Login counts only when "login" is true and "dp" is not empty. Otherwise
                        // nothing happens, and the form stays open so the user can try again. The
                        // Handler was created on the UI thread, so this check runs there.
                        SharedPreferences sharedPreferencesl = context.getSharedPreferences("LOGIN", MODE_PRIVATE);
                        if (sharedPreferencesl != null && sharedPreferencesl.getBoolean("login", false)) {
                            ((Activity) context).runOnUiThread(() -> {
                                if (!sharedPreferencesl.getString("dp", "").isEmpty()) {
                                    try {
                                        // Same rule as log-off: an activity name containing "M"
                                        // holds accbutton, any other holds accfbutton, and a
                                        // missing button is skipped.
                                        if (((Activity) context).getLocalClassName().contains("M")) {
                                            Button accbut = ((Activity) context).findViewById(R.id.accbutton);
                                            if (accbut != null)
                                                ((Activity) context).runOnUiThread(() -> accbut.setText("\uef58"));
                                        }
                                        else {
                                            Button accbut = ((Activity) context).findViewById(R.id.accfbutton);
                                            if (accbut != null)
                                                ((Activity) context).runOnUiThread(() -> accbut.setText("\uef58"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    lhello.setText(String.format(context.getString(R.string.user_welcome), sharedPreferencesl.getString("user", "")));
                                    Picasso.get().load(sharedPreferencesl.getString("dp", "")).into(dp);
                                    wlcm.setVisibility(View.VISIBLE);

                                    // The kernel is set up for the logged-in user after the
                                    // welcome layout is filled.
                                    kernel.SetupLoggedIn(context);

                                    // The welcome stays visible for 1 s, so a successful login
                                    // closes the popup about 6 s after the tap.
                                    new Handler().postDelayed(popupWindow::dismiss, 1000);
                                }
                            });
                        }
                    }, 5000);
                });
            } catch (Exception e) {
                // When the login popup cannot be built, the exception is printed and no popup is
                // shown.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an interstitial listener whose callbacks each call only the base method, adding no
     * behaviour of its own.
     */
    public static InterstitialAdEventListener GetInMobiIntesEventListener(){
        return new InterstitialAdEventListener() {
            @Override
            public void onAdLoadSucceeded(InMobiInterstitial ad) {
                super.onAdLoadSucceeded(ad);
            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
                super.onAdLoadFailed(ad, status);
            }

            @Override
            public void onAdReceived(InMobiInterstitial ad) {
                super.onAdReceived(ad);
            }

            @Override
            public void onAdClicked(InMobiInterstitial ad, Map<Object, Object> map) {
                super.onAdClicked(ad, map);
            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial ad) {
                super.onAdWillDisplay(ad);
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial ad) {
                super.onAdDisplayed(ad);
            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial ad) {
                super.onAdDisplayFailed(ad);
            }

            @Override
            public void onAdDismissed(InMobiInterstitial ad) {
                super.onAdDismissed(ad);
            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial ad) {
                super.onUserLeftApplication(ad);
            }

            @Override
            public void onRewardsUnlocked(InMobiInterstitial ad, Map<Object, Object> map) {
                super.onRewardsUnlocked(ad, map);
            }
        };
    }

    /**
     * Opens the settings popup, where a slider sets how many clicks pass between interstitial ads.
     * The value is saved to the PREFERENCE file under INTESADS1 and also pushed to the kernel, so
     * it takes effect at once.
     */
    public static void QueryIntesAds(Context context){
        try {
            PopupWindow popupWindow = handlePopup(((Activity)context).getWindow().getDecorView().getRootView(),
                    LayoutInflater.from(context).inflate(R.layout.settings_popup, null), PopupViews.W_FULL_H_WRAP_GC.ordinal(), context);
            View view = popupWindow.getContentView();
            SeekBar adslider = view.findViewById(R.id.adslider);
            TextView click_t = view.findViewById(R.id.clicktext);
            TextView tickgreen = view.findViewById(R.id.tickgreen);
            Button closeButton = view.findViewById(R.id.settings_close);
            closeButton.setOnClickListener(v -> popupWindow.dismiss());

            SharedPreferences sharedPreferencesp = context.getSharedPreferences("PREFERENCE", MODE_PRIVATE);
            click_t.setText("After " + kernel.GetINTESDELAY() + " clicks");
            // The slider works in tenths of a click, so progress is the delay times ten. For
            // example, a delay of 8 sets the progress to 80.
            adslider.setProgress((int) (kernel.GetINTESDELAY() / 0.1));
            adslider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // The tick is hidden while the user drags and shown again after the new value
                    // is saved.
                    tickgreen.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_popup_exit));
                    tickgreen.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Converts the progress back and truncates it. For example, 57 gives 5.7,
                    // which becomes 5.
                    int delay = (int) (seekBar.getProgress() * 0.1);
                    // The delay never drops below 2. For example, progress 15 gives 1, which is
                    // raised to 2.
                    if (delay < 2) delay = 2;
                    click_t.setText(String.format(context.getString(R.string.afterclicks), delay));
                    SharedPreferences.Editor editor = sharedPreferencesp.edit();
                    editor.putInt("INTESADS1", delay);
                    editor.apply();
                    kernel.SetINTESDELAY(delay);
                    tickgreen.setVisibility(View.VISIBLE);
                    tickgreen.startAnimation(AnimationUtils.loadAnimation(context, R.anim.abc_popup_enter));
                }
            });
        } catch (Exception e) {
            // If the popup fails at any point, the kernel delay is set to 8 but not written to the
            // preferences.
            kernel.SetINTESDELAY(8);
        }
    }
}
