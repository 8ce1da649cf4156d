/*
 * Searches posts by a query string and shows one page of results in a grid. tags and pnum hold the
 * shared state: onCreate seeds tags from the intent's "user" extra (prefixed "user:") or "tag"
 * extra. sclick rebuilds tags from the search box and the resolution fields, and the page buttons
 * and page box change pnum and then call sclick. loadwallpapers fetches the page on a worker
 * thread, then on the UI thread swaps in a new adapter and writes pnum back into the page box.
 */
package com.pritetia.konachananimewallpapers2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritetia.konachananimewallpapers2.Models.post;
import com.pritetia.konachananimewallpapers2.Services.NetworkOperations;
import com.google.android.material.snackbar.Snackbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

public class searchact extends AppCompatActivity {

    //Recycler view
    private RecyclerView srv;
    private List<post> swps = null;
    /**
     * Null when the activity starts without either extra; the first load then passes null as the
     * query.
     */
    private String tags;
    /**
     * 1-based page number; clicklessWpss keeps it at 1 or above.
     */
    private int pnum = 1;
    private EditText pINPUT;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent extras = getIntent();
        if(extras != null){
            // "user" takes precedence when both extras are present.
            if(extras.hasExtra("user"))
                tags = "user:"+extras.getStringExtra("user");
            else if(extras.hasExtra("tag"))
                tags = extras.getStringExtra("tag");
        }

        setContentView(R.layout.activity_searchact);

        // Puts the incoming query into the search box, so a later sclick searches the same text;
        // onCreate already runs on the UI thread.
        runOnUiThread(() -> {
            EditText e = findViewById(R.id.tagboxs);
            e.setText(tags);
        });

        pINPUT = findViewById(R.id.pageINPUTs);
        srv = findViewById(R.id.rvs);

