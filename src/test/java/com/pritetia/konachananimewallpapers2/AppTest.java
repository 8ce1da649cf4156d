package com.pritetia.konachananimewallpapers2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritetia.konachananimewallpapers2.Models.post;

import host.AppHost;
import imageapi.ImageApiServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * What the job tests share: the stand-in API, the app started as a user starts it, and looks at
 * what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected ImageApiServer server;
    protected Context app;
    /** What the app's threads threw and did not catch: on Android, each of these ends the app. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void boot() throws Exception {
        server = AppHost.boot();
        app = RuntimeEnvironment.getApplication();
        // The kernel's rating is static, so it outlives the test that changed it.
        CoreKernel.GetInstance().SetRating("Safe");
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void noThreadCrashed() {
        server.release();
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    /** Holds the requests whose address contains text for millis from now: a slow network for them. */
    protected void slow(String text, long millis) {
        server.hold(text);
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                server.release();
            }
        }, millis);
    }

    protected Intent intent(Class<?> activity) {
        return new Intent(app, activity);
    }

    /** A fresh install: the launcher, the first run's tag load, Skip, and the main grid's page 1. */
    protected MainActivity startApp() {
        Activity swagat = AppHost.follow(AppHost.launch(intent(LauncherActivity.class)));
        await(() -> swagat.findViewById(R.id.sw_skip).isEnabled());
        while (shadowOf(swagat).getNextStartedActivity() != null) ;
        swagat.findViewById(R.id.sw_skip).performClick();
        MainActivity main = (MainActivity) AppHost.follow(swagat);
        grid(main, R.id.rv, 1);
        // A first start asks about the ad delay once.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        dismissPopups();
        return main;
    }

    protected static void await(BooleanSupplier condition) {
        assertTrue("timed out", AppHost.await(condition, 20000));
    }

    /** The posts of the grid once it holds at least min of them. */
    @SuppressWarnings("unchecked")
    protected static List<post> grid(Activity activity, int id, int min) {
        RecyclerView rv = activity.findViewById(id);
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= min);
        return ((RVAdapter) rv.getAdapter()).GetWallpapers();
    }

    protected PopupWindow popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(p);
        return p;
    }

    protected void dismissPopups() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p != null) p.dismiss();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar shown last anywhere under root, or null. */
    protected static String snackbar(View root) {
        View found = find(root.getRootView(), com.google.android.material.R.id.snackbar_text);
        return found == null ? null : ((TextView) found).getText().toString();
    }

    /** Clicks the button of the activity's layout that shows this word. */
    protected static void press(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !((TextView) v).getText().toString().equals(word));
        assertEquals(word, 1, found.size());
        click(found.get(0));
    }

    /** Clicks the view once it is laid out and its row is scrolled to it: it must be shown whole, on one line. */
    protected static void click(View view) {
        await(() -> view.isAttachedToWindow() && !view.isLayoutRequested());
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Rect shown = new Rect();
        assertTrue("no room on screen", view.getWidth() > 0 && view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth()
                && (!(view instanceof TextView) || ((TextView) view).getLineCount() == 1));
        view.performClick();
    }

    protected static View find(View root, int id) {
        if (root.getId() == id) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View v = find(g.getChildAt(i), id);
                if (v != null) return v;
            }
        }
        return null;
    }
}
