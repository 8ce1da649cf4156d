/*
 * Checks the popup opened by tapping a cell of MainActivity's grid: its labels for the post, and
 * each button's effect on the download manager, the notifications, the favourite store, the share
 * chooser and the window. A second test stores a login and checks that the heart then votes
 * through the server instead of writing the local store.
 */
package com.pritetia.konachananimewallpapers2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.pritetia.konachananimewallpapers2.Models.post;
import com.pritetia.konachananimewallpapers2.Services.DBOperations;
import com.pritetia.konachananimewallpapers2.Services.OfflineHelper;

import host.AppHost;

import java.io.File;

import org.junit.Test;

/** Job 6: the wallpaper popup of a grid item. */
public class WallpaperPopupTest extends AppTest {
    /**
     * Waits until the grid has a laid-out child at the position, since getChildAt sees only
     * laid-out children, taps it and returns the content of the popup the tap opened.
     */
    private View open(MainActivity main, int position) {
        RecyclerView rv = main.findViewById(R.id.rv);
        await(() -> rv.getChildCount() > position);
        rv.getChildAt(position).performClick();
        return popup().getContentView();
    }

    @Test
    public void popupShowsThePostAndItsButtonsWork() {
        MainActivity main = startApp();
        post first = grid(main, R.id.rv, 1).get(0);
        View pop = open(main, 0);
        assertEquals(first.author, text(pop, R.id.author));
        assertEquals(first.width + " x " + first.height, text(pop, R.id.dimensions));
        assertEquals(OfflineHelper.GetHD4KStr(first.width, first.height), text(pop, R.id.HD4KPOPUP));
        // One chip is expected per space-separated tag, so tags "a b c" give three chips.
        assertEquals(first.tags.split(" ").length, ((ChipGroup) pop.findViewById(R.id.entry_chip_group)).getChildCount());

        click(pop.findViewById(R.id.JPbutton));
        // The label may change after the click returns, hence the wait for JPEG.
        await(() -> text(pop, R.id.JPbutton).equals("JPEG"));

        click(pop.findViewById(R.id.downloadbutton));
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first queued request must fetch the post's file_url into kona.png under the app's
        // external Konachan files directory.
        assertEquals(first.file_url, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        assertEquals(new File(main.getExternalFilesDir("Konachan"), "kona.png").getPath(),
                shadowOf(shadowOf(dm).getRequest(0)).getDestination().getPath());

        click(pop.findViewById(R.id.wallpaperbutton));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        // The wallpaper button must post exactly one notification, titled with the author after "~
        // ".
        assertEquals("~ " + first.author, shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());

        // Two taps toggle the local favourite on then off; the first also switches the heart's
        // label.
        click(pop.findViewById(R.id.heartbutton));
        assertTrue(DBOperations.isfav(first.id));
        assertEquals("\ue00b", text(pop, R.id.heartbutton));
        click(pop.findViewById(R.id.heartbutton));
        assertFalse(DBOperations.isfav(first.id));

        click(pop.findViewById(R.id.sharebutton));
        // Share starts a chooser; the send intent it wraps must carry a content URI from the app's
        // fileprovider authority.
        await(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && next.getAction().equals(Intent.ACTION_CHOOSER);
        });
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals(main.getPackageName() + ".fileprovider", image.getAuthority());

        // The window is taken before closing so it can still be checked once dismissed.
        PopupWindow window = popup();
        click(pop.findViewById(R.id.wp_close));
        assertFalse(window.isShowing());
    }

    @Test
    public void loggedInTheHeartVotesThreeInsteadOfStoringLocally() {
        // The stored login holds a password hash made by OfflineHelper; server.votes for taro and
        // 3 must reach 1 after the first heart tap and 0 after the second, with the label
        // switching each time.
        app.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit().putBoolean("login", true)
                .putString("user", "taro").putString("password_hash", OfflineHelper.GetSHA1ForKonachanPassword("sakura22")).commit();
        MainActivity main = startApp();
        View pop = open(main, 1);
        click(pop.findViewById(R.id.heartbutton));
        await(() -> server.votes("taro", 3) == 1);
        assertEquals("\ue00b", text(pop, R.id.heartbutton));
        click(pop.findViewById(R.id.heartbutton));
        await(() -> server.votes("taro", 3) == 0);
        assertEquals("\ue00c", text(pop, R.id.heartbutton));
        // The post voted on, the second in the grid, must never reach the local favourite store.
        assertFalse(DBOperations.isfav(grid(main, R.id.rv, 2).get(1).id));
    }
}
