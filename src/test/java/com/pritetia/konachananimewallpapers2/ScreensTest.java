/*
 * Runs the search, popular and image screens on a live app. shown() reads a screen's grid posts
 * from its adapter, or null before one is set, and started() reads the class of the next activity
 * a screen started. Loads complete later, so results are awaited before they are checked. The
 * popular test also delays one request with slow() to show that the screen does not block while it
 * waits. The search and popular tests end by pressing the navigation buttons and reading back
 * which screen was started.
 */
package com.pritetia.konachananimewallpapers2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.pritetia.konachananimewallpapers2.Models.post;
import com.pritetia.konachananimewallpapers2.Services.NetworkOperations;

import host.AppHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/** Jobs 12 to 14: the search, popular and image screens. */
public class ScreensTest extends AppTest {
    /** The posts of the grid, or null before it has an adapter. */
    private static List<post> shown(Activity activity, int id) {
        RVAdapter adapter = (RVAdapter) ((RecyclerView) activity.findViewById(id)).getAdapter();
        return adapter == null ? null : adapter.GetWallpapers();
    }

    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void searchScreenSearchesTextSizesPagesAndExtras() {
        MainActivity main = startApp();
        press(main, "Search");
        // The activity started by the Search press is taken up as the search screen.
        searchact search = (searchact) AppHost.follow(main);
        EditText tags = search.findViewById(R.id.tagboxs);
        tags.setText("sky");
        search.sclick(tags);
        await(() -> shown(search, R.id.rvs) != null && !shown(search, R.id.rvs).isEmpty());
        // Under the default rating every result must be safe as well as carry the tag.
        assertTrue(shown(search, R.id.rvs).stream().allMatch(p -> p.tags.contains("sky") && p.rating.equals("s")));

        ((EditText) search.findViewById(R.id.ws)).setText("1920");
        ((EditText) search.findViewById(R.id.hs)).setText("1080");
        // The tag box is emptied so that only the size filter applies.
        tags.setText("");
        // Each pair is a radio button and the sign that a result's width must have against 1920:
        // +1 for larger, -1 for smaller and 0 for equal, where equal also needs height 1080. With
        // the smaller button a 1280-wide post gives -1 times -1 = 1 and passes.
        int[][] radios = {{R.id.rbbs, 1}, {R.id.rbss, -1}, {R.id.rbes, 0}};
        for (int[] radio : radios) {
            ((RadioButton) search.findViewById(radio[0])).setChecked(true);
            // The list held before the search is kept, and a new list instance marks the next
            // search as done.
            List<post> before = shown(search, R.id.rvs);
            search.sclick(tags);
            await(() -> shown(search, R.id.rvs) != before);
            assertTrue(shown(search, R.id.rvs).stream().allMatch(p -> Integer.signum(Integer.compare(p.width, 1920)) * radio[1] >= 0
                    && (radio[1] != 0 || p.height == 1080)));
        }
        search.phoneclick(null);
        // The phone button fills the width box with the display width in pixels.
        assertEquals(String.valueOf(search.getResources().getDisplayMetrics().widthPixels), text(search, R.id.ws));

        ((EditText) search.findViewById(R.id.ws)).setText("");
        List<post> pageOne = shown(search, R.id.rvs);
        search.clickmoreWpss(tags);
        await(() -> shown(search, R.id.rvs) != pageOne && text(search, R.id.pageINPUTs).equals("2"));
        assertNotEquals(pageOne.get(0).id, shown(search, R.id.rvs).get(0).id);
        search.clicklessWpss(tags);
        await(() -> text(search, R.id.pageINPUTs).equals("1"));
        search.clicklessWpss(tags);
        // A second back press on page 1 shows the ap1 snackbar and leaves the page at 1.
        await(() -> search.getString(R.string.ap1).equals(snackbar(tags)));
        assertEquals("1", text(search, R.id.pageINPUTs));
        ((EditText) search.findViewById(R.id.pageINPUTs)).setText("-3");
        // A negative page is taken by its absolute value, so -3 goes to page 3.
        search.inp(tags);
        await(() -> text(search, R.id.pageINPUTs).equals("3"));

        press(search, "Hide");
        assertEquals(View.GONE, search.findViewById(R.id.searchpane).getVisibility());
        // Hide collapses the search pane, and this glyph button brings it back.
        press(search, "\ue1fd");
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchpane).getVisibility());

        // A user extra fills the tag box with a user: query and lists only that author's posts; a
        // tag extra searches for that tag.
        Activity byUser = AppHost.launch(intent(searchact.class).putExtra("user", "carol"));
        assertEquals("user:carol", text(byUser, R.id.tagboxs));
        await(() -> shown(byUser, R.id.rvs) != null && !shown(byUser, R.id.rvs).isEmpty());
        assertTrue(shown(byUser, R.id.rvs).stream().allMatch(p -> p.author.equals("carol")));
        Activity byTag = AppHost.launch(intent(searchact.class).putExtra("tag", "snow"));
        await(() -> shown(byTag, R.id.rvs) != null && !shown(byTag, R.id.rvs).isEmpty());
        assertTrue(shown(byTag, R.id.rvs).stream().allMatch(p -> p.tags.contains("snow")));

        press(search, "Home");
        assertEquals(MainActivity.class.getName(), started(search));
        press(search, "Popular");
        assertEquals(popular.class.getName(), started(search));
        press(search, "Favs");
        assertEquals(favactivity.class.getName(), started(search));
    }

    @Test
    public void popularScreenShowsEachPeriodBestFirstAndSafeOnlyWhenSafe() {
        // On the first period, posts must be safe, have ids that are multiples of 4 and be ordered
        // by descending score.
        Activity popular = AppHost.launch(intent(popular.class));
        await(() -> shown(popular, R.id.rvp) != null);
        List<post> day = shown(popular, R.id.rvp);
        assertTrue(day.stream().allMatch(p -> p.id % 4 == 0 && p.rating.equals("s")));
        assertTrue(day.get(0).score >= day.get(1).score);
        await(() -> ((RecyclerView) popular.findViewById(R.id.rvp)).getChildCount() > 0);
        Spinner period = popular.findViewById(R.id.popspin);
        // The year request is delayed 3 seconds, yet selecting it must return within 2, so the
        // load does not run on the main thread.
        slow("period=1y", 3000);
        long asked = System.currentTimeMillis();
        period.setSelection(3);
        AppHost.settle(100);
        assertTrue("the main thread waited for the network", System.currentTimeMillis() - asked < 2000);
        // The first period loads twice (at the start and at the spinner's first report), so the
        // year is waited for by its posts.
        await(() -> shown(popular, R.id.rvp).stream().anyMatch(p -> p.id % 4 == 3));
        CoreKernel.GetInstance().SetRating("All");
        period.setSelection(1);
        await(() -> shown(popular, R.id.rvp).stream().anyMatch(p -> !p.rating.equals("s")));
        // With all ratings allowed, period 1 brings non-safe posts and only ids whose remainder by
        // 4 is below 2.
        assertTrue(shown(popular, R.id.rvp).stream().allMatch(p -> p.id % 4 < 2));
        assertEquals(1, ((LinearLayout) popular.findViewById(R.id.banner_container)).getChildCount());

        press(popular, "Search");
        assertEquals(searchact.class.getName(), started(popular));
        press(popular, "Home");
        assertEquals(MainActivity.class.getName(), started(popular));
        press(popular, "Favs");
        assertEquals(favactivity.class.getName(), started(popular));
    }

    @Test
    public void imageScreenShowsThePostAndItsActionsWork() {
        // Before its post has come, or when it can't, the screen's actions do nothing.
        imageactivity empty = (imageactivity) AppHost.launch(intent(imageactivity.class).putExtra("key", 99999));
        AppHost.settle(500);
        press(empty, "Set");
        press(empty, "Share");
        press(empty, "Artist");
        AppHost.settle(500);
        // None of the three actions may start an activity while no post has loaded.
        assertEquals(null, shadowOf(empty).getNextStartedActivity());

        // The post is fetched directly so that the screen's fields can be compared with it.
        post wp = NetworkOperations.GetWallpaperByID(10);
        imageactivity image = (imageactivity) AppHost.launch(intent(imageactivity.class).putExtra("key", 10));
        ChipGroup chips = image.findViewById(R.id.entry_chip_group2);
        // Both the id text and the chips are awaited before anything is read.
        await(() -> text(image, R.id.infoID).equals("10") && chips.getChildCount() > 0);
        List<String> chipTags = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) chipTags.add(((Chip) chips.getChildAt(i)).getText().toString());
        assertEquals(Arrays.asList(wp.tags.split(" ")), chipTags);
        assertEquals(wp.author, text(image, R.id.authortext));
        assertEquals("10", text(image, R.id.infoID));
        // Size is shown in mebibytes with two decimals: 3145728 bytes divided by 1048576 shows as
        // 3.00 MBs.
        assertEquals(String.format(Locale.getDefault(), "%.2f MBs", wp.file_size / 1048576.0), text(image, R.id.infoSize));
        assertEquals(wp.width + " x " + wp.height, text(image, R.id.infoDimen));
        assertTrue(text(image, R.id.infoRating).startsWith(wp.score + " "));

        // A chip click opens a search for that chip's tag.
        chips.getChildAt(0).performClick();
        Intent byTag = shadowOf(image).getNextStartedActivity();
        assertEquals(wp.tags.split(" ")[0], byTag.getStringExtra("tag"));
        View any = image.findViewById(R.id.favbutton);
        press(image, "Artist");
        assertEquals(wp.author, shadowOf(image).getNextStartedActivity().getStringExtra("user"));
        press(image, "Source");
        assertEquals(wp.source, shadowOf(image).getNextStartedActivity().getDataString());

        press(image, "Save");
        // Save queues a download of the post's file URL with DownloadManager.
        DownloadManager dm = (DownloadManager) image.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(wp.file_url, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        press(image, "Set");
        NotificationManager nm = (NotificationManager) image.getSystemService(Context.NOTIFICATION_SERVICE);
        // Set posts a single notification once it is done.
        await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        press(image, "Share");
        // Share must start a chooser; peek leaves that intent in the queue.
        await(() -> {
            Intent next = shadowOf(image).peekNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        });

        any.performClick();
        // The favourite button toggles between two glyphs, and the first tap also shows the fa
        // snackbar.
        assertEquals("\ue8d9", text(image, R.id.favbutton));
        await(() -> image.getString(R.string.fa).equals(snackbar(any)));
        any.performClick();
        assertEquals("\ue1ce", text(image, R.id.favbutton));
    }
}
