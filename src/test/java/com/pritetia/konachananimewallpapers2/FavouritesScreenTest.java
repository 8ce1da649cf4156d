package com.pritetia.konachananimewallpapers2;

import static org.junit.Assert.assertEquals;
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
        post stored = NetworkOperations.GetWallpaperByID(7);
        CoreKernel.GetInstance().AddFavByPost(stored);
        Activity favs = AppHost.launch(intent(favactivity.class));
        List<post> shown = grid(favs, R.id.rvf, 1);
        assertEquals(1, shown.size());
        assertEquals(7, shown.get(0).id);

        RecyclerView rv = favs.findViewById(R.id.rvf);
        await(() -> rv.getChildCount() == 1);
        assertEquals("\uE00B", text(rv.getChildAt(0), R.id.heart));
        rv.getChildAt(0).performClick();
        View pop = popup().getContentView();
        assertEquals(stored.author, text(pop, R.id.author));
        click(pop.findViewById(R.id.JPbutton));
        await(() -> text(pop, R.id.JPbutton).equals("JPEG"));

        press(favs, "Search");
        assertEquals(searchact.class.getName(), shadowOf(favs).getNextStartedActivity().getComponent().getClassName());
        press(favs, "Home");
        assertEquals(MainActivity.class.getName(), shadowOf(favs).getNextStartedActivity().getComponent().getClassName());
        press(favs, "Popular");
        assertEquals(popular.class.getName(), shadowOf(favs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInItShowsTheVotedPostsWithTheirScoresAndTheHeartTakesTheVoteBack() {
        app.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit().putBoolean("login", true)
                .putString("user", "yuki").putString("password_hash", OfflineHelper.GetSHA1ForKonachanPassword("snowflake1")).commit();
        startApp();
        Activity favs = AppHost.launch(intent(favactivity.class));
        List<post> shown = grid(favs, R.id.rvf, 3);
        assertEquals(List.of(3, 6, 10), shown.stream().map(p -> p.id).collect(Collectors.toList()));
        assertEquals("\uEF58", text(favs, R.id.accfbutton));
        RecyclerView rv = favs.findViewById(R.id.rvf);
        await(() -> rv.getChildCount() == 3);
        assertEquals("3", text(rv.getChildAt(0), R.id.voteScore));
        assertEquals("1", text(rv.getChildAt(2), R.id.voteScore));

        rv.getChildAt(0).performClick();
        click(popup().getContentView().findViewById(R.id.heartbutton));
        await(() -> server.votes("yuki", 3) == 0);
    }
}
