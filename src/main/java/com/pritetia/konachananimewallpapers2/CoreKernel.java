/*
 * Holds app-wide state behind one eagerly created instance: a cache of favourite posts and tags
 * mirrored from DBOperations, the login flag and user read from the LOGIN preferences, the content
 * rating, an interstitial click counter with its threshold, and a search page counter. Every field
 * is static, so all callers of GetInstance share the same values. Callers set it up with
 * FavDBInit, InitINTESDELAY and SetupLoggedIn once the database exists. Favourite methods that
 * take a Context only send votes through NetworkOperations when logged in, while the overloads
 * without one update the database and the cache.
 */
package com.pritetia.konachananimewallpapers2;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritetia.konachananimewallpapers2.Models.UserInfo;
import com.pritetia.konachananimewallpapers2.Models.post;
import com.pritetia.konachananimewallpapers2.Services.DBOperations;
import com.pritetia.konachananimewallpapers2.Services.NetworkOperations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CoreKernel {
    /**
     * Created during class initialisation, before the static initialisers below it run;
     * favourites, favTags and PageCount have no initialisers, so the values the constructor gives
     * them are kept.
     */
    private final static CoreKernel KernalInstance=new CoreKernel();
    private static HashMap<Integer,post> favourites;
    private static List<String> favTags;
    private static int PageCount;
    private static int INTESDELAY=8;
    private static int appclicks=0;
    private static UserInfo User;
    private static boolean LoggedIn;
    public void FavDBInit()
    {
        // Adds the database contents to the caches without clearing them first; an exception is
        // printed and leaves the caches filled only as far as they got.
        try {
            favourites.putAll(DBOperations.GetFavourites());
            favTags.addAll(DBOperations.GetFavTags());
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }
    private void InitUser(Context context){
        SharedPreferences LOGINref=context.getSharedPreferences("LOGIN",Context.MODE_PRIVATE);
        // A user is only built when SetupLoggedIn has read login as true; missing keys give id -1
        // and empty strings.
        if(LOGINref!=null&&LoggedIn)
        {
            User=new UserInfo();

            User.id=LOGINref.getInt("id",-1);
            User.ProfilePicURI=LOGINref.getString("dp","");
            User.name=LOGINref.getString("user","");
            User.PasswordHash=LOGINref.getString("password_hash","");
        }
    }
    public void LogOff(Context context){
        SharedPreferences LOGINref=context.getSharedPreferences("LOGIN",Context.MODE_PRIVATE);
        LOGINref.edit().clear().apply();
        User=null;
        LoggedIn=false;
    }
    public UserInfo GetLoggedInUser(){
        if(LoggedIn)
        return User;
        return null;
    }
    public List<String>GetSuggestedTags(String query){
        return DBOperations.GetSuggestedTags(query);
    }
    private static int SideSearchPageNum=1;
    private static String RATING="Safe";
    public String GetRating(){
        return RATING;
    }
    public void SetupLoggedIn(Context context){
        SharedPreferences LOGINREF=context.getSharedPreferences("LOGIN",Context.MODE_PRIVATE);
        if(LOGINREF!=null){
          LoggedIn=LOGINREF.getBoolean("login",false);
        }
        else{
            return;
        }
        if(LoggedIn){
           InitUser(context);
        }

    }
    public boolean IsLoggedIn(){
        return LoggedIn;
    }



    private CoreKernel(){
        favourites=new HashMap<>();
        favTags=new ArrayList<>();
        PageCount=40;
    }
    public void SetRating(String rating){
        RATING=rating;
    }
    public static CoreKernel GetInstance(){
        return KernalInstance;
    }
    public void AppClickUp(){
        appclicks++;
    }
    public void AppClickFlush(){
        appclicks=0;
    }
    public int GetAppClicks(){
        return appclicks;
    }
    public void ResetSearchNum(){
        SideSearchPageNum=1;
    }
    /**
     * Returns the counter's value from before the increment and leaves it one higher: starting
     * from 1 it returns 1 and stores 2, then returns 2 and stores 3; a value below 1 is reset to 1
     * and 0 is returned.
     */
    public int IncAndGetSearchPNum(){
        int page=SideSearchPageNum;
        if(page<1)
        {
            SideSearchPageNum=1;
            page=SideSearchPageNum;
        }
        else if(page==1){
            SideSearchPageNum++;
            page=SideSearchPageNum;
        }
        else
        {
            SideSearchPageNum++;
            page=SideSearchPageNum;
        }
        return page-1;
    }
    public HashMap<Integer,post> GetFavs(){
        try{return favourites;}catch (Exception e) {return null;}
    }
    public void AddFavByID(int id,Context context){
       // Only sends a vote when logged in; the local cache and database are left to the
       // single-argument overload.
       if(LoggedIn)NetworkOperations.VoteForWallpaperByID(id,3,context);

    }
    public void AddFavByID(int id){
        if(!favourites.containsKey(id)){
            DBOperations.AddFavByID(id);
            // Reloads the whole map from the database rather than inserting one entry, so the
            // cache matches what DBOperations stored.
            ReCacheFavs();
        }

    }
    public void AddFavByPost(post Fav,Context context){
        if(LoggedIn)NetworkOperations.VoteForWallpaperByID(Fav.id,3,context);
    }
    public void AddFavByPost(post Fav){
        if(!favourites.containsKey(Fav.id)){
            DBOperations.AddFavByPost(Fav);
            ReCacheFavs();
        }
    }
    public void RemoveFavByID(int id,Context context){
        if(LoggedIn)NetworkOperations.VoteForWallpaperByID(id,0,context);
    }
    public void RemoveFavByID(int id){
        try {
            if(favourites.containsKey(id)) {
                DBOperations.RemoveFavByID(id);
                favourites.remove(id);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    public boolean IsFav(int id){
        return favourites!=null&&favourites.containsKey(id);
    }
    public boolean IsFavTag(String tag){
        return favTags.contains(tag);
    }
    public void AddFavTag(String tag){
        if(!favTags.contains(tag)){
            DBOperations.AddFavTag(tag);
            favTags.add(tag);
        }
    }
    public void RemoveFavTag(String togo){
        if(favTags.contains(togo)){
            DBOperations.RemoveFavTag(togo);
            favTags.remove(togo);
        }
    }
    public void ReCacheFavs(){
        try {
            favourites.clear();
            favourites.putAll(DBOperations.GetFavourites());
        }
        catch (Exception ignored){

        }
    }
    public void InitINTESDELAY(Context c){
        // Reads INTESADS1 from the private PREFERENCE store, falling back to 8 when the key is
        // absent.
        INTESDELAY=c.getSharedPreferences("PREFERENCE",Context.MODE_PRIVATE).getInt("INTESADS1",8);
    }
    public int GetINTESDELAY(){
        return INTESDELAY;
    }
    public void SetINTESDELAY(int delay){
        // Values of 1 or below fall back to 8, so the stored threshold is always at least 2.
        if(delay>1)INTESDELAY=delay;
        else INTESDELAY=8;

    }

    public int GetPageCount(){
        return PageCount;
    }

}
