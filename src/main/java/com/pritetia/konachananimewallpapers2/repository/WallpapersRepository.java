package com.pritetia.konachananimewallpapers2.repository;

import com.pritetia.konachananimewallpapers2.models.Post;
import com.pritetia.konachananimewallpapers2.models.RATING;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fetches konachan post pages with Retrofit. Every call blocks in execute(), so callers must run
 * it off the main thread, as MainViewModel does with new threads.
 */
public class WallpapersRepository {
    Retrofit retrofit;
    OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    IWallpapersService service;
    private final int PAGE_LIMIT = 50;
    /**
     * Set only while a page request is in flight. MainFragment reads it through the view model to
     * ignore scroll events during a fetch.
     */
    private boolean executing = false;

    /**
     * The constructor of Wallpapers repository
     */
    public WallpapersRepository() {
        // Create the retrofit instance
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("konachan.url", "https://konachan.com"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        // Instantiate the service
        service = retrofit.create(IWallpapersService.class);
    }

    /**
     * Function to know if the repository is executing
     * @return boolean
     */
    public boolean IsRepoExecuting(){
        return this.executing;
    }

    /**
     * Get all wallpapers from the source
     * @param page
     * @return ArrayList of posts
     */
    public ArrayList<Post> GetWallpapers(int page){
        Call<ArrayList<Post>> requestCall = service.GetWallpapers(page, PAGE_LIMIT);
        // Presized to the page limit. It stays empty when the request fails or the body is null,
        // because addAll(null) throws into the catch.
        ArrayList<Post> wallpapers = new ArrayList<>(PAGE_LIMIT);

        try{
            executing = true;
            Response<ArrayList<Post>> response = requestCall.execute();
            ArrayList<Post> posts = response.body();
            wallpapers.addAll(posts);

        }catch(Exception ex){
            String msg = ex.getMessage();
            executing = false;
        }
        executing = false;
        return wallpapers;
    }

    /**
     * Get all wallpapers after applying tags
     * @param page
     * @param tags
     * @return ArrayList of Posts
     */
    public ArrayList<Post> GetWallpapersByTags(int page, String tags){
        Call<ArrayList<Post>> requestCall = service.GetWallpapersByTags(page, PAGE_LIMIT, tags);
        ArrayList<Post> wallpapers = new ArrayList<>(PAGE_LIMIT);

        try{
            executing = true;
            Response<ArrayList<Post>> response = requestCall.execute();
            ArrayList<Post> posts = response.body();
            wallpapers.addAll(posts);

        }catch(Exception ex){
            String msg = ex.getMessage();
            executing = false;
        }
        executing = false;
        return wallpapers;
    }

    /**
     * To get a wallpaper by post's ID
     * @param id
     * @return Post
     */
    public Post GetWallpaper(int id) {
        try {
            // Searches by the tag "id:<id>" with page 1 and limit 1, so at most one post comes
            // back. For example, id 42 sends the tags "id:42".
            Call<ArrayList<Post>> requestCall = service.GetWallpapersByTags(1, 1, "id:" + id);
            Response<ArrayList<Post>> response = requestCall.execute();

            ArrayList<Post> wallpapers = response.body();
            // An empty result makes get(0) throw, so an unknown id returns null like any other
            // failure.
            return wallpapers.get(0);
        } catch (Exception ex) {
            String msg = ex.getMessage();
            return null;
        }
    }

    /**
     * To get the wallpapers based on Safe, Questionable & Explicit tags
     * @param page
     * @param rating
     * @return ArrayList of Posts
     */
    public ArrayList<Post> GetRatedWallpapers(int page, RATING rating) {
        // Shares the tag request and the executing flag with GetWallpapersByTags. The tag is
        // "rating:" followed by the enum's toString() text.
        return this.GetWallpapersByTags(page, "rating:" + rating.toString());
    }

}
