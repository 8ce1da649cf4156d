package com.pritetia.konachananimewallpapers2.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pritetia.konachananimewallpapers2.R;
import com.pritetia.konachananimewallpapers2.ui.main.MainViewModel;

/**
 * The binding of main_fragment, as the data-binding compiler generates it: one field per view with
 * an id, and the layout's VM variable.
 */
public class MainFragmentBinding extends ViewDataBinding {
    public final RecyclerView wallpaperRecycler;
    private MainViewModel mVM;

    public MainFragmentBinding(View root) {
        super(root);
        wallpaperRecycler = root.findViewById(R.id.wallpaperRecycler);
    }

    public void setVM(MainViewModel VM) {
        mVM = VM;
    }
}
