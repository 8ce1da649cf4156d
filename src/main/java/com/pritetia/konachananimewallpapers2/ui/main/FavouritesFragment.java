/*
 * Lists the stored favourites in a two-column staggered grid and opens the wallpaper gallery when
 * one is tapped. FavouritesViewModel supplies the favourites as LiveData; each emission refreshes
 * the adapter and rebuilds favouriteIDs in the same order. Because the adapter list and
 * favouriteIDs always come from the same emission, a tapped grid position indexes straight into
 * the ID list that is passed to the gallery.
 */
package com.pritetia.konachananimewallpapers2.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pritetia.konachananimewallpapers2.R;
import com.pritetia.konachananimewallpapers2.databinding.FavouritesFragmentBinding;
import com.pritetia.konachananimewallpapers2.models.entities.Favourite;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class FavouritesFragment extends Fragment {

    private FavouritesViewModel ViewModel;
    public FavouritesFragmentBinding binding;
    /**
     * Mirrors the adapter's list as IDs only, kept in the same order; the field stays the same
     * list instance and is cleared and refilled on each update.
     */
    private final ArrayList<Integer> favouriteIDs = new ArrayList<>();

    public static FavouritesFragment newInstance() {
        return new FavouritesFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.favourites_fragment, container, false);
        binding.setLifecycleOwner(this);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ViewModelProvider scoped to this fragment, so the same view model is returned when the
        // view is recreated.
        this.ViewModel = new ViewModelProvider(this).get(FavouritesViewModel.class);
        binding.setVM(this.ViewModel);

        // Get the recycler view
        RecyclerView recycler = binding.favouritesRecycler;
        // Two columns stacked vertically; items of different heights fill each column without
        // fixed rows.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);

        recycler.setLayoutManager(layoutManager);

        // Set on click listeners for wallpapers
        FavouritesRecyclerAdapter.IWallpaperClickListener wallpaperClickListener = position -> {
            Fragment wallpaperGalleryFragment = WallpaperGalleryFragment.newInstance();
            Bundle args = new Bundle();
            // The gallery gets the whole ID list under "FL" and the tapped index under "position";
            // for example, tapping the third tile sends position 2, which points to
            // favouriteIDs.get(2).
            args.putIntegerArrayList("FL", this.favouriteIDs);
            args.putInt("position", position);

            // Set the data to load
            wallpaperGalleryFragment.setArguments(args);

            // Uses the manager that holds this fragment's parent, so the gallery replaces the
            // whole mainFrame content rather than only this page; this fragment must therefore be
            // nested inside another fragment.
            FragmentTransaction transaction = getParentFragment().getParentFragmentManager().beginTransaction();
            transaction.replace(R.id.mainFrame, wallpaperGalleryFragment);
            // With a back-stack entry, Back removes the gallery and restores the previous
            // mainFrame content.
            transaction.addToBackStack(null);
            transaction.setReorderingAllowed(true);

            transaction.commit();
        };

        // Set the Adapter
        FavouritesRecyclerAdapter adapter = new FavouritesRecyclerAdapter(wallpaperClickListener);
        recycler.setAdapter(adapter);

        // Create the observer which updates the UI.
        final Observer<List<Favourite>> wallpapersObserver = (wallpapers) -> {
            FavouritesRecyclerAdapter wallpaperRecyclerAdapter = (FavouritesRecyclerAdapter)recycler.getAdapter();
            wallpaperRecyclerAdapter.SetWallpapers(wallpapers);
            // Clear before adding, so IDs from an earlier emission never linger and the order
            // matches the adapter.
            this.favouriteIDs.clear();
            this.favouriteIDs.addAll(wallpapers.stream().map(Favourite::getID).collect(Collectors.toCollection(ArrayList::new)));
        };

        // Tied to the view's lifecycle, so the observer is removed when the view is destroyed and
        // a recreated view does not add a second one.
        this.ViewModel.GetFavourites().observe(getViewLifecycleOwner(), wallpapersObserver);
    }

}
