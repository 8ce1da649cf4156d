package com.pritetia.konachananimewallpapers2.helpers;

import com.pritetia.konachananimewallpapers2.MainActivity;
import com.pritetia.konachananimewallpapers2.Services.NetworkOperations;
import com.pritetia.konachananimewallpapers2.models.Post;

/**
 * Queues a post's file with the first generation's download, in the running MainActivity.
 */
public class DownloadHelper {
    public void DownloadImage(Post wallpaper) {
        MainActivity activity = MainActivity.Activity;
        NetworkOperations.Download(activity.getWindow().getDecorView().getRootView(), activity, wallpaper.getFile_url());
    }
}
