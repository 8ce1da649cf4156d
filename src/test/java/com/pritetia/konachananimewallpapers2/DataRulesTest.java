/*
 * Drives the storage layer, the network calls and SearchViewModel directly, with no screen in
 * between. It then checks the rules their results follow. Each database test calls mkdb first.
 * AppTest resets the kernel's static rating to Safe before each test, so the rating that one test
 * changes does not leak into the next.
 */
package com.pritetia.konachananimewallpapers2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import androidx.lifecycle.LiveData;

import com.pritetia.konachananimewallpapers2.Models.post;
import com.pritetia.konachananimewallpapers2.Services.DBOperations;
import com.pritetia.konachananimewallpapers2.Services.NetworkOperations;
import com.pritetia.konachananimewallpapers2.models.GLE;
import com.pritetia.konachananimewallpapers2.models.Post;
import com.pritetia.konachananimewallpapers2.models.RATING;
import com.pritetia.konachananimewallpapers2.models.WPOrder;
import com.pritetia.konachananimewallpapers2.repository.WallpapersRepository;
import com.pritetia.konachananimewallpapers2.ui.main.SearchViewModel;

import com.google.gson.Gson;

import host.AppHost;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** The rules of the favourites and tags store, the API calls and the second generation's query. */
public class DataRulesTest extends AppTest {
    /**
     * Only the id varies; the author is fixed so the stored fields can be checked after a round
     * trip through the table.
     */
    private static post post(int id) {
        post p = new post();
        p.id = id;
        p.width = 1920;
        p.height = 1080;
        p.author = "carol";
        p.preview_url = "u" + id;
        return p;
    }

    @Test
    public void favouritesStoreIgnoresDuplicatesAndAnEmptyTableReadsAsNull() {
        DBOperations.mkdb(app);
        // A fresh table reads as null, not as an empty map.
        assertNull(DBOperations.GetFavourites());
        assertFalse(DBOperations.isfav(5));
        CoreKernel kernel = CoreKernel.GetInstance();
        kernel.AddFavByPost(post(5));
        // Adding the same id twice leaves a single row, so the size below is 2, not 3.
        kernel.AddFavByPost(post(5));
        kernel.AddFavByPost(post(9));
        assertEquals(2, DBOperations.GetFavourites().size());
        assertTrue(DBOperations.isfav(5) && kernel.IsFav(5));
        assertEquals("carol", DBOperations.GetFavourites().get(5).author);
        kernel.RemoveFavByID(5);
        assertFalse(DBOperations.isfav(5) || kernel.IsFav(5));

        kernel.AddFavTag("sky");
        kernel.AddFavTag("sky");
        assertEquals(List.of("sky"), DBOperations.GetFavTags());
        assertTrue(DBOperations.isTagFav("sky"));
        kernel.RemoveFavTag("sky");
        // Removing the last tag leaves null, matching the empty favourites table.
        assertNull(DBOperations.GetFavTags());
    }

    @Test
    public void tagSuggestionsArePrefixMatchesWithPostsAtMostTen() {
        DBOperations.mkdb(app);
        // Twelve tags, sa0 to sa11, whose counts equal their index, so sa0 has count 0.
        for (int i = 0; i < 12; i++)
            DBOperations.GetInstance().getDB().execSQL("INSERT INTO TAGS (ID,TAG,COUNT,TYPE) VALUES (?,?,?,0)", new Object[]{i, "sa" + i, i});
        // The leading space still matches, so the input is trimmed. sa0 is left out because its
        // count is 0, which leaves 11 matches capped at 10.
        List<String> suggested = DBOperations.GetSuggestedTags(" sa");
        assertEquals(10, suggested.size());
        assertFalse(suggested.contains("sa0"));
        // No match gives null, not an empty list.
        assertNull(DBOperations.GetSuggestedTags("zz"));
    }

    @Test
    public void apiCallsBuildTheirQueriesFromTheRatingAndTheirArguments() {
        // A null or empty tag set returns null.
        assertNull(NetworkOperations.GetWallpapersbyTags(null, 1));
        assertNull(NetworkOperations.GetWallpapersbyTags(new LinkedHashSet<>(), 1));
        // Mixed case and a trailing star in the tags still match posts tagged sky and sunset, as
        // the next assertion shows.
        Set<String> tags = new LinkedHashSet<>(List.of("sky*", "SUNSET"));
        List<post> safe = NetworkOperations.GetWallpapersbyTags(tags, 1);
        assertFalse(safe.isEmpty());
        assertTrue(safe.stream().allMatch(p -> p.tags.contains("sky") && p.tags.contains("sunset") && p.rating.equals("s")));
        // Results come back ordered by score, highest first.
        for (int i = 1; i < safe.size(); i++) assertTrue(safe.get(i - 1).score >= safe.get(i).score);
        // ALL lifts the safe-only filter, so posts rated other than s appear.
        CoreKernel.GetInstance().SetRating("ALL");
        assertTrue(NetworkOperations.GetWallpapersbyTag("sky", 1).stream().anyMatch(p -> !p.rating.equals("s")));
        // Page 2 with a limit of 5 holds exactly 5 posts.
        assertEquals(5, NetworkOperations.GetWallpapers(2, 5).size());

        assertNull(NetworkOperations.GetWallpaperByID(9999));
        // The name is trimmed and matched without regard to case.
        assertEquals(1, NetworkOperations.GetUserByName("  YUKI ").id);
        assertNull(NetworkOperations.GetUserByName("nobody"));
        assertEquals("sky", NetworkOperations.GetTags("sk")[0].getName());
        // These compare sizes only, so they do not depend on exact counts in the server's data.
        assertEquals(NetworkOperations.getPopular(0).size(), NetworkOperations.getPopular(9).size());
        assertTrue(NetworkOperations.getPopular(3).size() > NetworkOperations.getPopular(1).size());
    }

