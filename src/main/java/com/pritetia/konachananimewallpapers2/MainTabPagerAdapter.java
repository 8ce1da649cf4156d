/*
 * Three fixed tabs, with TITLES giving both how many there are and what they are called.
 * createFragment maps each position to a fresh fragment of that tab.
 */
package com.pritetia.konachananimewallpapers2;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.pritetia.konachananimewallpapers2.ui.main.FavouritesFragment;
import com.pritetia.konachananimewallpapers2.ui.main.MainFragment;
import com.pritetia.konachananimewallpapers2.ui.main.SearchFragment;

/**
 * The home tabs: wallpapers, search and favourites, in that order.
 */
public class MainTabPagerAdapter extends FragmentStateAdapter {
    /**
     * Adding a tab takes both a title here and a new case in createFragment.
     */
    private static final String[] TITLES = {"Wallpapers", "Search", "Favourites"};

    public MainTabPagerAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0: return MainFragment.newInstance();
            case 1: return new SearchFragment();
            // Only position 2 reaches this branch, because getItemCount is 3.
            default: return FavouritesFragment.newInstance();
        }
    }

    @Override
    public int getItemCount() {
        return TITLES.length;
    }

    /**
     * Positions outside 0 to 2 throw ArrayIndexOutOfBoundsException.
     */
    public String GetTabTitle(int position) {
        return TITLES[position];
    }
}
