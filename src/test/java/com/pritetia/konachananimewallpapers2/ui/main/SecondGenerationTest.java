/*
 * Checks the home screen MainActivity shows in its mainFrame: HomeFragment's three tabs, the
 * settings screen and how its values reach the grids, the search form, the favourites list, and
 * the gallery of WallpaperFragment pages opened from a cell. Helpers start the app and show the
 * home, reach a tab's fragment by the f-plus-id tag that ViewPager2's FragmentStateAdapter gives
 * it, read the post list held by a fragment's view model, and wait for the gallery's current page.
 * The main field must be set, by home() or by a test, before frame(), detail() or byId() run.
 */
package com.pritetia.konachananimewallpapers2.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;
import com.pritetia.konachananimewallpapers2.AppTest;
import com.pritetia.konachananimewallpapers2.CoreKernel;
import com.pritetia.konachananimewallpapers2.MainActivity;
import com.pritetia.konachananimewallpapers2.R;
import com.pritetia.konachananimewallpapers2.Services.DBOperations;
import com.pritetia.konachananimewallpapers2.Services.NetworkOperations;
import com.pritetia.konachananimewallpapers2.models.Post;
import com.pritetia.konachananimewallpapers2.models.entities.Favourite;

import host.AppHost;

import java.util.ArrayList;
import java.util.stream.IntStream;

import org.junit.Test;

/** Jobs 15 to 20: HomeFragment in MainActivity's mainFrame, its tabs, settings, gallery and detail. */
public class SecondGenerationTest extends AppTest {
    /**
     * Set by home() or assigned in a test; frame(), detail() and byId() read it, so they fail with
     * a null pointer before it is set.
     */
    private MainActivity main;

    /**
     * The cast trusts that showHome left a HomeFragment in mainFrame; otherwise it throws
     * ClassCastException.
     */
    private HomeFragment home() {
        main = startApp();
        AppHost.showHome(main);
        return (HomeFragment) frame();
    }

