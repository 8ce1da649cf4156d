package com.pritetia.konachananimewallpapers2.ui.main;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pritetia.konachananimewallpapers2.models.Post;
import com.pritetia.konachananimewallpapers2.models.RATING;
import com.pritetia.konachananimewallpapers2.repository.WallpapersRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Holds the page counter and the loaded posts. Each fetch runs on a new thread and publishes with
 * postValue, because repository calls block.
 */
public class MainViewModel extends ViewModel {
    /**
     * Pages start at 1. SetPage and DecrementPage clamp to 1.
     */
    private final MutableLiveData<Integer> mutablePage = new MutableLiveData<>(1);
    private final MutableLiveData<ArrayList<Post>> mutableWallpapersList = new MutableLiveData<>();
    private final WallpapersRepository wallpapersRepository;
    public RATING rating = RATING.SAFE;

    public MainViewModel(){
        this.wallpapersRepository = new WallpapersRepository();
    }

    /**
     * Gets page number in live data format
     * @return page number
     */
    public MutableLiveData<Integer> GetMutablePage(){
        return this.mutablePage;
    }

    /**
     * Checks if the downloader is running
     * @return boolean
     */
    public boolean IsWallpaperDownloadExecuting(){
        return this.wallpapersRepository.IsRepoExecuting();
    }

    /**
     * Pushes the page number forward
     */
    public void IncrementPage(){
        try {
            // setValue must run on the main thread, as it does from the scroll callback. The
            // thread fetches the page of this call.
            this.mutablePage.setValue(this.mutablePage.getValue() + 1);
            int page = this.mutablePage.getValue();

            // Fetching data based on rating
            new Thread(() -> {
                ArrayList<Post> allFetchedPosts;

                if(rating == RATING.ALL) {
                    allFetchedPosts = wallpapersRepository.GetWallpapers(page);
                }else{
                    allFetchedPosts = wallpapersRepository.GetRatedWallpapers(page, rating);
                }

                // Added on the main thread to the list as it is then, so pages that arrive
                // together are all kept.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Assumes a first page is already loaded. The list is copied before appending, so
                    // the current LiveData value is never changed in place.
                    ArrayList<Post> wallpapers = this.mutableWallpapersList.getValue();

                    List<Post> wallpaperList = new ArrayList<Post>(wallpapers);
                    wallpaperList.addAll(allFetchedPosts);

                    // distinct() keeps the first occurrence by Post's equals, in order, so posts that
                    // appear on two adjacent pages are shown once.
                    List<Post> wpList = wallpaperList
                            .stream()
                            .distinct()
                            .collect(Collectors.toList());
                    this.mutableWallpapersList.setValue(new ArrayList<>(wpList));
                });
            }).start();

        }catch(Exception ex){
            // Only failures on the calling thread, such as a null page, reach this reset. Errors
            // inside the fetch thread do not.
            this.mutablePage.setValue(1);
        }
    }

    /**
     * Reverses the page number
     */
    public void DecrementPage(){
        try {
            this.mutablePage.setValue(Math.max(1, this.mutablePage.getValue() - 1));

            // Fetching data based on rating
            new Thread(() -> {
                ArrayList<Post> allFetchedPosts;

                if(rating == RATING.ALL) {
                    allFetchedPosts = wallpapersRepository.GetWallpapers(this.mutablePage.getValue());
                }else{
                    allFetchedPosts = wallpapersRepository.GetRatedWallpapers(this.mutablePage.getValue(), rating);
                }

                // Replaces the list with just this page instead of appending to it.
                this.mutableWallpapersList.postValue(allFetchedPosts);
            }).start();
        }catch(Exception ex){
            this.mutablePage.setValue(1);
        }
    }

    /**
     * Manually feed a particular page number
     * @param page
     */
    public void SetPage(int page){
        // Clamped, e.g. SetPage(0) or SetPage(-3) loads page 1.
        this.mutablePage.setValue(Math.max(1, page));

        // Fetching data based on rating
        new Thread(() -> {
            ArrayList<Post> allFetchedPosts;

            if(rating == RATING.ALL) {
                allFetchedPosts = wallpapersRepository.GetWallpapers(this.mutablePage.getValue());
            }else{
                allFetchedPosts = wallpapersRepository.GetRatedWallpapers(this.mutablePage.getValue(), rating);
            }

            this.mutableWallpapersList.postValue(allFetchedPosts);
        }).start();
    }

    /**
     * Receiving mutable wallpapers list to observe & take further action
     * when data changes
     * @return mutable wallpapers list
     */
    public MutableLiveData<ArrayList<Post>> GetMutableWallpapers(){
        // Fetches only when nothing is loaded or the last result was empty, which includes a
        // failed request. The returned LiveData fills asynchronously.
        if ((this.mutableWallpapersList.getValue() == null || this.mutableWallpapersList.getValue().size() == 0)) {
            try {
                // Fetching data based on rating
                new Thread(() -> {
                    ArrayList<Post> wallpapers;

                    if(rating == RATING.ALL) {
                        wallpapers = wallpapersRepository.GetWallpapers(this.mutablePage.getValue());
                        mutableWallpapersList.postValue(wallpapers);
                    }else{
                        wallpapers = wallpapersRepository.GetRatedWallpapers(this.mutablePage.getValue(), rating);
                        mutableWallpapersList.postValue(wallpapers);
                    }
                }).start();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return this.mutableWallpapersList;
    }
}
