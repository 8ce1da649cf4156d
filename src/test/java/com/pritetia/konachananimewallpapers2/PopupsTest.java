/*
 * Exercises four popups opened from the main screen: tag search, the store page, the ad-delay
 * slider, and login with its account popup. Each test takes the open window from popup() and works
 * on its content view. results() reads the tag popup's list from its adapter, tagged() matches a
 * tag in a post's space-separated tags, and login() makes one login attempt and records when the
 * stored flag appeared. login() always lets 6.5 seconds pass from its click, so successive
 * attempts in one test do not overlap.
 */
package com.pritetia.konachananimewallpapers2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.pritetia.konachananimewallpapers2.Models.post;

import host.AppHost;

import java.util.List;

import org.junit.Test;

/** Jobs 7 to 10: the tag search, store page, ad delay and login popups of the main screen. */
public class PopupsTest extends AppTest {
    private static List<post> results(View pop) {
        return ((RVAdapter) ((RecyclerView) pop.findViewById(R.id.stcboxrv)).getAdapter()).GetWallpapers();
    }

    private static boolean tagged(post p, String tag) {
        // Padding both sides with spaces makes the match start at a tag boundary: "sky" matches
        // the tags "sky" and "skyline" but not "bluesky".
        return (" " + p.tags + " ").contains(" " + tag);
    }

    private static void type(AutoCompleteTextView box, String text) {
        box.setText(text);
        // Setting the text alone does not search; the Enter key-down submits it.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void tagPopupSearchesItsChipsSuggestsAndPages() {
        MainActivity main = startApp();
        // All ratings are allowed so that the counts below don't depend on the rating filter.
        CoreKernel.GetInstance().SetRating("All");
        press(main, "Tags");
        View pop = popup().getContentView();
        ChipGroup chips = pop.findViewById(R.id.tc_chip_group);
        // The popup opens with a first chip, and its 18 results all carry that tag.
        assertEquals("K-on!", ((Chip) chips.getChildAt(0)).getText().toString());
        await(() -> pop.<RecyclerView>findViewById(R.id.stcboxrv).getAdapter() != null);
        assertEquals(18, results(pop).size());
        assertTrue(results(pop).stream().allMatch(p -> tagged(p, "k-on!")));

        AutoCompleteTextView box = pop.findViewById(R.id.TCsearchBox);
        type(box, "sky");
        // A typed tag becomes a second chip with a trailing asterisk, and the results narrow to
        // the 9 posts carrying both tags.
        assertEquals("sky*", ((Chip) chips.getChildAt(1)).getText().toString());
        await(() -> results(pop).size() == 9);
        assertTrue(results(pop).stream().allMatch(p -> tagged(p, "k-on!") && tagged(p, "sky")));

        ((Chip) chips.getChildAt(0)).setChecked(false);
        await(() -> results(pop).size() == 20);
        assertTrue(results(pop).stream().allMatch(p -> tagged(p, "sky")));

        RecyclerView rv = pop.findViewById(R.id.stcboxrv);
        // After layout settles, scrolling to the last of the 20 rows loads the next page and adds
        // 9 posts, for 29.
        AppHost.settle(300);
        rv.smoothScrollToPosition(19);
        await(() -> results(pop).size() == 29);
        assertTrue(results(pop).stream().allMatch(p -> tagged(p, "sky")));

        // Two letters are enough for the box's suggestion adapter to offer the full tag first.
        box.setText("sk");
        assertEquals("sky", box.getAdapter().getItem(0));

        type(box, "nothing_here");
        // A search with no match shows the no-wallpapers string in a snackbar on the result list.
        await(() -> pop.getContext().getString(R.string.no_wps).equals(snackbar(rv)));
        // The window is held before the close click so that the same window can be checked
        // afterwards.
        PopupWindow window = popup();
        pop.findViewById(R.id.tag_close).performClick();
        assertFalse(window.isShowing());
    }

    @Test
    public void storePageShowsTheStoreAndOpensItInTheBrowser() {
        MainActivity main = startApp();
        main.findViewById(R.id.rightbutt).performClick();
        View pop = popup().getContentView();
        WebView web = pop.findViewById(R.id.webpwv);
        // The same address is expected both as the WebView's loaded page and as the data of the
        // browser intent.
        String store = "http://theappstore.in/store/android/com.pritetia.konachananimewallpapers2/";
        assertEquals(store, shadowOf(web).getLastLoadedUrl());
        pop.findViewById(R.id.oibc).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(store, browser.getDataString());
        PopupWindow window = popup();
        pop.findViewById(R.id.wclose).performClick();
        assertFalse(window.isShowing());
    }

