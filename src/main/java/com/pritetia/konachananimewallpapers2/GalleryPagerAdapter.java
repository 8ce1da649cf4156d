/*
 * Holds its own copy of the loaded posts and makes a page for each one on demand. Each page gets
 * the whole Post, so, unlike the favourites pager, it has nothing left to fetch.
 */
package com.pritetia.konachananimewallpapers2;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.pritetia.konachananimewallpapers2.models.Post;
import com.pritetia.konachananimewallpapers2.ui.main.WallpaperFragment;

import java.util.ArrayList;

/**
 * One WallpaperFragment page per loaded post, handed over whole under "wp".
 */
public class GalleryPagerAdapter extends FragmentStateAdapter {
    private final ArrayList<Post> wallpapers = new ArrayList<>();

    public GalleryPagerAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    /**
     * Clears first and then copies, so repeated calls replace the list instead of adding to it. A
     * null list gives an empty pager.
     */
    public void InitWallpapers(ArrayList<Post> posts) {
        wallpapers.clear();
        if (posts != null) wallpapers.addAll(posts);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Bundle args = new Bundle();
        // Post goes in as a Parcelable, so it must rebuild whole from a Parcel;
        // aPostComesBackWholeFromAParcel checks this.
        args.putParcelable("wp", wallpapers.get(position));
        WallpaperFragment fragment = new WallpaperFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }
}
