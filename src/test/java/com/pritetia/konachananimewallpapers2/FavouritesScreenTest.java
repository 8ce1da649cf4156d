/*
 * Drives the favourites screen in two modes and checks the row adapters directly. Logged out, a
 * post fetched from the server is stored as a favourite through CoreKernel, and the launched
 * screen lists it. Clicking a row opens the wallpaper popup, which loads the post by id, so a
 * stored post that the server lacks opens no popup. Logged in, the same screen lists the user's
 * voted posts with their scores instead, and the popup's heart button removes the vote on the
 * server. A middle test binds one holder to two posts in turn, so that text and backgrounds left
 * from a previous row show up as failures.
 */
package com.pritetia.konachananimewallpapers2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pritetia.konachananimewallpapers2.Models.post;
import com.pritetia.konachananimewallpapers2.Services.NetworkOperations;
import com.pritetia.konachananimewallpapers2.Services.OfflineHelper;

import host.AppHost;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** Job 11: the favourites screen, and the id-only wallpaper popup that its stored posts open. */
public class FavouritesScreenTest extends AppTest {
    @Test
    public void loggedOutItShowsTheStoredFavouritesAndTheirPopupLoadsById() {
        MainActivity main = startApp();
        // The favourite is built from a real fetch so that its author matches what the popup later
        // loads by id.
        post stored = NetworkOperations.GetWallpaperByID(7);
        CoreKernel.GetInstance().AddFavByPost(stored);
        Activity favs = AppHost.launch(intent(favactivity.class));
        // Asks the favourites grid for one post; the asserts pin both the count and the stored id
        // 7.
        List<post> shown = grid(favs, R.id.rvf, 1);
        assertEquals(1, shown.size());
        assertEquals(7, shown.get(0).id);

        RecyclerView rv = favs.findViewById(R.id.rvf);
        // The adapter can hold the post before layout has made a row, so a child view is awaited
        // before its heart text is read.
        await(() -> rv.getChildCount() == 1);
        // A favourite's row carries the same heart glyph that the recycled-row test expects from
        // RVAdapter for a favourite.
        assertEquals("\uE00B", text(rv.getChildAt(0), R.id.heart));
        rv.getChildAt(0).performClick();
        await(() -> popup().isShowing());
        View pop = popup().getContentView();
        assertEquals(stored.author, text(pop, R.id.author));
        click(pop.findViewById(R.id.JPbutton));
        // The label is awaited rather than asserted, because it only turns to JPEG after the click
        // has been handled.
        await(() -> text(pop, R.id.JPbutton).equals("JPEG"));
        // Closing this popup first means the later isShowing check reflects only the click on the
        // missing favourite.
        dismissPopups();

        // A favourite that the server no longer has opens nothing.
        post gone = new post();
        // The id is one the server does not hold, so the popup's by-id load finds nothing.
        gone.id = 99999;
        CoreKernel.GetInstance().AddFavByPost(gone);
        Activity again = AppHost.launch(intent(favactivity.class));
        // The relaunched screen lists both favourites in an order the test does not assume.
        List<post> both = grid(again, R.id.rvf, 2);
        RecyclerView rv2 = again.findViewById(R.id.rvf);
        await(() -> rv2.getChildCount() == 2);
        // The missing post is located by id and its position used for the holder, so the click
        // hits the right row whatever the order.
        rv2.findViewHolderForAdapterPosition(both.indexOf(both.stream().filter(p -> p.id == 99999).findFirst().get())).itemView.performClick();
        // This is a fixed wait, not an await, because the check is that no popup appears at all.
        AppHost.settle(1000);
        assertFalse(popup().isShowing());

        // Each navigation press on the first favourites activity is read back as the class of the
        // next started activity.
        press(favs, "Search");
        assertEquals(searchact.class.getName(), shadowOf(favs).getNextStartedActivity().getComponent().getClassName());
        press(favs, "Home");
        assertEquals(MainActivity.class.getName(), shadowOf(favs).getNextStartedActivity().getComponent().getClassName());
        press(favs, "Popular");
        assertEquals(popular.class.getName(), shadowOf(favs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnPost() {
        MainActivity main = startApp();
        // The activity serves only as a context and a RecyclerView parent; the adapters are driven
        // by hand, binding one holder to position 0 and then 1, as happens when a row is recycled.
        RecyclerView parent = main.findViewById(R.id.rv);
        post big = NetworkOperations.GetWallpaperByID(150);
        post small = NetworkOperations.GetWallpaperByID(5);
        // Post 150 is large enough for the 4K+ label and post 5 gets no label, so each rebind
        // shows whether the earlier row's label lingers.
        assertEquals("4K+", OfflineHelper.GetHD4KStr(big.width, big.height));
        assertEquals("", OfflineHelper.GetHD4KStr(small.width, small.height));
        CoreKernel.GetInstance().AddFavByPost(big);
        // Gives the large post a known score of 3 for the voted adapter to show.
        big.votescore = 3;

        // Passing false builds the grid without scores; the voted adapter below passes true.
        RVAdapter grid = new RVAdapter(List.of(big, small), main, false);
        RVAdapter.WPViewHolder cell = grid.onCreateViewHolder(parent, 0);
        grid.onBindViewHolder(cell, 0);
        assertEquals("\uE00B", cell.heart.getText().toString());
        grid.onBindViewHolder(cell, 1);
        // Rebinding the same holder to the non-favourite must clear the heart left by the previous
        // bind.
        assertEquals("", cell.heart.getText().toString());

        RVAdapter voted = new RVAdapter(List.of(big, small), main, true);
        RVAdapter.WPViewHolder row = voted.onCreateViewHolder(parent, 0);
        voted.onBindViewHolder(row, 0);
        assertEquals("3", row.score.getText().toString());
        voted.onBindViewHolder(row, 1);
        assertEquals("", row.score.getText().toString());
        // The background must be dropped as well as the text, or the small post's row would keep
        // the score's background.
        assertEquals(null, row.score.getBackground());

        post gone = new post();
        gone.id = 99999;
        // The second post has only an id, so binding it must leave the label, its background and
        // the heart empty and set no click listener.
        TagSearchAdapter found = new TagSearchAdapter(List.of(big, gone), main);
        TagSearchAdapter.WPViewHolder item = found.onCreateViewHolder(parent, 0);
        found.onBindViewHolder(item, 0);
        assertEquals("4K+", item.hdk.getText().toString());
        assertTrue(item.itemView.hasOnClickListeners());
        found.onBindViewHolder(item, 1);
        assertEquals("", item.hdk.getText().toString());
        assertEquals(null, item.hdk.getBackground());
        assertEquals("", item.heart.getText().toString());
        assertFalse(item.itemView.hasOnClickListeners());
    }

    @Test
    public void loggedInItShowsTheVotedPostsWithTheirScoresAndTheHeartTakesTheVoteBack() {
        // Writes a stored login straight into the LOGIN preferences, with the password hashed by
        // the app's own helper, so the app starts logged in without the login popup.
        app.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit().putBoolean("login", true)
                .putString("user", "yuki").putString("password_hash", OfflineHelper.GetSHA1ForKonachanPassword("snowflake1")).commit();
        startApp();
        Activity favs = AppHost.launch(intent(favactivity.class));
        List<post> shown = grid(favs, R.id.rvf, 3);
        // Logged in, the screen lists the voted posts 3, 6 and 10 in that order rather than local
        // favourites.
        assertEquals(List.of(3, 6, 10), shown.stream().map(p -> p.id).collect(Collectors.toList()));
        // The favourites screen's account button shows the same glyph that the main screen's
        // account button shows after a login.
        assertEquals("\uEF58", text(favs, R.id.accfbutton));
        RecyclerView rv = favs.findViewById(R.id.rvf);
        await(() -> rv.getChildCount() == 3);
        // Rows show each vote's score: 3 on the first row and 1 on the third.
        assertEquals("3", text(rv.getChildAt(0), R.id.voteScore));
        assertEquals("1", text(rv.getChildAt(2), R.id.voteScore));

        rv.getChildAt(0).performClick();
        click(popup().getContentView().findViewById(R.id.heartbutton));
        // The vote removal is polled on the server until the user's vote on post 3 reads 0.
        await(() -> server.votes("yuki", 3) == 0);
    }
}