    private Fragment frame() {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainFrame);
    }

    /**
     * Switches page without animation, then waits until the fragment tagged f plus the position
     * exists and has a view, as tab pages are created after the switch; the cast follows the
     * caller's expected type.
     */
    private <T extends Fragment> T tab(HomeFragment home, int position) {
        ((ViewPager2) home.requireView().findViewById(R.id.view_pager)).setCurrentItem(position, false);
        await(() -> home.getChildFragmentManager().findFragmentByTag("f" + position) != null
                && home.getChildFragmentManager().findFragmentByTag("f" + position).getView() != null);
        @SuppressWarnings("unchecked")
        T fragment = (T) home.getChildFragmentManager().findFragmentByTag("f" + position);
        return fragment;
    }

    /**
     * ViewModelProvider with the fragment as owner returns the view model already stored for it,
     * so the list is the one its grid shows; any type but MainViewModel is cast to
     * SearchViewModel. Callers compare the returned references with != to notice a newly posted
     * list.
     */
    private static ArrayList<Post> posts(Fragment fragment, Class<? extends androidx.lifecycle.ViewModel> type) {
        Object vm = new ViewModelProvider(fragment).get(type);
        return vm instanceof MainViewModel ? ((MainViewModel) vm).GetMutableWallpapers().getValue()
                : ((SearchViewModel) vm).GetMutableWallpapers().getValue();
    }

    /**
     * Waits for a gallery with child pages in mainFrame, then looks up the current page by f plus
     * the adapter's item id for the current item, waiting again because that page may be created
     * later.
     */
    private WallpaperFragment detail() {
        await(() -> frame() instanceof WallpaperGalleryFragment && frame().getChildFragmentManager().getFragments().size() > 0);
        ViewPager2 pager = frame().requireView().findViewById(R.id.gallery_view_pager);
        String tag = "f" + pager.getAdapter().getItemId(pager.getCurrentItem());
        await(() -> frame().getChildFragmentManager().findFragmentByTag(tag) != null);
        return (WallpaperFragment) frame().getChildFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void homeShowsThreeTabsAndSettingsStoresWhatTheGridsRead() {
        HomeFragment home = home();
        TabLayout tabs = home.requireView().findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Favourites", tabs.getTabAt(2).getText());
        MainFragment wallpapers = tab(home, 0);
        RecyclerView first = wallpapers.requireView().findViewById(R.id.wallpaperRecycler);
        // The first page must load before the settings change, so the later checks concern only
        // the page fetched afterwards.
        await(() -> first.getAdapter().getItemCount() > 0);

        home.requireView().findViewById(R.id.settingsButton).performClick();
        AppHost.settle(200);
        SettingsFragment settings = (SettingsFragment) frame();
        assertNotNull(settings.requireView().getBackground());
        ((ListPreference) settings.findPreference("Rating")).setValue("questionableless");
        ((SwitchPreferenceCompat) settings.findPreference("HQPreview")).setChecked(true);
        // After popping synchronously, the home and its tab are fetched again rather than reusing
        // the earlier fragments.
        main.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(frame() instanceof HomeFragment);
        HomeFragment back = (HomeFragment) frame();
        MainFragment again = tab(back, 0);
        RecyclerView grid = again.requireView().findViewById(R.id.wallpaperRecycler);
        await(() -> grid.getChildCount() > 0);
        // HQPreview switched on must reach the rebuilt grid's adapter as isHQ.
        assertTrue(((WallpaperRecyclerAdapter) grid.getAdapter()).isHQ);
        // Loaded posts stay; the next page comes with the new rating.
        grid.scrollToPosition(49);
        // Scrolling to index 49, the last of the first 50 posts, makes the next page load; the
        // page appended after index 50 must hold some q post and no e post.
        await(() -> posts(again, MainViewModel.class).size() > 50);
        java.util.List<Post> next = posts(again, MainViewModel.class).subList(50, posts(again, MainViewModel.class).size());
        assertTrue(next.stream().anyMatch(p -> p.getRating().equals("q")) && next.stream().noneMatch(p -> p.getRating().equals("e")));
    }

    @Test
    public void wallpapersTabPagesNearTheEndAndOpensTheGalleryAtTheTappedPost() {
        MainFragment wallpapers = tab(home(), 0);
        RecyclerView grid = wallpapers.requireView().findViewById(R.id.wallpaperRecycler);
        await(() -> grid.getAdapter().getItemCount() > 0);
        // The first page holds 50 posts of rating s, and scrolling to its last one must append 40
        // more, making 90.
        assertEquals(50, posts(wallpapers, MainViewModel.class).size());
        assertTrue(posts(wallpapers, MainViewModel.class).stream().allMatch(p -> p.getRating().equals("s")));
        grid.scrollToPosition(49);
        await(() -> posts(wallpapers, MainViewModel.class).size() == 90);

        await(() -> grid.getChildCount() > 0);
        // The adapter position of the first laid-out child is read before tapping, as after
        // scrolling that child need not be position 0.
        int position = grid.getChildAdapterPosition(grid.getChildAt(0));
        grid.getChildAt(0).performClick();
        WallpaperFragment page = detail();
        Post tapped = posts(wallpapers, MainViewModel.class).get(position);
        await(() -> page.getView() != null);
        // The detail page showing the tapped post's author proves the gallery opened at that post.
        assertEquals(tapped.author, text(page.requireView(), R.id.authorButton));

        // A recycled cell shows no label for a post without one.
        java.util.List<Post> all = posts(wallpapers, MainViewModel.class);
        WallpaperRecyclerAdapter adapter = (WallpaperRecyclerAdapter) grid.getAdapter();
        WallpaperRecyclerAdapter.ViewHolder cell = adapter.createViewHolder(grid, 0);
        // Binding a post with an HD4K label and then one without onto the same cell makes the
        // second bind clear the first's text; getAsInt throws if the list lacks either kind.
        adapter.bindViewHolder(cell, IntStream.range(0, all.size()).filter(i -> all.get(i).getHD4K() != null).findFirst().getAsInt());
        adapter.bindViewHolder(cell, IntStream.range(0, all.size()).filter(i -> all.get(i).getHD4K() == null).findFirst().getAsInt());
        assertEquals("", cell.HD4K.getText().toString());

        // Appended pages are announced where they start.
        WallpaperRecyclerAdapter fresh = new WallpaperRecyclerAdapter(null);
        java.util.List<Integer> inserted = new ArrayList<>();
        fresh.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start);
            }
        });
        fresh.AddToWallpapers(new ArrayList<>(all.subList(0, 3)));
        fresh.AddToWallpapers(new ArrayList<>(all.subList(3, 5)));
        assertEquals(java.util.List.of(0, 3), inserted);
    }

    @Test
    public void searchTabCombinesChipsSizeOrderRatingAndPages() {
        SearchFragment search = tab(home(), 1);
        View view = search.requireView();
        RecyclerView results = view.findViewById(R.id.searchRecycler);
        await(() -> results.getAdapter().getItemCount() > 0);
        ((android.widget.EditText) view.findViewById(R.id.tagEditText)).setText("sky");
        // Pressing the tag button turns the typed sky into one chip.
        view.findViewById(R.id.tagButton).performClick();
        assertEquals(1, ((ChipGroup) view.findViewById(R.id.tagChipGroup)).getChildCount());
        ((android.widget.EditText) view.findViewById(R.id.widthEditText)).setText("2560");
        ((android.widget.RadioButton) view.findViewById(R.id.sizeLessRB)).setChecked(true);
        // The old list is kept because the wait compares references and so ends only when a new
        // list object is posted.
        ArrayList<Post> before = posts(search, SearchViewModel.class);
        view.findViewById(R.id.searchButton).performClick();
        await(() -> posts(search, SearchViewModel.class) != before);
        // Width 2560 with the less option: every result must be at most 2560 wide.
        assertTrue(posts(search, SearchViewModel.class).stream().allMatch(p -> p.width <= 2560));
        ((android.widget.RadioButton) view.findViewById(R.id.sizeGreaterRB)).setChecked(true);
        ((android.widget.RadioButton) view.findViewById(R.id.orderScoreRB)).setChecked(true);
        ((android.widget.RadioButton) view.findViewById(R.id.ratingAllRB)).setChecked(true);
        ArrayList<Post> less = posts(search, SearchViewModel.class);
        view.findViewById(R.id.searchButton).performClick();
        await(() -> posts(search, SearchViewModel.class) != less);
        ArrayList<Post> found = posts(search, SearchViewModel.class);
        assertFalse(found.isEmpty());
        // Greater, score order and all ratings together: every post has sky and width at least
        // 2560, some are not rating s, and scores never rise along the list.
        assertTrue(found.stream().allMatch(p -> p.getTags().contains("sky") && p.width >= 2560));
        assertTrue(found.stream().anyMatch(p -> !p.getRating().equals("s")));
        for (int i = 1; i < found.size(); i++) assertTrue(found.get(i - 1).getScore() >= found.get(i).getScore());

        // The previous page is that page of the same search.
        ((android.widget.RadioButton) view.findViewById(R.id.ratingSafeRB)).setChecked(true);
        // Rating is switched to safe before paging, and downPage shows 2 at once; back on page 1
        // the results must keep sky and hold only s posts, so paging reuses the form as it stands.
        view.findViewById(R.id.downPage).performClick();
        assertEquals("2", text(view, R.id.pageNumber));
        await(() -> posts(search, SearchViewModel.class) != found);
        ArrayList<Post> twoPages = posts(search, SearchViewModel.class);
        view.findViewById(R.id.upPage).performClick();
        assertEquals("1", text(view, R.id.pageNumber));
        await(() -> posts(search, SearchViewModel.class) != twoPages);
        ArrayList<Post> previous = posts(search, SearchViewModel.class);
        assertFalse(previous.isEmpty());
        assertTrue(previous.stream().allMatch(p -> p.getTags().contains("sky") && p.getRating().equals("s")));
        ((android.widget.EditText) view.findViewById(R.id.tagEditText)).setText("");
        ((android.widget.EditText) view.findViewById(R.id.pageNumber)).setText("3");
        ((android.widget.RadioButton) view.findViewById(R.id.sizeLessRB)).setChecked(true);
        // With the tag cleared, page 3 typed and the less option set, the search must post an
        // empty list.
        ArrayList<Post> pageOne = posts(search, SearchViewModel.class);
        view.findViewById(R.id.searchButton).performClick();
        await(() -> posts(search, SearchViewModel.class) != pageOne);
        assertTrue(posts(search, SearchViewModel.class).isEmpty());

        // The bottom sheet made by its own factory holds a search too.
        BottomModalFragment sheet = BottomModalFragment.newInstance();
        sheet.show(main.getSupportFragmentManager(), "sheet");
        AppHost.settle(300);
        // The sheet built by newInstance must, once shown and settled, hold a SearchFragment as
        // its first child.
        assertTrue(sheet.getChildFragmentManager().getFragments().get(0) instanceof SearchFragment);
    }

    @Test
    public void favouritesTabShowsTheStoredFavouritesAndOpensThemById() {
        startApp();
        // Post 12, fetched by id, is stored as a favourite; then the home is shown on the activity
        // held in MainActivity.Activity, which also becomes main.
        CoreKernel.GetInstance().AddFavByPost(NetworkOperations.GetWallpaperByID(12));
        AppHost.showHome(main = (MainActivity) com.pritetia.konachananimewallpapers2.MainActivity.Activity);
        FavouritesFragment favourites = tab((HomeFragment) frame(), 2);
        RecyclerView grid = favourites.requireView().findViewById(R.id.favouritesRecycler);
        // Only the one stored favourite is expected, so exactly one laid-out cell.
        await(() -> grid.getChildCount() == 1);
        // A recycled cell shows no label for a favourite without one.
        Favourite uhd = new Favourite(1, 2160, 3840, "a", server.url() + "image/1/preview.png");
        FavouritesRecyclerAdapter labels = new FavouritesRecyclerAdapter(null);
        labels.SetWallpapers(java.util.List.of(uhd, new Favourite(2, 720, 1280, "b", server.url() + "image/2/preview.png")));
        FavouritesRecyclerAdapter.ViewHolder cell = labels.createViewHolder(grid, 0);
        // The first favourite's getHD4K must appear on the cell, and binding the second onto the
        // same cell must clear it.
        labels.bindViewHolder(cell, 0);
        assertEquals(uhd.getHD4K(), cell.HD4K.getText().toString());
        labels.bindViewHolder(cell, 1);
        assertEquals("", cell.HD4K.getText().toString());

        grid.getChildAt(0).performClick();
        WallpaperFragment page = detail();
        // The page reached from the favourite shows the author that GetWallpaperByID(12) returns.
        await(() -> page.getView() != null && text(page.requireView(), R.id.authorButton).equals(NetworkOperations.GetWallpaperByID(12).author));

        // A page whose post can't be had stays empty, and its buttons do nothing.
        WallpaperFragment missing = byId(99999);
        // Id 99999 is placed straight into mainFrame; after settling, tapping its author and
        // set-wallpaper buttons must open no modalBottom sheet.
        AppHost.settle(1000);
        missing.requireView().findViewById(R.id.authorButton).performClick();
        missing.requireView().findViewById(R.id.setWallpaperButton).performClick();
        AppHost.settle(300);
        assertEquals(null, missing.getChildFragmentManager().findFragmentByTag("modalBottom"));
        // A page left while its post is loading.
        server.hold("tags=id");
        WallpaperFragment left = byId(12);
        main.getSupportFragmentManager().beginTransaction().remove(left).commitNow();
        server.release();
        AppHost.settle(1000);
    }

    /**
     * Builds a WallpaperFragment whose one argument is wpID and commits it into mainFrame
     * synchronously, replacing what was there.
     */
    private WallpaperFragment byId(int id) {
        WallpaperFragment page = new WallpaperFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("wpID", id);
        page.setArguments(arguments);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame, page).commitNow();
        return page;
    }

    @Test
    public void detailPageSwipesShowsThePostAndItsButtonsWork() {
        MainFragment wallpapers = tab(home(), 0);
        RecyclerView grid = wallpapers.requireView().findViewById(R.id.wallpaperRecycler);
        await(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        // The first detail() only waits for the gallery; after the pager moves to item 1, the
        // second call finds that page.
        detail();
        ViewPager2 pager = frame().requireView().findViewById(R.id.gallery_view_pager);
        pager.setCurrentItem(1, false);
        WallpaperFragment page = detail();
        // Item 1 of the gallery is matched with index 1 of the list, as the unscrolled grid's
        // first cell is position 0.
        Post post = posts(wallpapers, MainViewModel.class).get(1);
        View view = page.requireView();
        ChipGroup chips = view.findViewById(R.id.tagsChipGroup);
        // Checks wait until there is one chip per tag and both images hold drawables.
        await(() -> chips.getChildCount() == post.getTags().split(" ").length
                && ((ImageView) view.findViewById(R.id.bgImage)).getDrawable() != null
                && ((ImageView) view.findViewById(R.id.wallpaperImg)).getDrawable() != null);
        assertEquals(post.author, text(view, R.id.authorButton));

        click(view.findViewById(R.id.tagButton));
        // The tag button hides the chips with INVISIBLE, keeping their space, and a second tap
        // shows them again.
        assertEquals(View.INVISIBLE, chips.getVisibility());
        click(view.findViewById(R.id.tagButton));
        assertEquals(View.VISIBLE, chips.getVisibility());

        ToggleButton fav = view.findViewById(R.id.favButton);
        // Each tap on the enabled toggle must change both the favourite store and the checked
        // state.
        await(fav::isEnabled);
        click(fav);
        await(() -> DBOperations.isfav(post.getId()) && fav.isChecked());
        click(fav);
        await(() -> !DBOperations.isfav(post.getId()) && !fav.isChecked());

        click(view.findViewById(R.id.downloadButton));
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(post.getFile_url(), shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        click(view.findViewById(R.id.setWallpaperButton));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).getAllNotifications().size() == 1);

        // The first tag chip opens a modalBottom sheet whose SearchFragment searches that tag;
        // padding tags with spaces matches whole words, so a tag sky would not match skyline.
        chips.getChildAt(0).performClick();
        AppHost.settle(300);
        Fragment sheet = page.getChildFragmentManager().findFragmentByTag("modalBottom");
        assertNotNull(sheet);
        SearchFragment sheetSearch = (SearchFragment) sheet.getChildFragmentManager().getFragments().get(0);
        await(() -> posts(sheetSearch, SearchViewModel.class) != null && !posts(sheetSearch, SearchViewModel.class).isEmpty());
        String tag = post.getTags().split(" ")[0];
        assertTrue(posts(sheetSearch, SearchViewModel.class).stream().allMatch(p -> (" " + p.getTags() + " ").contains(" " + tag + " ")));
        RecyclerView results = sheetSearch.requireView().findViewById(R.id.searchRecycler);
        await(() -> results.getChildCount() > 0);
        results.getChildAt(0).performClick();
        AppHost.settle(300);
        // Tapping a sheet result must leave a WallpaperGalleryFragment in mainFrame.
        assertTrue(frame() instanceof WallpaperGalleryFragment);
    }
}
