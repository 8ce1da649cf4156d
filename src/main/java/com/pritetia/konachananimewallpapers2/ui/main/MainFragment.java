/*
 * Shows the remote wallpaper feed in a two-column staggered grid backed by MainViewModel. The
 * rating filter comes from the "Rating" shared preference, defaulting to "safe", and is written
 * into the view model in onViewCreated and again in onResume, so a change made on the settings
 * screen applies to pages fetched after returning. The view model's wallpaper LiveData drives the
 * adapter; scrolling near the end calls IncrementPage to fetch and append the next page, and a tap
 * opens WallpaperGalleryFragment with the posts loaded so far and the tapped index.
 */
package com.pritetia.konachananimewallpapers2.ui.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pritetia.konachananimewallpapers2.R;
import com.pritetia.konachananimewallpapers2.databinding.MainFragmentBinding;
import com.pritetia.konachananimewallpapers2.models.Post;
import com.pritetia.konachananimewallpapers2.models.RATINGKt;

import java.util.ArrayList;

public class MainFragment extends Fragment {
    private MainViewModel mViewModel;
    public MainFragmentBinding binding;
    private SharedPreferences prefs;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.main_fragment, container, false);
        binding.setLifecycleOwner(this);
        return binding.getRoot();
    }

    /**
     * Runs after onViewCreated when the fragment is first shown, so mViewModel and prefs are
     * already set; it runs again on return from another screen, picking up a changed rating.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Update rating value
        mViewModel.rating = RATINGKt.getRatingByString(prefs.getString("Rating", "safe"));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to this fragment, so the loaded list and the page number survive view recreation.
        mViewModel = new ViewModelProvider(this).get(MainViewModel.class);

        // Get preferences
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // "safe" is used when the preference has never been saved.
        mViewModel.rating = RATINGKt.getRatingByString(prefs.getString(
                "Rating",
                "safe"
        ));

        binding.setVM(mViewModel);

        // Get the recycler view
        RecyclerView recycler = binding.wallpaperRecycler;
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recycler.setLayoutManager(layoutManager);

        // Set on click listeners for wallpapers
        WallpaperRecyclerAdapter.IWallpaperClickListener wallpaperClickListener = position -> {
            Fragment wallpaperGalleryFragment = WallpaperGalleryFragment.newInstance();
            Bundle args = new Bundle();
            // Passes the posts loaded so far as parcelables under "wpL", so the gallery can page
            // through the same list starting at the tapped index.
            args.putParcelableArrayList("wpL", mViewModel.GetMutableWallpapers().getValue());
            args.putInt("position", position);

            // Set the data to load
            wallpaperGalleryFragment.setArguments(args);

            // Uses the parent fragment's manager so the gallery replaces the whole mainFrame
            // content; Back returns to the grid.
            FragmentTransaction transaction = getParentFragment().getParentFragmentManager().beginTransaction();
            transaction.replace(R.id.mainFrame, wallpaperGalleryFragment);
            transaction.addToBackStack(null);
            transaction.setReorderingAllowed(true);

            transaction.commit();
        };

        // Set the Adapter
        WallpaperRecyclerAdapter adapter = new WallpaperRecyclerAdapter(wallpaperClickListener);
        recycler.setAdapter(adapter);

        // Load the next page when scrolling near the end of the list
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Skipped while the repository reports a request in progress, so a burst of scroll
                // events does not each start another page fetch.
                if (!mViewModel.IsWallpaperDownloadExecuting()) {
                    // Get recycler adapter
                    WallpaperRecyclerAdapter wpAdapter = (WallpaperRecyclerAdapter) recyclerView.getAdapter();

                    // Get the top visible item
                    View topVisibleItem = recyclerView.getChildAt(0);

                    if (wpAdapter.NearEndOfList(recyclerView.getChildAdapterPosition(topVisibleItem))) {
                        // Bumps the page and starts fetching it; the posts are appended to the
                        // list when they arrive. For example, on page 1 the next toast reads "Page
                        // 2".
                        mViewModel.IncrementPage();
                        Toast.makeText(
                                MainFragment.this.getContext().getApplicationContext(),
                                "Page " + String.valueOf(mViewModel.GetMutablePage().getValue()),
                                Toast.LENGTH_LONG
                        ).show();
                    }
                }
            }
        });

        // Observe wallpaper changes
        final Observer<ArrayList<Post>> wallpapersObserver = (wallpapers) -> {
            // Hands the full accumulated list to the adapter each time the LiveData changes.
            WallpaperRecyclerAdapter wallpaperRecyclerAdapter = (WallpaperRecyclerAdapter) recycler.getAdapter();
            wallpaperRecyclerAdapter.SetWallpapers(wallpapers);
        };

        // Calling GetMutableWallpapers also starts the first fetch of the current page when no
        // posts are loaded yet; the view lifecycle owner stops updates once the view is destroyed.
        mViewModel.GetMutableWallpapers().observe(getViewLifecycleOwner(),
                wallpapersObserver
        );
    }

}
