/*
 * Checks paging of the main grid and its rating filter on a running app. The next-page button
 * keeps the current posts and adds a page, so 40 become 80; going back a page or typing a page
 * number replaces the adapter with one holding just that page. Scrolling to the last row loads the
 * next page in the same way. Picking a rating from the spinner stores it in CoreKernel and reloads
 * the grid, and the snackbar that follows offers an action that returns to Safe.
 */
package com.pritetia.konachananimewallpapers2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.R;

import host.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 5: paging the main grid and its rating. */
public class MainPagingTest extends AppTest {
    @Test
    public void pagesGoForwardBackTypedAndAtTheBottom() {
        MainActivity main = startApp();
        // The Material R is imported for the snackbar action id, so the app's own ids are written
        // in full.
        RecyclerView rv = main.findViewById(com.pritetia.konachananimewallpapers2.R.id.rv);
        click(main.findViewById(com.pritetia.konachananimewallpapers2.R.id.b2));
        assertEquals(80, grid(main, com.pritetia.konachananimewallpapers2.R.id.rv, 80).size());
        await(() -> text(main, com.pritetia.konachananimewallpapers2.R.id.pageINPUT).equals("2"));

        click(main.findViewById(com.pritetia.konachananimewallpapers2.R.id.b1));
        // Going back to page 1 leaves only its 40 posts.
        await(() -> rv.getAdapter().getItemCount() == 40);
        RecyclerView.Adapter<?> pageOne = rv.getAdapter();
        assertEquals("1", text(main, com.pritetia.konachananimewallpapers2.R.id.pageINPUT));
        // A second back press on page 1 shows a snackbar and keeps the very same adapter, which
        // assertSame checks.
        click(main.findViewById(com.pritetia.konachananimewallpapers2.R.id.b1));
        AppHost.settle(500);
        assertEquals("Already on page 1... Reloading", snackbar(rv));
        assertSame(pageOne, rv.getAdapter());

        EditText box = main.findViewById(com.pritetia.konachananimewallpapers2.R.id.pageINPUT);
        box.setText("3");
        press(main, "Go");
        // Page 3 is a short last page here: its first post is id 16 and it holds 10 posts.
        await(() -> rv.getAdapter() != pageOne && ((RVAdapter) rv.getAdapter()).GetWallpapers().get(0).id == 16);
        assertEquals(10, rv.getAdapter().getItemCount());
        // Text that isn't a number falls back to page 1 with a toast.
        box.setText("abc");
        press(main, "Go");
        assertEquals("That wasn't a number, going to page 1.", ShadowToast.getTextOfLatestToast());
        await(() -> rv.getAdapter().getItemCount() == 40);

        // Settling first lets layout finish, so the scroll reaches the 40th row, the next page
        // loads and the page box reads 2.
        AppHost.settle(500);
        rv.smoothScrollToPosition(39);
        await(() -> rv.getAdapter().getItemCount() == 80);
        assertEquals("2", text(main, com.pritetia.konachananimewallpapers2.R.id.pageINPUT));
    }

    @Test
    public void aChosenRatingReloadsTheGridAndGoSafeRestoresSafe() {
        MainActivity main = startApp();
        RecyclerView rv = main.findViewById(com.pritetia.konachananimewallpapers2.R.id.rv);
        RecyclerView.Adapter<?> safe = rv.getAdapter();
        Spinner spinner = main.findViewById(com.pritetia.konachananimewallpapers2.R.id.spinner1);
        press(main, "Rating");
        // Spinner position 1 is Questionable, so every reloaded post must carry rating q.
        spinner.setSelection(1);
        await(() -> rv.getAdapter() != safe);
        assertEquals("Questionable", CoreKernel.GetInstance().GetRating());
        assertTrue(((RVAdapter) rv.getAdapter()).GetWallpapers().stream().allMatch(p -> p.rating.equals("q")));
        // The snackbar shows once the one still current has gone, which may be after the reload.
        await(() -> "Your new rating is: Questionable".equals(snackbar(rv)));
        // The snackbar action restores Safe at once.
        find(rv.getRootView(), R.id.snackbar_action).performClick();
        assertEquals("Safe", CoreKernel.GetInstance().GetRating());
    }
}