    /**
     * Waits for a different list object rather than different contents, so it depends on Search
     * posting a new list each time.
     */
    private List<Post> search(SearchViewModel vm) {
        LiveData<ArrayList<Post>> results = vm.GetMutableWallpapers();
        ArrayList<Post> before = results.getValue();
        vm.Search();
        await(() -> results.getValue() != before);
        return results.getValue();
    }

    @Test
    public void secondGenerationQueryJoinsTagsSizeOrderAndRating() {
        SearchViewModel vm = new SearchViewModel();
        // The first look at the results starts a search of its own.
        LiveData<ArrayList<Post>> first = vm.GetMutableWallpapers();
        await(() -> first.getValue() != null);
        // " sky " and "sky" collapse to one entry, so tags are trimmed and kept without
        // duplicates.
        vm.AddToTagsList(" sky ");
        vm.AddToTagsList("sky");
        assertEquals(List.of("sky"), vm.GetDistinctTagsList());
        // Only height is set, and the default mode is GREATER_THAN, so results are at least 1440
        // tall under the default safe rating.
        vm.height = 1440;
        List<Post> taller = search(vm);
        assertEquals(GLE.GREATER_THAN, vm._GLE);
        assertTrue(!taller.isEmpty() && taller.stream().allMatch(p -> p.height >= 1440 && p.getRating().equals("s")));

        vm.RemoveFromTagsList("sky");
        // EXACT with width 2560 and the height of 1440 kept from before matches only 2560×1440.
        // ECCHI_HENTAI leaves out rating s.
        vm._GLE = GLE.EXACT;
        vm.width = 2560;
        vm._Order = WPOrder.WIDESCREEN;
        vm._RATING = RATING.ECCHI_HENTAI;
        List<Post> exact = search(vm);
        assertTrue(!exact.isEmpty() && exact.stream().allMatch(p -> p.width == 2560 && p.height == 1440 && !p.getRating().equals("s")));

        // Zero width and height drop the size filter, and NONE leaves rating e in the results.
        vm.height = 0;
        vm.width = 0;
        vm._RATING = RATING.NONE;
        List<Post> wide = search(vm);
        assertEquals(50, wide.size());
        assertTrue(wide.stream().anyMatch(p -> p.getRating().equals("e")));
        // WIDESCREEN orders by width over height, so post 0's ratio is at least that of post 49.
        assertTrue((double) wide.get(0).width / wide.get(0).height >= (double) wide.get(49).width / wide.get(49).height);
    }

    @Test
    public void nextPagesAskedTogetherAreAllKeptEvenBeforeTheFirst() {
        SearchViewModel vm = new SearchViewModel();
        vm._RATING = RATING.ALL;
        // Two page requests are made before the first result arrives, so both replies must be
        // kept.
        vm.IncrementPage();
        vm.IncrementPage();
        // A fixed wait, because no single change marks that both pages have landed.
        AppHost.settle(3000);
        List<Post> pages = vm.GetMutableWallpapers().getValue();
        // Two pages of 50 give 100 posts, and the distinct count shows none was lost or repeated.
        assertEquals(100, pages.size());
        assertEquals(100, pages.stream().map(Post::getId).distinct().count());
        assertEquals(Integer.valueOf(100), pages.stream().map(Post::getId).max(Integer::compare).get());
    }

    @Test
    public void aPostComesBackWholeFromAParcel() {
        Post post = new WallpapersRepository().GetWallpaper(10);
        Bundle arguments = new Bundle();
        arguments.putParcelable("wp", post);
        // The Post goes through a real Parcel, as FragmentStateAdapter's saved state would take
        // it.
        Parcel parcel = Parcel.obtain();
        arguments.writeToParcel(parcel, 0);
        // Rewinds to the start before reading back.
        parcel.setDataPosition(0);
        // Post's class loader is needed to rebuild the Parcelable.
        Post back = parcel.readBundle(Post.class.getClassLoader()).getParcelable("wp");
        parcel.recycle();
        // Gson's JSON compares every field without relying on Post having an equals method.
        assertEquals(new Gson().toJson(post), new Gson().toJson(back));
    }
}
