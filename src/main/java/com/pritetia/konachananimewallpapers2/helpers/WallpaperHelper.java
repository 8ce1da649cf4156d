package com.pritetia.konachananimewallpapers2.helpers;

import com.pritetia.konachananimewallpapers2.MainActivity;
import com.pritetia.konachananimewallpapers2.Models.post;
import com.pritetia.konachananimewallpapers2.Services.OfflineHelper;
import com.pritetia.konachananimewallpapers2.models.Post;

/**
 * Sets a post as the wallpaper with the first generation's OfflineHelper, in the running
 * MainActivity.
 */
public class WallpaperHelper {
    public void SetWallpaper(Post wallpaper) {
        OfflineHelper.SetWallpaper(MainActivity.Activity, AsPost(wallpaper));
    }

    /**
     * The first generation's post with the fields its favourites and wallpaper code read.
     */
    public static post AsPost(Post wallpaper) {
        post p = new post();
        p.id = wallpaper.getId();
        p.width = wallpaper.width;
        p.height = wallpaper.height;
        p.author = wallpaper.author;
        p.preview_url = wallpaper.getPreview_url();
        p.file_url = wallpaper.getFile_url();
        p.jpeg_url = wallpaper.jpeg_url;
        return p;
    }
}