    @Test
    public void adDelaySliderStoresTenthsOfItsProgressAndAtLeastTwo() {
        MainActivity main = startApp();
        press(main, "Ads");
        View pop = popup().getContentView();
        assertEquals("After 8 clicks", text(pop, R.id.clicktext));
        SeekBar slider = pop.findViewById(R.id.adslider);
        // The slider works in tenths: progress 80 reads as 8 clicks.
        assertEquals(80, slider.getProgress());
        SharedPreferences prefs = main.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        slider.setProgress(57);
        // setProgress does not call the release callback, so onStopTrackingTouch is called by
        // hand, and the value is stored only then.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        // Progress 57 becomes 57 / 10 = 5 by integer division, stored in the preferences and in
        // CoreKernel, and shown in the label.
        assertEquals(5, prefs.getInt("INTESADS1", 0));
        assertEquals(5, CoreKernel.GetInstance().GetINTESDELAY());
        assertEquals("After 5 clicks", text(pop, R.id.clicktext));
        // Progress 15 gives 1, which is raised to the floor of 2 before it is stored.
        slider.setProgress(15);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals(2, prefs.getInt("INTESADS1", 0));
    }

    /** When login() saw the stored login flag. */
    private long loggedIn;

    private View login(MainActivity main, String user, String password) {
        main.findViewById(R.id.accbutton).performClick();
        View pop = popup().getContentView();
        ((EditText) pop.findViewById(R.id.login_user)).setText(user);
        ((EditText) pop.findViewById(R.id.login_password)).setText(password);
        pop.findViewById(R.id.loginButton).performClick();
        // loggedIn becomes the moment the LOGIN flag was seen, or Long.MAX_VALUE if it did not
        // appear within 6.5 seconds, which makes any timing check against it fail.
        long clicked = System.currentTimeMillis();
        loggedIn = AppHost.await(() -> main.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).getBoolean("login", false), 6500)
                ? System.currentTimeMillis() : Long.MAX_VALUE;
        // Waits out what remains of the 6.5 seconds since the click; if the flag was seen after
        // 1.2 seconds, this settles for about 5.3 more.
        AppHost.settle(6500 - (System.currentTimeMillis() - clicked));
        return pop;
    }

    @Test
    public void loginStoresTheUserAndTheAccountPopupLogsOff() {
        MainActivity main = startApp();
        SharedPreferences login = main.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        // A wrong password must leave the LOGIN preferences without a login key.
        login(main, "taro", "wrong");
        assertFalse(login.contains("login"));
        dismissPopups();

        // The user's lookup after the login answer keeps the main thread free.
        slow("user.json", 4000);
        long asked = System.currentTimeMillis();
        View pop = login(main, "Yuki", "snowflake1");
        assertTrue(login.getBoolean("login", false));
        assertTrue("the main thread waited for the user", loggedIn - asked < 3000);
        // The name was typed with a capital but is stored in lower case, with the user id 1.
        assertEquals("yuki", login.getString("user", ""));
        assertEquals(1, login.getInt("id", -1));
        // The avatar address is built from the server base and the user id.
        assertEquals(server.url() + "data/avatars/1.jpg", login.getString("dp", ""));
        assertEquals("Hello, yuki!", text(pop, R.id.welcome_login));
        assertEquals("\uef58", text(main, R.id.accbutton));
        assertTrue(CoreKernel.GetInstance().IsLoggedIn());

        main.findViewById(R.id.accbutton).performClick();
        View account = popup().getContentView();
        assertEquals("Hello, yuki!", text(account, R.id.user_hello));
        // Logging off removes the user from LOGIN and switches the account button back to the
        // logged-out glyph.
        account.findViewById(R.id.logoffButton).performClick();
        assertFalse(login.contains("user"));
        assertEquals("\ue8fa", text(main, R.id.accbutton));

        login(main, "taro", "sakura22");
        // The second account's login stores the guest image as its avatar address.
        assertEquals(server.url() + "images/guest.png", login.getString("dp", ""));
    }
}
