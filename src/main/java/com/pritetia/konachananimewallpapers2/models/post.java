/*
 * Post record filled by Gson, with fields named after the API's JSON keys; favourites store only
 * id, height, width, author and preview_url.
 */
package com.pritetia.konachananimewallpapers2.Models;

public class post {
    public int id;
    public int width;
    public int height;
    public int actual_preview_width;
    public int actual_preview_height;
    public int sample_height;
    public int sample_width;
    public int jpeg_width;
    public int jpeg_height;
    public int score;
    public int preview_width;
    public int preview_height;
    public String file_url;
    public int file_size;
    public String preview_url;
    public String jpeg_url;
    public int jpeg_file_size;
    public String tags;
    public String sample_url;
    public int sample_file_size;
    public String rating;
    public String nbj;
    public String ppj;
    public String author;
    public String source;
    public String md5;
    /**
     * Stays -1 unless GetFavWallpapersDefault sets it to the vote a post was fetched under.
     */
    public int votescore = -1;

}
