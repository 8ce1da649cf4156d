/*
 * Builds the home screen: a ViewPager2 fed by MainTabPagerAdapter and linked to a TabLayout, a
 * banner ad that loads with auto-refresh on, and a settings button. configureTabs reads views
 * through getView(), so it can only run once onCreateView has returned the layout, which is why it
 * is called from onViewCreated. The settings button swaps SettingsFragment into mainFrame with a
 * back-stack entry, so Back returns here.
 */
package com.pritetia.konachananimewallpapers2.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.pritetia.konachananimewallpapers2.MainTabPagerAdapter;
import com.pritetia.konachananimewallpapers2.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.mopub.mobileads.MoPubView;

/**
 * Home Fragment hosts the tab layout with its pager, the banner and the settings button
 */
public class HomeFragment extends Fragment {

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup tab layout
        this.configureTabs();

        // Banner ad
        MoPubView moPubView = getView().findViewById(R.id.banner_container);
        // The banner needs its ad unit set before loadAd is called.
        moPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
        // Auto-refresh lets the banner keep loading new ads on its own after the first request.
        moPubView.setAutorefreshEnabled(true);
        moPubView.loadAd();

        // Settings event
        Button settingsButton = view.findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(v -> {
            // The manager holding this fragment owns mainFrame, so SettingsFragment replaces the
            // home screen rather than a nested view.
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            transaction.replace(R.id.mainFrame, new SettingsFragment());
            transaction.addToBackStack(null);
            transaction.setReorderingAllowed(true);

            transaction.commit();

        });
    }

    void configureTabs() {
        View view = getView();

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        ViewPager2 viewPager = view.findViewById(R.id.view_pager);

        // Create a pager adapter
        MainTabPagerAdapter pagerAdapter = new MainTabPagerAdapter(HomeFragment.this);
        viewPager.setAdapter(pagerAdapter);

        // The strategy callback moves the pager to each tab's position but sets no title; titles
        // are applied in the loop below.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        }).attach();

        // Runs after attach so that getTabCount matches the number of pages; each tab i gets its
        // title from GetTabTitle(i).
        for(int i = 0; i < tabLayout.getTabCount(); i++){
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setText(pagerAdapter.GetTabTitle(i));
        }
    }
}
