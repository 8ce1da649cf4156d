/*
 * Shows a bottom sheet whose only content is a SearchFragment, added through the sheet's child
 * fragment manager once the sheet's view exists. The sheet's own argument bundle, which may carry
 * a "tag" string, is handed on unchanged to that search fragment.
 */
package com.pritetia.konachananimewallpapers2.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pritetia.konachananimewallpapers2.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomModalFragment extends BottomSheetDialogFragment {
    private String tag = "";

    public BottomModalFragment(){

    }

    public static BottomModalFragment newInstance() {
        BottomModalFragment fragment = new BottomModalFragment();
        // onViewCreated reads the arguments, so a sheet made here gets an empty bundle.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_modal_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Fragment searchFragment = new SearchFragment();

        // The arguments are expected to be set before the sheet is shown, as newInstance does.
        Bundle args = getArguments();

        // The "tag" key is optional; without it the field keeps its empty-string default.
        if(args.containsKey("tag")){
            tag =  args.getString("tag");
        }

        // The same Bundle object becomes the search fragment's arguments, so it sees the same
        // "tag" value.
        searchFragment.setArguments(args);


        // Child fragment manager, so the search fragment is attached inside this sheet's layout
        // and follows the sheet's lifecycle.
        getChildFragmentManager().beginTransaction().add(R.id.rootModalView, searchFragment).commit();
    }
}
