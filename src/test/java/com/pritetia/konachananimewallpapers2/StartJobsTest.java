/*
 * Checks the app's start: the launcher's routing by the stored init3 flag, the first-run screen's
 * tag loading and its two buttons, and the main grid's first page, layout and cleanup. Each test
 * launches activities through AppHost and follows the intent each one started, then asserts on
 * views, the tag store and system services, using helpers inherited from AppTest.
 */
package com.pritetia.konachananimewallpapers2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritetia.konachananimewallpapers2.Models.post;
import com.pritetia.konachananimewallpapers2.Services.DBOperations;

import host.AppHost;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1 to 3: launcher routing, the first run, the main grid. */
public class StartJobsTest extends AppTest {
    @Test
    public void launcherOpensFirstRunUntilInit3IsPresentWhateverItsValue() {
        // With no init3 key stored, the launcher finishes itself and routes to Swagat; storing
        // false next shows that the key's presence alone, not its value, sends the launcher to
        // MainActivity.
        Activity launcher = AppHost.launch(intent(LauncherActivity.class));
        assertTrue(launcher.isFinishing());
        assertTrue(AppHost.follow(launcher) instanceof Swagat);
        app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("init3", false).commit();
        assertTrue(AppHost.follow(AppHost.launch(intent(LauncherActivity.class))) instanceof MainActivity);
    }

    @Test
    public void firstRunLoadsTheTagsThenSkipOpensMainAndLoginOpensThePopup() {
        Swagat swagat = (Swagat) AppHost.follow(AppHost.launch(intent(LauncherActivity.class)));
        // The skip button being enabled is the sign that tag loading ended, so the tag counts are
        // read only after this wait.
        await(() -> swagat.findViewById(R.id.sw_skip).isEnabled());
        assertEquals(16, DBOperations.GetTags().size());
        assertEquals(Integer.valueOf(2), DBOperations.GetTags().get("sky"));
        swagat.findViewById(R.id.sw_skip).performClick();
        assertTrue(AppHost.follow(swagat) instanceof MainActivity);
        // Login is pressed on the same Swagat after skip, and the popup it shows must hold the
        // login button.
        swagat.findViewById(R.id.sw_login).performClick();
        assertNotNull(popup().getContentView().findViewById(R.id.loginButton));
    }

    @Test
    public void mainGridShowsPageOneOfTheRatingWithWideSlotsAndTheChannel() {
        MainActivity main = startApp();
        List<post> posts = grid(main, R.id.rv, 40);
        assertEquals(40, posts.size());
        // All 40 posts carry rating s and the first has id 150, so page one of the stored rating
        // is what the grid shows.
        assertTrue(posts.stream().allMatch(p -> p.rating.equals("s")));
        assertEquals(150, posts.get(0).id);
        RecyclerView rv = main.findViewById(R.id.rv);
        GridLayoutManager layout = (GridLayoutManager) rv.getLayoutManager();
        assertEquals(2, layout.getSpanCount());
        // With two spans, position 3 fills both columns as a wide slot while position 6 takes one.
        assertEquals(2, layout.getSpanSizeLookup().getSpanSize(3));
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(6));
        assertNotNull(((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("69"));
        assertEquals("1", text(main, R.id.pageINPUT));
    }

    @Test
    public void mainScreenLeavesNothingRunningOnceDestroyed() {
        app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putInt("INTESADS1", 8).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        grid(main.get(), R.id.rv, 1);
        main.destroy();
        // Idling 12 seconds after destroy runs any delayed task posted earlier; a zero next task
        // time means nothing rescheduled itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
