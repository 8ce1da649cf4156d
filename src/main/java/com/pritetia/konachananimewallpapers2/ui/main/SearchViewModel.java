/*
 * Holds search criteria and results for the wallpaper search screen and fetches pages from
 * WallpapersRepository on background threads. The criteria are public fields written by the
 * fragment, plus a private tag list edited through add, remove and clear methods. getTags joins
 * all of them into one query string separated by %20. Search and DecrementPage replace the result
 * LiveData, while IncrementPage appends to it and removes duplicates. Search and DecrementPage
 * read the criteria and page number inside their worker threads, and IncrementPage reads the
 * criteria there, so values changed right after a call can still reach that request.
 */
package com.pritetia.konachananimewallpapers2.ui.main;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pritetia.konachananimewallpapers2.models.GLE;
import com.pritetia.konachananimewallpapers2.models.Post;
import com.pritetia.konachananimewallpapers2.models.RATING;
import com.pritetia.konachananimewallpapers2.models.WPOrder;
import com.pritetia.konachananimewallpapers2.repository.WallpapersRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class SearchViewModel extends ViewModel {

    /**
     * The page requested by Search and DecrementPage; it starts at 1.
     */
    public int pageNumber = 1;
    public int height = 0; //If == 0 then nothing was entered
    public int width = 0; //If == 0 then nothing was entered
    private final ArrayList<String> tagsList;
    /**
     * Size comparison mode. Null means none was chosen, and getTags changes it to GREATER_THAN
     * once a height or width is set.
     */
    public GLE _GLE = null;
    public RATING _RATING = RATING.SAFE;
    /**
     * Null means no order term is added to the query.
     */
    public WPOrder _Order = null;

    /**
     * Current results, null until the first request completes.
     */
    private final MutableLiveData<ArrayList<Post>> mutableWallpapersList;

    private final WallpapersRepository wallpapersRepository;

    public SearchViewModel()
    {
        mutableWallpapersList = new MutableLiveData<>();
        wallpapersRepository = new WallpapersRepository();
        tagsList = new ArrayList<>();
    }

    public boolean IsWallpaperDownloadExecuting(){
        return wallpapersRepository.IsRepoExecuting();
    }

    /**
     * Returns a new list, so changes to the stored tags during the caller's loop do not affect
     * that loop.
     */
    public ArrayList<String> GetDistinctTagsList()
    {
        return tagsList.stream().distinct().collect(Collectors.toCollection(() -> new ArrayList<String>()));
    }

    /**
     * Tags are stored trimmed and only once, so adding " cat" after "cat" changes nothing.
     */
    public void AddToTagsList(String string)
    {
        if(!tagsList.contains(string.trim()))
            tagsList.add(string.trim());
    }

    public void ClearTagsList(){tagsList.clear();}

    /**
     * Removes by trimmed value through equals, dropping the first match.
     */
    public void RemoveFromTagsList(String string){ if(tagsList.contains(string.trim())) tagsList.remove(string.trim());}

    /**
     * Builds the query from user tags, then width, height, order and rating terms, each separated
     * by %20. For example, tags a and b with width 1920, no height and no chosen mode give
     * a%20b%20width:1920.., then %20rating: and the rating's text. It also sets _GLE as a side
     * effect.
     */
    private String getTags()
    {
        String tagString = "";

        List<String> distinctTagsList = tagsList.stream().distinct().collect(Collectors.toList());
        Iterator<String> tagListsIterator = distinctTagsList.iterator();
        while(tagListsIterator.hasNext())
        {
            String tag = tagListsIterator.next();
            tagString += tag + "%20";
        }
        // Drops the trailing separator left by the loop, so a single tag x gives x rather than
        // x%20.
        if(tagString.endsWith("%20"))
            tagString = tagString.substring(0, tagString.lastIndexOf("%20"));

        if(_GLE == null && (height != 0 || width != 0))
            _GLE = GLE.GREATER_THAN;

        //Width
        if(width > 0)
        {
            if(!tagString.isEmpty())
                tagString += "%20";

            // A positive width always reaches this check with _GLE set, because the step above
            // replaces a null mode with GREATER_THAN.
            if(_GLE == GLE.GREATER_THAN)
                tagString += "width:" + width + "..";
            else if(_GLE == GLE.LESS_THAN)
                tagString += "width:.." + width;
            else if(_GLE == GLE.EXACT)
                tagString += "width:" + width;
        }

        //Height
        if(height > 0)
        {
            // For a positive height, the final else in each branch covers EXACT, because a null
            // mode was already replaced above.
            if(tagString.isEmpty() == true)
            {
                if(_GLE == GLE.GREATER_THAN)
                    tagString += "height:" + height + "..";
                else if(_GLE == GLE.LESS_THAN)
                    tagString += "height:.." + height;
                else
                    tagString += "height:" + height;
            }
            else
            {
                if(_GLE == GLE.GREATER_THAN)
                    tagString += "%20height:" + height + "..";
                else if(_GLE == GLE.LESS_THAN)
                    tagString += "%20height:.." + height;
                else
                    tagString += "%20height:" + height;
            }
        }

        //Order
        if(_Order != null)
        {
            if(tagString.isEmpty() == true)
            {
                if(_Order == WPOrder.SCORE)
                    tagString += "order:score";
                else if(_Order == WPOrder.PHONE)
                    tagString += "order:nonwide";
                else if(_Order == WPOrder.WIDESCREEN)
                    tagString += "order:wide";
            }
            else
            {
                if(_Order == WPOrder.SCORE)
                    tagString += "%20order:score";
                else if(_Order == WPOrder.PHONE)
                    tagString += "%20order:nonwide";
                else if(_Order == WPOrder.WIDESCREEN)
                    tagString += "%20order:wide";
            }
        }

        //Rating
        if(_RATING != RATING.NONE)
        {
            if(tagString.isEmpty() == true)
                tagString += "rating:" + _RATING.toString();
            else
                tagString += "%20rating:" + _RATING.toString();
        }

        return tagString;
    }

    /**
     * The request runs off the main thread, so its result is delivered with postValue and replaces
     * the list instead of appending to it.
     */
    public void Search(){
        try {

            Thread wallpaperSearchThread = new Thread(()->{

                ArrayList<Post> listOfWallpapers = wallpapersRepository.GetWallpapersByTags(pageNumber, getTags());
                mutableWallpapersList.postValue(listOfWallpapers);
            });
            wallpaperSearchThread.start();

        }catch (Exception ex){
            ex.getMessage();
        }
    }

    /**
     * Appends the next page to the current list and removes duplicates with distinct(), which
     * relies on Post.equals. No list yet counts as an empty one.
     */
    public void IncrementPage() {
        try{

            // Incremented before the thread starts, and the worker requests the page of this call.
            pageNumber += 1;
            int page = pageNumber;
            Thread pageIncThread = new Thread(()->{
                ArrayList<Post> listOfWallpapers = wallpapersRepository.GetWallpapersByTags(page, getTags());
                // The page is added on the main thread to the list as it is then, so pages that
                // arrive together are all kept.
                new Handler(Looper.getMainLooper()).post(() -> {
                    ArrayList<Post> currentWallpapersList = mutableWallpapersList.getValue();

                    List<Post> updatedWallpapersList = new ArrayList<>(currentWallpapersList == null ? new ArrayList<>() : currentWallpapersList);
                    updatedWallpapersList.addAll(listOfWallpapers);

                    updatedWallpapersList = updatedWallpapersList.stream().distinct().collect(Collectors.toList());
                    currentWallpapersList = new ArrayList<>(updatedWallpapersList);

                    mutableWallpapersList.setValue(currentWallpapersList);
                });
            });
            pageIncThread.start();

        }catch (Exception ex){}
    }

    public void DecrementPage() {
        try{
            // Never below 1: page 1 stays 1, and page 3 becomes 2. This path replaces the list
            // instead of appending.
            pageNumber = Math.max(1, pageNumber - 1);
            Thread getWallpapersThread = new Thread(()->{

                ArrayList<Post> listOfWallpapers = wallpapersRepository.GetWallpapersByTags(pageNumber, getTags());
                mutableWallpapersList.postValue(listOfWallpapers);
            });
            getWallpapersThread.start();
        }catch (Exception ex){
            pageNumber = 1;
        }
    }

    /**
     * Starts a search when there are no results, so the first read or observation triggers the
     * initial load. An empty result list also triggers another search on every call.
     */
    public MutableLiveData<ArrayList<Post>> GetMutableWallpapers() {

        if(mutableWallpapersList.getValue() == null || mutableWallpapersList.getValue().size() == 0){
            try {
                Search();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return mutableWallpapersList;
    }
}
