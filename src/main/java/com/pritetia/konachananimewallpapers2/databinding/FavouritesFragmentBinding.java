package com.pritetia.konachananimewallpapers2.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pritetia.konachananimewallpapers2.R;
import com.pritetia.konachananimewallpapers2.ui.main.FavouritesViewModel;

/**
 * The binding of favourites_fragment, as the data-binding compiler generates it: one field per view
 * with an id, and the layout's VM variable.
 */
public class FavouritesFragmentBinding extends ViewDataBinding {
    public final RecyclerView favouritesRecycler;
    private FavouritesViewModel mVM;

    public FavouritesFragmentBinding(View root) {
        super(root);
        favouritesRecycler = root.findViewById(R.id.favouritesRecycler);
    }

    public void setVM(FavouritesViewModel VM) {
        mVM = VM;
    }
}
