/*
 * Every instance wraps the favourites table of DBOperations and reads it again after each change.
 * It turns the stored first-generation posts into Favourite entities and posts them to one static
 * LiveData. Writes go through CoreKernel, so both generations of screens see the same list.
 */
package com.pritetia.konachananimewallpapers2.repository;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pritetia.konachananimewallpapers2.CoreKernel;
import com.pritetia.konachananimewallpapers2.Models.post;
import com.pritetia.konachananimewallpapers2.Services.DBOperations;
import com.pritetia.konachananimewallpapers2.helpers.WallpaperHelper;
import com.pritetia.konachananimewallpapers2.models.Post;
import com.pritetia.konachananimewallpapers2.models.entities.Favourite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Favourites kept in the FAV table of DBOperations, through CoreKernel, so that both generations of
 * screens share one list. Every instance publishes to the same LiveData.
 */
public class FavouriteRepository {
    /**
     * Static, so an add made through one instance reaches observers that got their LiveData from
     * another.
     */
    private static final MutableLiveData<List<Favourite>> favourites = new MutableLiveData<>();

    /**
     * Creates or opens the database before any DBOperations call below.
     */
    public FavouriteRepository(Context context) {
        DBOperations.mkdb(context);
    }

    /**
     * Publishes before returning, so each call refreshes the list. postValue delivers later on the
     * main thread, so getValue right after this can still show the old list.
     */
    public LiveData<List<Favourite>> GetAllFavourites() {
        Publish();
        return favourites;
    }

    /**
     * A null id counts as not a favourite, without a database read.
     */
    public boolean IsFavourite(Integer id) {
        return id != null && DBOperations.isfav(id);
    }

    public void AddToFavourites(Post wallpaper) {
        CoreKernel.GetInstance().AddFavByPost(WallpaperHelper.AsPost(wallpaper));
        Publish();
    }

    /**
     * Removes by the entity's id only, then republishes.
     */
    public void RemoveFromFavourites(Favourite favourite) {
        CoreKernel.GetInstance().RemoveFavByID(favourite.getID());
        Publish();
    }

    /**
     * Rebuilds the whole list from the table on every change, never a partial update.
     */
    private static void Publish() {
        List<Favourite> list = new ArrayList<>();
        HashMap<Integer, post> stored = DBOperations.GetFavourites();
        // An empty table reads as null, not as an empty map, so this check yields an empty list
        // instead of a crash.
        if (stored != null) {
            // Order follows the HashMap, not the order in which favourites were added.
            for (post p : stored.values())
                list.add(new Favourite(p.id, p.height, p.width, p.author, p.preview_url));
        }
        favourites.postValue(list);
    }
}
