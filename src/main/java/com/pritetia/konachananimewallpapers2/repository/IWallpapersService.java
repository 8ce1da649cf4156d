package com.pritetia.konachananimewallpapers2.repository;

import com.pritetia.konachananimewallpapers2.models.Post;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The post.json calls of WallpapersRepository. Tags arrive already joined with %20, so they are
 * sent as they are.
 */
public interface IWallpapersService {
    @GET("post.json")
    Call<ArrayList<Post>> GetWallpapers(@Query("page") int page, @Query("limit") int limit);

    @GET("post.json")
    Call<ArrayList<Post>> GetWallpapersByTags(@Query("page") int page, @Query("limit") int limit,
                                             @Query(value = "tags", encoded = true) String tags);
}