        //init list
        Thread gt = new Thread(this::loadwallpapers);
        // The first load uses the query from the extras as it is, without the "*" suffix that
        // sclick adds.
        gt.start();


    }

    public void sclick(View view){

        //getting tags
        tags="";
        tags= ((EditText) findViewById(R.id.tagboxs)).getText().toString();
        // Appends "*" unless the text contains "user" anywhere; for example, "scenery" becomes
        // "scenery*", while "user:abc" stays as it is.
        if(!(tags.contains("user")))
            tags+="*";

        //getting resolution radio, from here
        RadioButton spec = findViewById(R.id.rbss);
        RadioButton beg = findViewById(R.id.rbbs);
        RadioButton exa = findViewById(R.id.rbes);
        EditText w_edit = findViewById(R.id.ws);
        EditText h_edit = findViewById(R.id.hs);
        // Both fields must be filled, otherwise no size terms are added. With W=1920 and H=1080,
        // the first radio adds "%20width:..1920%20height:..1080", the second adds
        // "%20width:1920..%20height:1080..", and the third adds "%20width:1920%20height:1080".
        if (!w_edit.getText().toString().equals("") && !h_edit.getText().toString().equals("")) {
            if(spec.isChecked()){
                tags = tags+"%20width:.."+w_edit.getText()+"%20height:.."+h_edit.getText();
            }
            else if(beg.isChecked()){
                tags = tags+"%20width:"+w_edit.getText()+"..%20height:"+h_edit.getText()+"..";
            }
            else if(exa.isChecked()){
                tags = tags+"%20width:"+w_edit.getText()+"%20height:"+h_edit.getText();
            }
        }
        //to here

        loadwallpapers();

    }


    void loadwallpapers(){
        //init list of wps
        Thread getwps = new Thread(() -> {

            swps = NetworkOperations.GetWallpapersbyTag(tags, pnum);
            int width = getResources().getDisplayMetrics().widthPixels;
            // One column per 200 dp of width, plus one; for example, 1080 px at density 2.625 is
            // about 411 dp, giving 2 + 1 = 3 columns.
            int columns = (int) (width / getResources().getDisplayMetrics().density / 200) + 1;
            GridLayoutManager gm = new GridLayoutManager(searchact.this, columns);
            runOnUiThread(() -> {
                srv.setLayoutManager(gm);
                RVAdapter rvadp = new RVAdapter(swps, searchact.this, false);
                srv.setAdapter(rvadp);
                // Writes the page actually loaded back into the box, so the box matches pnum after
                // the page buttons and inp.
                pINPUT.setText(Integer.toString(pnum), TextView.BufferType.EDITABLE);
            });
        });
        try {
            getwps.start();
        }catch (Exception ignored){}
    }

    public void clickmoreWpss(View view){
        //onclicks.

        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_popup_enter));


        // The page goes up first, and sclick then rereads the box, so any edits to the query apply
        // to the new page.
        pnum++;
        Snackbar.make(findViewById(R.id.searchcontain), String.format(getString(R.string.loadmw),20), Snackbar.LENGTH_LONG).setDuration(3000).show();
        sclick(view);
    }

    public void clicklessWpss(View view){
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_popup_enter));

        // The page never goes below 1; on page 1 only a notice is shown and nothing is reloaded.
        if(pnum > 1){
            Snackbar.make(findViewById(R.id.searchcontain), getString(R.string.glp), Snackbar.LENGTH_LONG).setDuration(3000).show();
            pnum--;
            sclick(view);
        }else{
            pnum=1;
            Snackbar.make(findViewById(R.id.searchcontain), getString(R.string.ap1), Snackbar.LENGTH_LONG).setDuration(3000).show();
        }

    }

    public void HomeTop(View view){
        Intent i = new Intent(this,MainActivity.class);
        startActivity(i);
    }

    public void inp(View view){
        //incase the user decides to enter a number
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_popup_enter));
        int pn = 1;
        try {
            // Negative input is made positive, and text that does not parse leaves the page at 1;
            // for example, "-3" gives 3 and "abc" gives 1.
            pn = Math.abs(Integer.parseInt(pINPUT.getText().toString()));
        } catch (Exception ignored) {
        }

        pnum = pn;
        Snackbar.make(view, String.format(getString(R.string.gpn), pnum), Snackbar.LENGTH_LONG).setDuration(3000).show();
        sclick(view);
    }



    public void ratingClick(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_popup_enter));
        Snackbar.make(view, "Rating control will be added soon in accordance to Google ToC."
                , Snackbar.LENGTH_LONG).setDuration(3000).show();
    }

    public void popclick(View view){
        //clicked on popular button
        Intent i = new Intent(this,popular.class);
        startActivity(i);
    }

    public void favtop(View view){
        Intent i = new Intent(this,favactivity.class);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    // fills the resolution boxes with the screen size of this device
    public void phoneclick(View view){

        // The boxes are filled with the default display's size in pixels, which sclick then reads
        // as the resolution filter.
        EditText w_edit = findViewById(R.id.ws);
        EditText h_edit = findViewById(R.id.hs);
        DisplayMetrics display = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(display);

        runOnUiThread(() -> {
            w_edit.setText(Integer.toString(display.widthPixels), TextView.BufferType.EDITABLE);
            h_edit.setText(Integer.toString(display.heightPixels), TextView.BufferType.EDITABLE);
        });
    }

    /**
     * Toggles the search pane's visibility and swaps the button glyph to match; the clicked view
     * must be a Button because of the cast.
     */
    public void HideSearchPane(View view){
        View searchpane = findViewById(R.id.searchpane);
        Button v = (Button)view;
        if(searchpane.getVisibility() == View.VISIBLE){
            searchpane.setVisibility(View.GONE);

            runOnUiThread(() -> v.setText("\ue1fd"));

        }else{
            searchpane.setVisibility(View.VISIBLE);

            runOnUiThread(() -> v.setText("\ue110"));
        }

    }
}
