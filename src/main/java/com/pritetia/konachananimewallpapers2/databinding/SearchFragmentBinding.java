/*
 * Looks up every view of the search layout once, from the root it is given, and keeps each in a
 * public final field for the search screen to read and wire. setVM only stores the view model and
 * links it to nothing.
 */
package com.pritetia.konachananimewallpapers2.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.pritetia.konachananimewallpapers2.R;
import com.pritetia.konachananimewallpapers2.ui.main.SearchViewModel;

/**
 * The binding of search_fragment, as the data-binding compiler generates it: one field per view with
 * an id, and the layout's VM variable.
 */
public class SearchFragmentBinding extends ViewDataBinding {
    /**
     * Free text inputs: a tag to add, a width and height for the size filter, and the page number.
     */
    public final EditText tagEditText, widthEditText, heightEditText, pageNumber;
    /**
     * upPage and downPage step the page, tagButton adds the typed tag, and searchButton runs the
     * query.
     */
    public final Button tagButton, upPage, downPage, searchButton;
    public final ChipGroup tagChipGroup;
    /**
     * Each group holds the radio buttons declared below it: three size choices, three orders and
     * six ratings.
     */
    public final RadioGroup sizeRadioGroup, orderRadioGroup, ratingRadioGroup;
    public final RadioButton sizeLessRB, sizeExactRB, sizeGreaterRB;
    public final RadioButton orderScoreRB, orderPhoneRB, orderWideRB;
    public final RadioButton ratingAllRB, ratingSafeRB, ratingERB, ratingHRB, ratingESRB, ratingEHRB;
    public final RecyclerView searchRecycler;
    private SearchViewModel mVM;

    /**
     * The fields are final, so this is the only place they are set. If the inflated root lacks one
     * of these ids, findViewById returns null and that field stays null.
     */
    public SearchFragmentBinding(View root) {
        super(root);
        tagEditText = root.findViewById(R.id.tagEditText);
        widthEditText = root.findViewById(R.id.widthEditText);
        heightEditText = root.findViewById(R.id.heightEditText);
        pageNumber = root.findViewById(R.id.pageNumber);
        tagButton = root.findViewById(R.id.tagButton);
        upPage = root.findViewById(R.id.upPage);
        downPage = root.findViewById(R.id.downPage);
        searchButton = root.findViewById(R.id.searchButton);
        tagChipGroup = root.findViewById(R.id.tagChipGroup);
        sizeRadioGroup = root.findViewById(R.id.sizeRadioGroup);
        orderRadioGroup = root.findViewById(R.id.orderRadioGroup);
        ratingRadioGroup = root.findViewById(R.id.ratingRadioGroup);
        sizeLessRB = root.findViewById(R.id.sizeLessRB);
        sizeExactRB = root.findViewById(R.id.sizeExactRB);
        sizeGreaterRB = root.findViewById(R.id.sizeGreaterRB);
        orderScoreRB = root.findViewById(R.id.orderScoreRB);
        orderPhoneRB = root.findViewById(R.id.orderPhoneRB);
        orderWideRB = root.findViewById(R.id.orderWideRB);
        ratingAllRB = root.findViewById(R.id.ratingAllRB);
        ratingSafeRB = root.findViewById(R.id.ratingSafeRB);
        ratingERB = root.findViewById(R.id.ratingERB);
        ratingHRB = root.findViewById(R.id.ratingHRB);
        ratingESRB = root.findViewById(R.id.ratingESRB);
        ratingEHRB = root.findViewById(R.id.ratingEHRB);
        searchRecycler = root.findViewById(R.id.searchRecycler);
    }

    /**
     * mVM is stored only; the shown code never reads it.
     */
    public void setVM(SearchViewModel VM) {
        mVM = VM;
    }
}
