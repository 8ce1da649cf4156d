/*
 * Routes the launch: when the private PREFERENCE store already has the init3 key it opens
 * MainActivity, otherwise Swagat, each with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.pritetia.konachananimewallpapers2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LauncherActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences SP=getSharedPreferences("PREFERENCE",MODE_PRIVATE);
        // Only the key's presence is checked; its stored value is ignored.
        if(SP.contains("init3"))
        {
            Intent IN=new Intent(this,MainActivity.class);
            IN.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(IN);
        }
        else
        {
            Intent IN=new Intent(this,Swagat.class);
            IN.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(IN);
        }
        // The launcher shows nothing of its own, so Back from the next screen leaves the app.
        finish();
    }
}
