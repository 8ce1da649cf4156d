package com.pritetia.konachananimewallpapers2.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.pritetia.konachananimewallpapers2.FavsGalleryPagerAdapter;
import com.pritetia.konachananimewallpapers2.GalleryPagerAdapter;
import com.pritetia.konachananimewallpapers2.R;
import com.pritetia.konachananimewallpapers2.models.Post;

import java.util.ArrayList;

/**
 * Swipeable pager over either a list of Posts ("wpL") or a list of favourite ids ("FL"). Any
 * arguments without "wpL" are read as the favourites case.
 */
public class WallpaperGalleryFragment extends Fragment {

    ArrayList<Post> wallpaperList;
    ArrayList<Integer> favIDList;

    public static WallpaperGalleryFragment newInstance() {
        return new WallpaperGalleryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wallpaper_gallery_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();

        if(bundle.containsKey("wpL")){

            //We have multiple wallpaper. So we navigate using Pager.
            wallpaperList = bundle.getParcelableArrayList("wpL");

            //Getting place position.
            int position = bundle.getInt("position");

            //Getting viewPager
            ViewPager2 pager = view.findViewById(R.id.gallery_view_pager);

            //Creating pager adapter.
            GalleryPagerAdapter adapter = new GalleryPagerAdapter(this);

            //Adding list in the adapter.
            adapter.InitWallpapers(wallpaperList);

            //Adding the adapter to Pager.
            pager.setAdapter(adapter);

            //Sliding to last place position.
            pager.setCurrentItem(position, false);
        }else {

            //We have multiple favourites. So we navigate using Pager.
            favIDList = bundle.getIntegerArrayList("FL");

            //Getting place position.
            int position = bundle.getInt("position");

            //Getting viewPager
            ViewPager2 pager = view.findViewById(R.id.gallery_view_pager);

            //Creating pager adapter.
            FavsGalleryPagerAdapter adapter = new FavsGalleryPagerAdapter(this);

            //Adding list in the adapter.
            adapter.InitFavourites(favIDList);

            //Adding the adapter to Pager.
            pager.setAdapter(adapter);

            //Sliding to last place position.
            pager.setCurrentItem(position, false);
        }
    }
}
