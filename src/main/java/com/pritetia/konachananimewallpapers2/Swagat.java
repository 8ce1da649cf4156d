/*
 * Runs the first-launch welcome screen. onCreate sets the Calligraphy default font through
 * ViewPump. When the "init3" preference exists it goes straight to MainActivity and finishes.
 * Otherwise it shows the welcome layout, wires skip and login, and starts a thread that creates
 * the tag table and bulk-inserts tag lines from OfflineHelper.GetTagsTXT. That thread then records
 * "init3", enables skip and calls askForLocation on the UI thread. askForLocation opens
 * MainActivity unless login was chosen, and either requests location permission or, once granted,
 * records "init3".
 */
package com.pritetia.konachananimewallpapers2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pritetia.konachananimewallpapers2.Services.DBOperations;
import com.pritetia.konachananimewallpapers2.Services.OfflineHelper;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Scanner;

public class Swagat extends AppCompatActivity {

    ProgressBar prog;
    Button skip,login;
    Context cc;
    SharedPreferences prefs;
    /**
     * Set by whichever of skip or login was clicked last. askForLocation reads it to decide
     * whether MainActivity is started.
     */
    boolean onLogin = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views inflated here pass through the ViewPump interceptors,
        // such as the Calligraphy one set in onCreate.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void askForLocation() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // MainActivity is started before the permission request is made.
            if(!onLogin) {
                Intent i = new Intent(cc, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            // When a rationale should be shown, this branch makes no request at all. Otherwise
            // both fine and coarse location are requested with code 1.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
            } else ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
                    1);

        } else {
            // Recording "init3" here makes later launches skip the welcome screen in onCreate.
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("init3",true);
            ed.apply();
            if(!onLogin) {
                Intent i = new Intent(cc, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/segoeui.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build())).build());
        cc = this;
        prefs = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // Only the key's presence is checked, so a stored false also counts as done.
        if(prefs.contains("init3")) {
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            // Finishing removes the welcome screen from the back stack, and return skips the
            // layout setup below.
            finish();
            return;
        }
        setContentView(R.layout.activity_swagat);
        prog = findViewById(R.id.prog);
        skip = findViewById(R.id.sw_skip);
        login = findViewById(R.id.sw_login);
        // First run: the tag database is filled in the background while skip and login are offered
        try {
            skip.setOnClickListener(v-> {
                onLogin = false;
                askForLocation();
            });
            login.setOnClickListener(v-> {
                onLogin = true;
                ViewsHelper.AccountClick(this);
            });
            (new Thread(this::LoadTags)).start();
        }
        catch (Exception e) {
            e.printStackTrace();
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("init3", true);
            ed.apply();
            skip.setEnabled(true);
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    /**
     * Each line is split on "-DIV-" into at most four fields: id, tag, count and type. For example
     * "12-DIV-name-DIV-340-DIV-1" binds 12, "name", 340 and 1. The numbers are parsed as int and
     * bound as double.
     */
    private void InsertTags(DBOperations op,Scanner tagLines) {
        SQLiteDatabase db = op.getDB();
        // All inserts run in one transaction, so the rows are committed together.
        db.setLockingEnabled(false);
        db.beginTransaction();
        // INSERT OR IGNORE skips rows whose key already exists, so a repeated load adds no
        // duplicates.
        SQLiteStatement statement = db.compileStatement("INSERT OR IGNORE INTO TAGS (ID,TAG,COUNT,TYPE) VALUES (?,?,?,?);");
        while (tagLines.hasNextLine()) {
            String[] tokens = tagLines.nextLine().split("-DIV-",4);
            statement.bindDouble(1,Integer.parseInt(tokens[0]));
            statement.bindString(2,tokens[1]);
            statement.bindDouble(3,Integer.parseInt(tokens[2]));
            statement.bindDouble(4,Integer.parseInt(tokens[3]));
            statement.execute();
            // Bindings are cleared before the next line reuses the compiled statement.
            statement.clearBindings();
        }
        // endTransaction commits only because the transaction was marked successful first; without
        // it every insert would be rolled back.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.setLockingEnabled(true);
    }

    private void LoadTags() {
        DBOperations op = DBOperations.GetInstance(this);
        // The table has to exist before InsertTags inserts into it.
        DBOperations.mkdb(this);
        String st = OfflineHelper.GetTagsTXT(this);
        Scanner tagLines = new Scanner(st);
        InsertTags(op,tagLines);
        // Both this path and the catch record "init3" and reach askForLocation on the UI thread,
        // so the user can go on even if this step fails.
        try {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("init3", true);
            ed.apply();
            tagLines.close();
            // LoadTags runs on a background thread, so view changes are posted to the UI thread.
            runOnUiThread(()->{
                skip.setEnabled(true);
                ((TextView)findViewById(R.id.pls_wait)).setText("( \u0361\u2022 \u035c\u0296 \u0361\u2022 )");
                askForLocation();
            });
        } catch (Exception e) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("init3",true);
            ed.apply();
            runOnUiThread(()->{
                ((TextView)findViewById(R.id.pls_wait)).setText("( \u0361\u2022 \u035c\u0296 \u0361\u2022 )");
                skip.setEnabled(true);
                askForLocation();
            });
            e.printStackTrace();
        }
    }
}
