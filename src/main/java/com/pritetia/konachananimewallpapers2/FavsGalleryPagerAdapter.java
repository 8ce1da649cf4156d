/*
 * Keeps its own list of favourite ids and builds a WallpaperFragment for a position only when the
 * pager asks for it. InitFavourites replaces the whole list and then notifies the pager, so pages
 * exist only after it has been called.
 */
package com.pritetia.konachananimewallpapers2;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.pritetia.konachananimewallpapers2.ui.main.WallpaperFragment;

import java.util.ArrayList;

/**
 * One WallpaperFragment page per favourite id, handed over under "wpID" for the page to fetch.
 */
public class FavsGalleryPagerAdapter extends FragmentStateAdapter {
    private final ArrayList<Integer> favouriteIDs = new ArrayList<>();

    public FavsGalleryPagerAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    /**
     * Copies the caller's ids instead of keeping that list, so later changes to it are not seen. A
     * null list empties the pager, and notifyDataSetChanged makes the pager read the count and
     * pages again.
     */
    public void InitFavourites(ArrayList<Integer> ids) {
        favouriteIDs.clear();
        if (ids != null) favouriteIDs.addAll(ids);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Bundle args = new Bundle();
        // The pager passes only positions below getItemCount, and those index straight into
        // favouriteIDs.
        args.putInt("wpID", favouriteIDs.get(position));
        WallpaperFragment fragment = new WallpaperFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return favouriteIDs.size();
    }
}
