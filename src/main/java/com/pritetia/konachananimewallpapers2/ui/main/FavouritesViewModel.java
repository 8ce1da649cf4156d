/*
 * Exposes the stored favourites to FavouritesFragment as LiveData read from a FavouriteRepository.
 * As an AndroidViewModel it receives the Application, which is used to build that repository once,
 * in the constructor.
 */
package com.pritetia.konachananimewallpapers2.ui.main;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.pritetia.konachananimewallpapers2.models.entities.Favourite;
import com.pritetia.konachananimewallpapers2.repository.FavouriteRepository;

import java.util.List;

public class FavouritesViewModel extends AndroidViewModel {

    private final FavouriteRepository favouriteRepository;

    public FavouritesViewModel(Application application){
        super(application);
        this.favouriteRepository = new FavouriteRepository(application);
    }

    /**
     * Get all the favourites
     * @return LiveData list of Favourites
     */
    public LiveData<List<Favourite>> GetFavourites() {
        // Each call is delegated to the repository, so observers receive its updates for as long
        // as they observe.
        return this.favouriteRepository.GetAllFavourites();
    }
}
