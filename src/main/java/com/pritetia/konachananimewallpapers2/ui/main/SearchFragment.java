/*
 * Builds a wallpaper search screen whose inputs feed a fragment-scoped SearchViewModel and whose
 * results fill a two-column staggered grid. Before each search or page change, updateVM copies the
 * input fields and radio groups into the view model's public fields, while chip listeners edit its
 * tag list directly. Results arrive through LiveData observed with the view's lifecycle. Tapping a
 * wallpaper opens a gallery fragment with the whole result list and the tapped position. The
 * binding is created in onCreateView and the view model and preferences in onViewCreated, both of
 * which run before onResume reads them.
 */
package com.pritetia.konachananimewallpapers2.ui.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pritetia.konachananimewallpapers2.MainActivity;
import com.pritetia.konachananimewallpapers2.R;
import com.pritetia.konachananimewallpapers2.databinding.SearchFragmentBinding;
import com.pritetia.konachananimewallpapers2.models.GLE;
import com.pritetia.konachananimewallpapers2.models.RATING;
import com.pritetia.konachananimewallpapers2.models.RATINGKt;
import com.pritetia.konachananimewallpapers2.models.WPOrder;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;

public class SearchFragment extends Fragment {

    private SearchViewModel searchViewModel;
    public SearchFragmentBinding binding;
    /**
     * Default shared preferences, assigned in onViewCreated and read again on every resume to
     * refresh the rating.
     */
    SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.search_fragment, container, false);
        // Lets the layout's data-binding expressions observe LiveData with this fragment's
        // lifecycle.
        binding.setLifecycleOwner(this);
        return binding.getRoot();
    }

    /**
     * Copies the form into the view model. The stored rating preference is applied first, so a
     * checked rating radio button overrides it. An empty height or width field leaves the previous
     * value in place instead of resetting it to zero.
     */
    private void updateVM()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String ratingVal = pref.getString("Rating", "safe");
        RATING rating = RATINGKt.getRatingByString(ratingVal);
        searchViewModel._RATING = rating;

        if(!binding.heightEditText.getText().toString().isEmpty())
            searchViewModel.height = Integer.parseInt(binding.heightEditText.getText().toString().trim());
        if(!binding.widthEditText.getText().toString().isEmpty())
            searchViewModel.width = Integer.parseInt(binding.widthEditText.getText().toString().trim());

        // -1 means no button in the group is checked, so the view model keeps its previous size
        // mode. When a size is set, the view model later turns a null mode into greater-than.
        if(binding.sizeRadioGroup.getCheckedRadioButtonId() != -1)
        {
            if(binding.sizeLessRB.isChecked())
                searchViewModel._GLE = GLE.LESS_THAN;
            else if (binding.sizeExactRB.isChecked())
                searchViewModel._GLE = GLE.EXACT;
            else if(binding.sizeGreaterRB.isChecked())
                searchViewModel._GLE = GLE.GREATER_THAN;
        }

        if(binding.orderRadioGroup.getCheckedRadioButtonId() != -1)
        {
            if(binding.orderScoreRB.isChecked())
                searchViewModel._Order = WPOrder.SCORE;
            else if (binding.orderPhoneRB.isChecked())
                searchViewModel._Order = WPOrder.PHONE;
            else if(binding.orderWideRB.isChecked())
                searchViewModel._Order = WPOrder.WIDESCREEN;
        }

        if(binding.ratingRadioGroup.getCheckedRadioButtonId() != -1)
        {
            if(binding.ratingAllRB.isChecked())
                searchViewModel._RATING = RATING.ALL;
            else if (binding.ratingSafeRB.isChecked())
                searchViewModel._RATING = RATING.SAFE;
            else if(binding.ratingERB.isChecked())
                searchViewModel._RATING = RATING.ECCHI;
            else if(binding.ratingHRB.isChecked())
                searchViewModel._RATING = RATING.HENTAI;
            else if(binding.ratingESRB.isChecked())
                searchViewModel._RATING = RATING.ECCHI_SAFE;
            else if(binding.ratingEHRB.isChecked())
                searchViewModel._RATING = RATING.ECCHI_HENTAI;
        }

        // An empty page field falls back to page 1, so a blank field makes the next request start
        // from the first page.
        if(!binding.pageNumber.getText().toString().isEmpty())
            searchViewModel.pageNumber = Integer.parseInt(binding.pageNumber.getText().toString().trim());
        else
            searchViewModel.pageNumber = 1;

        // Writes the parsed number back so the field shows the normalized value; for example " 04"
        // is trimmed, parsed as 4 and shown as 4.
        binding.pageNumber.setText("" + searchViewModel.pageNumber);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the rating preference on each resume, so a rating stored while this fragment
        // was paused takes effect before the next updateVM.
        String ratingVal = prefs.getString("Rating", "safe");
        RATING rating = RATINGKt.getRatingByString(ratingVal);
        searchViewModel._RATING = rating;

        // The chips are rebuilt from the view model's tags, because the tag list lives in the view
        // model while the chips belong to the view. Removing them first keeps a tag from showing
        // twice after repeated resumes.
        binding.tagChipGroup.removeAllViews();
        ArrayList<String> tagsList = searchViewModel.GetDistinctTagsList();
        for(String tag : tagsList)
        {
            Chip newChip = new Chip(getContext());
            newChip.setText(tag);
            newChip.setOnCheckedChangeListener((compoundButton, b) -> {

                if(!compoundButton.isChecked())
                {
                    searchViewModel.RemoveFromTagsList(compoundButton.getText().toString());
                }
                else if (compoundButton.isChecked())
                {
                    searchViewModel.AddToTagsList(compoundButton.getText().toString());
                }
            });
            newChip.setCheckable(true);
            // The chip is checked after its listener is attached, so the change calls
            // AddToTagsList, which ignores a tag already in the list.
            newChip.setChecked(true);
            binding.tagChipGroup.addView(newChip);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to this fragment, so the same view model, with its tags, page and results, is
        // returned when the view is recreated.
        searchViewModel = new ViewModelProvider(this).get(SearchViewModel.class);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String ratingVal = prefs.getString("Rating", "safe");
        RATING rating = RATINGKt.getRatingByString(ratingVal);
        searchViewModel._RATING = rating;

        //Adds the tag passed in the arguments, if any, to the search
        Bundle bundle = getArguments();
        // A tag passed in the arguments is added and updateVM is run here, so a search started
        // later in this method already includes it.
        if(bundle != null && bundle.containsKey("tag"))
        {
            searchViewModel.AddToTagsList(bundle.getString("tag").trim());
            updateVM();
        }

        binding.setVM(searchViewModel);

        // Adds a chip for the typed text and then rebuilds the tag list from the checked chips, so
        // unchecked chips drop out and the view model matches what is shown. Empty input does
        // nothing.
        binding.tagButton.setOnClickListener(view_tagButton->{

            if(!binding.tagEditText.getText().toString().isEmpty())
            {
                Chip newChip = new Chip(getContext());
                newChip.setText(binding.tagEditText.getText().toString().trim());
                binding.tagEditText.setText("");
                newChip.setOnCheckedChangeListener((compoundButton, b) -> {

                    if(!compoundButton.isChecked())
                    {
                        searchViewModel.RemoveFromTagsList(compoundButton.getText().toString());
                    }
                    else if (compoundButton.isChecked())
                    {
                        searchViewModel.AddToTagsList(compoundButton.getText().toString());
                    }
                });
                newChip.setCheckable(true);
                newChip.setChecked(true);
                binding.tagChipGroup.addView(newChip);

                searchViewModel.ClearTagsList();
                for(int x = 0; x < binding.tagChipGroup.getChildCount(); x++)
                {
                    Chip chip = (Chip)binding.tagChipGroup.getChildAt(x);
                    if(chip.isChecked())
                        searchViewModel.AddToTagsList(chip.getText().toString().trim());
                }
            }
        });

        // IncrementPage appends the next page to the shown results rather than replacing them.
        binding.downPage.setOnClickListener(view_downPage->{
            updateVM();
            searchViewModel.IncrementPage();
            binding.pageNumber.setText("" + searchViewModel.pageNumber);
        });

        // DecrementPage moves back one page, never below 1, and replaces the results with that
        // page.
        binding.upPage.setOnClickListener(view_upPage->{
            updateVM();
            searchViewModel.DecrementPage();
            binding.pageNumber.setText("" + searchViewModel.pageNumber);
        });

        // Runs a fresh request for the current page, and its result replaces the shown list.
        binding.searchButton.setOnClickListener(view_searchButton->{
            updateVM();
            searchViewModel.Search();
        });

        RecyclerView wallpaperSearchRecyclerview = binding.searchRecycler;
        // Two vertical columns of items with varying heights.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        wallpaperSearchRecyclerview.setLayoutManager(staggeredGridLayoutManager);
        // Gives the gallery the full current result list and the tapped index, so it can page
        // through the same results.
        WallpaperRecyclerAdapter.IWallpaperClickListener wallpaperClickListener = (int position) -> {

            Fragment fragment = WallpaperGalleryFragment.newInstance();

            Bundle galleryBundle = new Bundle();
            galleryBundle.putParcelableArrayList("wpL", searchViewModel.GetMutableWallpapers().getValue());
            galleryBundle.putInt("position", position);
            fragment.setArguments(galleryBundle);

            // Inside BottomModalFragment the gallery is placed through the activity's fragment
            // manager, and otherwise through the manager that holds the parent fragment. Either
            // way it replaces mainFrame and is added to the back stack, so Back returns here.
            if(getParentFragment().getClass().equals(BottomModalFragment.class)) {

                FragmentTransaction fragmentTransaction = MainActivity.Activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.mainFrame, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setReorderingAllowed(true);
                fragmentTransaction.commit();
            }else{
                FragmentTransaction fragmentTransaction = getParentFragment().getParentFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.mainFrame, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setReorderingAllowed(true);
                fragmentTransaction.commit();
            }
        };
        wallpaperSearchRecyclerview.setAdapter(new WallpaperRecyclerAdapter(wallpaperClickListener));

        wallpaperSearchRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // More is loaded only while the repository reports no download running, so
                // repeated scroll events do not start several page requests at once.
                if(!searchViewModel.IsWallpaperDownloadExecuting()){
                    View lastChild = recyclerView.getChildAt(0);

                    // Uses the adapter position of the child at index 0 and asks the adapter
                    // whether that position is near the end of the list. If it is, the next page
                    // is appended and the page field updated.
                    if(((WallpaperRecyclerAdapter)recyclerView.getAdapter()).NearEndOfList(recyclerView.getChildAdapterPosition(lastChild))){
                        searchViewModel.IncrementPage();
                        binding.pageNumber.setText("" + searchViewModel.pageNumber);
                    }
                }
            }
        });

        Observer<ArrayList> populateRecyclerView_Observer = (ArrayList listOfWallpapers) -> {
            ((WallpaperRecyclerAdapter)wallpaperSearchRecyclerview.getAdapter()).SetWallpapers(listOfWallpapers);
        };
        // Observing with the view lifecycle stops updates once the view is destroyed. Calling
        // GetMutableWallpapers starts a search when no results are held yet, and each new list
        // replaces the adapter's contents.
        searchViewModel.GetMutableWallpapers().observe(getViewLifecycleOwner(), populateRecyclerView_Observer);
    }
}
