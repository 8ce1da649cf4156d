/*
 * Keeps favourite posts, favourite tags and a TAGS lookup table in a private SQLite file,
 * konafavs.db. A single static SQLiteDatabase handle is shared by every method, so mkdb or
 * GetInstance(Context) must open it before any read or write runs. Reads walk a cursor into a map
 * or list and close it. Writes lean on each table's UNIQUE column with INSERT OR IGNORE, so a
 * repeated add leaves one row. AddFavByID fetches the post over the network before storing it.
 */
package com.pritetia.konachananimewallpapers2.Services;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pritetia.konachananimewallpapers2.Models.post;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBOperations {

    /**
     * Static, so every caller shares this handle; it stays null until a context opens it.
     */
    private static SQLiteDatabase mydb;
    private static final DBOperations DBInstance = new DBOperations();

    /**
     * A null context reuses the handle opened earlier, while a non-null one reopens the file; the
     * result is null only when no handle has been opened yet.
     */
    public static DBOperations GetInstance(Context c) {
        if (c != null)
            mydb = c.openOrCreateDatabase("konafavs.db", Context.MODE_PRIVATE, null);

        if (mydb != null)
            return DBInstance;
        else
            return null;
    }

    public static DBOperations GetInstance() {
        if (mydb != null)
            return DBInstance;
        else
            return null;
    }

    /**
     * Must run before the first query on a fresh install, since every read assumes the three
     * tables exist; IF NOT EXISTS leaves existing tables and rows untouched on repeat calls.
     */
    public static void mkdb(Context c) {
        mydb = c.openOrCreateDatabase("konafavs.db", Context.MODE_PRIVATE, null);
        mydb.execSQL("CREATE TABLE IF NOT EXISTS FAV " +
                "(ID INTEGER(10)," +
                "HEIGHT INTEGER, WIDTH INTEGER,AUTHOR VARCHAR(50)," +
                "PURL VARCHAR(200), UNIQUE(ID));");
        mydb.execSQL("CREATE TABLE IF NOT EXISTS FAVTAGS " +
                "(TAG VARCHAR(50), UNIQUE(TAG))");
        mydb.execSQL("CREATE TABLE IF NOT EXISTS TAGS " +
                "(ID INTEGER(10), TAG VARCHAR(50), COUNT INTEGER(10), TYPE INTEGER(3), UNIQUE(TAG))");
    }

    public static boolean isfav(int ID) {
        try {
            Cursor cu = mydb.rawQuery("SELECT * from FAV where ID = " + ID, null);
            boolean ret = false;

            try {
                // With no matching row the cursor stays before the first row, so getInt throws and
                // the catch turns that into false.
                cu.moveToFirst();
                do {
                    if (ID == cu.getInt(cu.getColumnIndex("ID"))) {
                        ret = true;
                        break;
                    }
                } while (cu.moveToNext());
            } catch (Exception e) {
                ret = false;
            }

            cu.close();
            return ret;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isTagFav(String Tag) {
        try {
            // SQLite's = compares case-sensitively by default, so the equalsIgnoreCase check below
            // only sees rows already equal to Tag; no row ends in the catch and false.
            Cursor cu = mydb.rawQuery("SELECT * from FAVTAGS where TAG = ?", new String[]{Tag});
            boolean ret = false;

            try {
                cu.moveToFirst();
                do {
                    if (Tag.equalsIgnoreCase(cu.getString(cu.getColumnIndex("TAG")))) {
                        ret = true;
                        break;
                    }
                } while (cu.moveToNext());
            } catch (Exception e) {
                ret = false;
            }

            cu.close();
            return ret;
        } catch (Exception e) {
            return false;
        }
    }

    public static HashMap<Integer, post> GetFavourites() {
        Cursor cr = mydb.rawQuery("SELECT * from FAV", null);
        HashMap<Integer, post> toret = new HashMap<>();

        // An empty FAV table makes the first getInt throw, so callers get null rather than an
        // empty map and must handle both; UNIQUE(ID) keeps the keys distinct.
        try {
            cr.moveToFirst();
            do {
                post p = new post();
                p.id = cr.getInt(cr.getColumnIndex("ID"));
                p.author = cr.getString(cr.getColumnIndex("AUTHOR"));
                p.height = cr.getInt(cr.getColumnIndex("HEIGHT"));
                p.width = cr.getInt(cr.getColumnIndex("WIDTH"));
                p.preview_url = cr.getString(cr.getColumnIndex("PURL"));
                toret.put(p.id, p);
            } while (cr.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
            cr.close();
            return null;
        }
        cr.close();
        return toret;
    }

    public static List<String> GetFavTags() {
        Cursor cr = mydb.rawQuery("SELECT * from FAVTAGS", null);
        List<String> toret = new ArrayList<>();

        // As in GetFavourites, a table with no rows yields null, not an empty list.
        try {
            cr.moveToFirst();
            do {
                toret.add(cr.getString(cr.getColumnIndex("TAG")));
            } while (cr.moveToNext());

        } catch (Exception e) {
            cr.close();
            return null;
        }
        cr.close();
        return toret;
    }

    public static HashMap<String, Integer> GetTags() {
        Cursor cr = mydb.rawQuery("SELECT * from TAGS", null);
        HashMap<String, Integer> toret = new HashMap<>();

        try {
            cr.moveToFirst();
            do {
                // Maps each tag name to its ID; UNIQUE(TAG) means no key is overwritten.
                toret.put(cr.getString(cr.getColumnIndex("TAG")), cr.getInt(cr.getColumnIndex("ID")));
            } while (cr.moveToNext());

        } catch (Exception e) {
            cr.close();
            return null;
        }
        cr.close();
        return toret;
    }

    public static List<String> GetSuggestedTags(String SearchTag) {
        // The trimmed text becomes a prefix pattern: "sky " gives "sky%", matching sky and
        // skyline, and SQLite's LIKE ignores ASCII case. Only tags with a positive count are
        // listed, at most ten, and no match returns null.
        Cursor cr = mydb.rawQuery("select * from TAGS where tag like ? and count > 0 limit 10", new String[]{SearchTag.trim() + "%"});
        List<String> toret = new ArrayList<>();

        try {
            cr.moveToFirst();
            do {
                toret.add(cr.getString(cr.getColumnIndex("TAG")));
            } while (cr.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
            cr.close();
            return null;
        }
        cr.close();
        return toret;
    }

    public static void AddFavByID(int ID) {
        // Blocks until the network lookup finishes; if it fails or finds no post, nothing is
        // stored.
        post p = NetworkOperations.GetWallpaperByID(ID);

        if (p != null) {
            // INSERT OR IGNORE with UNIQUE(ID) keeps the row already stored when an ID is added
            // again.
            mydb.execSQL("INSERT OR IGNORE INTO FAV (ID,HEIGHT,WIDTH,AUTHOR,PURL) VALUES (?,?,?,?,?);", new Object[]{ID, p.height, p.width, p.author, p.preview_url});
        }
    }

    public static void AddFavByPost(post p) {
        if (p != null) {
            mydb.execSQL("INSERT OR IGNORE INTO FAV (ID,HEIGHT,WIDTH,AUTHOR,PURL) VALUES (?,?,?,?,?);", new Object[]{p.id, p.height, p.width, p.author, p.preview_url});
        }
    }

    public static void RemoveFavByID(int ID) {
        mydb.execSQL("DELETE FROM FAV WHERE ID = " + ID);
    }

    public static void AddFavTag(String Tag) {

        // A tag already present is ignored, because TAG is UNIQUE.
        mydb.execSQL("INSERT OR IGNORE INTO FAVTAGS (TAG) VALUES (?);", new Object[]{Tag});

    }

    public static void RemoveFavTag(String Tag) {
        mydb.execSQL("DELETE FROM FAVTAGS WHERE TAG = ?", new Object[]{Tag});
    }


    /**
     * Returns the shared static handle, which is null if nothing has opened it.
     */
    public SQLiteDatabase getDB() {
        return mydb;
    }
}
