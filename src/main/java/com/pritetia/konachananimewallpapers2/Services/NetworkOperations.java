/*
 * Talks to the Konachan JSON API. Each fetch builds a path relative to baseURL, runs it through a
 * GetJSONfromURL task and waits on get(), so callers block until the body is read. Gson then
 * parses the text into post, tag or UserInfo objects, and a failure at any step, including an
 * empty body, ends in a null return. Listing methods read the rating and page size from CoreKernel
 * and add a rating tag unless the rating is ALL. Voting and login instead post JSON through
 * Volley; a successful login writes the user and hash to the LOGIN preferences, then fetches the
 * user id and avatar on background threads.
 */
package com.pritetia.konachananimewallpapers2.Services;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.pritetia.konachananimewallpapers2.CoreKernel;
import com.pritetia.konachananimewallpapers2.Models.UserInfo;
import com.pritetia.konachananimewallpapers2.Models.post;
import com.pritetia.konachananimewallpapers2.Models.tag;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class NetworkOperations {

    private static final NetworkOperations ourInstance = new NetworkOperations();
    /**
     * Gson is thread-safe, so one shared instance serves parses from any thread.
     */
    private static Gson gson = new Gson();
    /**
     * Paths below are appended directly, so this must keep its trailing slash. The system property
     * konachan.url points every call at another server.
     */
    private static String baseURL = System.getProperty("konachan.url", "https://konachan.com/");

    public static NetworkOperations getInstance() {
        return ourInstance;
    }

    //GetTags returns up to five tags whose names start with the search text
    public static tag[] GetTags(String search) {
        try {
            // For search "sky" the path is tag.json?name=sky*&limit=5. The text is URL-encoded.
            String data = new GetJSONfromURL().execute("tag.json?name=" + URLEncoder.encode(search, "UTF-8") + "*&limit=5").get();
            // The anonymous TypeToken subclass keeps the array type for Gson; an empty body from a
            // failed fetch parses to null, which is returned as is.
            return gson.fromJson(data, new TypeToken<tag[]>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }


    //GetWallpapers methods return wallpapers from API endpoint according to what is required
    public static List<post> GetWallpapersbyTag(String TagandOrder, int page) {
        try {
            String URI;
            // The check ignores case, so "all" also drops the rating filter. For tag "sky", rating
            // Safe and page 2 the path is post.json?tags=sky%20order:score%20rating:Safe&page=2,
            // and newlines and carriage returns are stripped from the tags first.
            if (CoreKernel.GetInstance().GetRating().equalsIgnoreCase("ALL"))
                URI = "post.json?tags=" + TagandOrder.replace("\n", "").replace("\r", "") + "%20order:score&page=" + page;
            else
                URI = "post.json?tags=" + TagandOrder.replace("\n", "").replace("\r", "") +
                        "%20order:score%20rating:" + CoreKernel.GetInstance().GetRating() + "&page=" + page;
            String data = new GetJSONfromURL().execute(URI).get();
            return gson.fromJson(data, new TypeToken<List<post>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    public static List<post> GetWallpapersbyTags(Set<String> TagandOrders, int page) {
        // A null or empty set returns null before any request is sent.
        if (TagandOrders == null || TagandOrders.size() == 0) return null;

        try {
            String joinedTags = "";
            for (String s : TagandOrders) {
                joinedTags += s + "+";
            }
            // Drops the trailing plus: {sky, cloud} joins to "sky+cloud+" and becomes "sky+cloud",
            // in the set's iteration order.
            joinedTags = joinedTags.substring(0, joinedTags.length() - 1);
            String URI;
            if (CoreKernel.GetInstance().GetRating().equalsIgnoreCase("ALL"))
                URI = "post.json?tags=" + joinedTags.replace("\n", "").replace("\r", "") + "%20order:score&page=" + page;
            else
                URI = "post.json?tags=" + joinedTags.replace("\n", "").replace("\r", "") +
                        "%20order:score%20rating:" + CoreKernel.GetInstance().GetRating() + "&page=" + page;
            String data = new GetJSONfromURL().execute(URI).get();
            return gson.fromJson(data, new TypeToken<List<post>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static post GetWallpaperByID(int id) {
        try {
            // Asks for the single post with this id; an empty result throws on get(0) and, like a
            // null parse, ends in null.
            String data = new GetJSONfromURL().execute("post.json?tags=id:" + id).get();
            List<post> posts = gson.fromJson(data, new TypeToken<List<post>>() {
            }.getType());
            return posts.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    public static List<post> GetWallpapers(int page) {
        try {
            String data;
            // The page size comes from CoreKernel, while the two-argument overload below takes it
            // from the caller. A rating other than ALL is sent as a separate tags parameter: with
            // a page count of 20, page 1 and Safe, the path is
            // post.json?limit=20&page=1&tags=rating:Safe.
            if (CoreKernel.GetInstance().GetRating().equalsIgnoreCase("ALL"))
                data = new GetJSONfromURL().execute("post.json?limit=" + CoreKernel.GetInstance().GetPageCount() + "&page=" + page).get();
            else
                data = new GetJSONfromURL().execute("post.json?limit=" + CoreKernel.GetInstance().GetPageCount() + "&page=" + page +
                        "&tags=rating:" + CoreKernel.GetInstance().GetRating()).get();
            return gson.fromJson(data, new TypeToken<List<post>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<post> GetWallpapers(int page, int pagecount) {
        try {
            String data;
            if (CoreKernel.GetInstance().GetRating().equalsIgnoreCase("ALL"))
                data = new GetJSONfromURL().execute("post.json?limit=" + pagecount + "&page=" + page).get();
            else
                data = new GetJSONfromURL().execute("post.json?limit=" + pagecount + "&page=" + page +
                        "&tags=rating:" + CoreKernel.GetInstance().GetRating()).get();
            return gson.fromJson(data, new TypeToken<List<post>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<post> getPopular(int type) {
        String URI;
        // Types 0 to 3 pick a one-day, week, month or year window, and any other value falls back
        // to one day.
        switch (type) {
            case 0: {
                URI = "post/popular_recent.json?period=1" + "d";
                break;
            }
            case 1: {
                URI = "post/popular_recent.json?period=1" + "w";
                break;
            }
            case 2: {
                URI = "post/popular_recent.json?period=1" + "m";
                break;
            }
            case 3: {
                URI = "post/popular_recent.json?period=1" + "y";
                break;
            }
            default: {
                URI = "post/popular_recent.json?period=1" + "d";
                break;
            }
        }

        try {
            String data = new GetJSONfromURL().execute(URI).get();
            List<post> unfiltered = gson.fromJson(data, new TypeToken<List<post>>() {
            }.getType());

            List<post> filtered = new ArrayList<>(unfiltered.size());

            // Only the Safe setting filters here, keeping posts rated "s"; every other setting,
            // ALL included, returns the whole list.
            if (CoreKernel.GetInstance().GetRating().equalsIgnoreCase("Safe")) {
                for (post p : unfiltered) {
                    if (p.rating.equalsIgnoreCase("s"))
                        filtered.add(p);
                }
            } else {
                filtered.addAll(unfiltered);
            }

            return filtered;
        } catch (Exception e) {
            return null;
        }
    }



    //the following functions return user data from API endpoint
    public static class GetJSONfromURL extends AsyncTask<String, Void, String> {
        /**
         * Collects the body. An AsyncTask instance runs only once, so each call builds a fresh
         * task and this builder starts empty.
         */
        StringBuilder toret = new StringBuilder("");

        @Override
        protected String doInBackground(String... params) {
            try {
                // Spaces left in the path become %20; other characters are sent as given.
                String URL = baseURL + params[0].replace(" ", "%20");
                try (BufferedReader r = new BufferedReader(new InputStreamReader(new URL(URL).openStream()))) {
                    String line;
                    // readLine drops line breaks, so a body of several lines is joined into one
                    // string; JSON parses the same either way.
                    while ((line = r.readLine()) != null)
                        toret.append(line);
                }
            } catch (Exception e) {
                // A failure is only logged, and the task returns whatever was read so far, often
                // an empty string; the callers' parsing or indexing then leads to null.
                e.printStackTrace();
            }
            return toret.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    public static UserInfo GetUserByName(String name) {
        try {
            // The name is trimmed and lowercased before the lookup. The first matching user is
            // returned, and no match gives null.
            name = name.trim().toLowerCase();
            String data = new GetJSONfromURL().execute("user.json?name=" + name).get();
            List<UserInfo> users = gson.fromJson(data, new TypeToken<List<UserInfo>>() {
            }.getType());
            return users.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }



    //the following functions get, download or merge wallpapers
    public static void GetFavWallpapersByUserName(String UserName) {
    }

    public static void GetFavWallpapersByUserName(String UserName, int page) {
    }

    public static void Download(View v, Context c, String Url) {
        // Only this folder's name is used by the request below.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Konachan");
        if (!file.exists())
            file.mkdir();

        DownloadManager downloadmanager = (DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(Url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("Wallpaper");
        request.setDescription("Downloading...");
        // The system shows progress and keeps a notification after the download completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Every download is given the file name kona.png, in a Konachan folder of the app's
        // external files.
        request.setDestinationInExternalFilesDir(c, file.getName(), "kona.png");
        // Without a DownloadManager nothing is queued, yet the snackbar below is still shown.
        if (downloadmanager != null)
            downloadmanager.enqueue(request);

        Snackbar.make(v, "Wallpaper is being downloaded to 'Downloads' in the background.", Snackbar.LENGTH_LONG).show();
    }

    public static void MergeWallpapers() {

    }



    //Get the logged in user's wallpapers with the given vote value, ordered by vote
    public static List<post> GetFavWallpapersDefault(int voteval) {
        try {
            // For vote value 3 the path is post.json?limit=100&tags=vote:3:<user>+order:vote, so
            // at most 100 posts come back. With no logged-in user this line throws and the method
            // returns null.
            String URI = "post.json?limit=100&tags=vote:" + voteval + ":" + CoreKernel.GetInstance().GetLoggedInUser().name + "+order:vote";
            String data = new GetJSONfromURL().execute(URI).get();
            List<post> posts = gson.fromJson(data, new TypeToken<List<post>>() {
            }.getType());
            // Marks each post with the vote it was fetched under; posts from other calls keep
            // votescore at -1.
            for (post p : posts) {
                p.votescore = voteval;
            }
            return posts;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }



    //Vote
    public static void VoteForWallpaperByID(int id, int value, Context c) {
        // ID needs to be the ID of the wallpaper being voted for
        // value must be between 0 and 3
        if (value < 0 || value > 3) return;//action not possible

        try {
            // Name and hash come from the user CoreKernel holds as logged in; if none is logged
            // in, this throws and the exception is only logged.
            JSONObject obj = new JSONObject();
            obj.put("login", CoreKernel.GetInstance().GetLoggedInUser().name);
            obj.put("password_hash", CoreKernel.GetInstance().GetLoggedInUser().PasswordHash);
            obj.put("id", id);
            obj.put("score", value);

            // Both listeners are empty, so the outcome is not passed back to the caller or shown
            // to the user.
            JsonObjectRequest jreq = new JsonObjectRequest(Request.Method.POST,
                    baseURL + "post/vote.json",
                    obj,
                    (JSONObject response) -> {

                    },
                    (VolleyError error) -> {
                    });

            // A new Volley queue is built for each vote.
            RequestQueue rq = Volley.newRequestQueue(c);
            rq.add(jreq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    //login
    public static void Login(String Username, String Password, Context c) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("login", Username);
            // OfflineHelper hashes the password before it is sent, and the same hash is stored on
            // success.
            obj.put("password_hash", OfflineHelper.GetSHA1ForKonachanPassword(Password));

            JsonObjectRequest jreq = new JsonObjectRequest(Request.Method.POST,
                    baseURL + "post/vote.json",
                    obj,
                    (JSONObject response) -> {
                        // Login counts as successful when the lowercased response text contains
                        // "true" anywhere; otherwise nothing is stored and no message appears.
                        if (response.toString().toLowerCase().contains("true")) {
                            SharedPreferences p = c.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
                            SharedPreferences.Editor e = p.edit();
                            // Stored lowercased, matching the lowercased name that GetUserByName
                            // looks up.
                            e.putString("user", Username.toLowerCase());
                            e.putString("password_hash", OfflineHelper.GetSHA1ForKonachanPassword(Password));
                            e.putBoolean("login", true);
                            e.apply();

                            // The user lookup blocks on its own request, so it runs on a thread
                            // of its own, and "id" and "dp" are written some time after the toast.
                            new Thread(() -> {
                                try {
                                    // A null result throws on info.id and lands in the catch, which
                                    // stores the guest avatar.
                                    UserInfo info = NetworkOperations.GetUserByName(Username);
                                    e.putInt("id", info.id);
                                    e.apply();

                                    new Thread(() -> {
                                        HttpURLConnection connection;
                                        try {
                                            // A 200 response stores the avatar URL in dp and any
                                            // other status stores the guest image; an exception
                                            // leaves dp as it was.
                                            connection = (HttpURLConnection) new URL(baseURL + "data/avatars/" + info.id + ".jpg").openConnection();
                                            SharedPreferences.Editor editor = c.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit();
                                            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                                                editor.putString("dp", baseURL + "data/avatars/" + info.id + ".jpg");
                                            else
                                                editor.putString("dp", baseURL + "images/guest.png");
                                            editor.apply();
                                            connection.disconnect();
                                        } catch (Exception er) {
                                            er.printStackTrace();
                                        }
                                    }).start();
                                } catch (Exception er) {
                                    er.printStackTrace();
                                    e.putString("dp", baseURL + "images/guest.png");
                                    e.apply();
                                }
                            }).start();

                            // apply() updates the in-memory preferences at once, so this read
                            // already sees login as true and the welcome toast shows.
                            SharedPreferences p2 = c.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);

                            if (p2 != null && p2.getBoolean("login", false))
                                Toast.makeText(c, "Welcome to Konachan " + p2.getString("user", ""), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(c, "Something went wrong...", Toast.LENGTH_SHORT).show();
                        }
                    },
                    (VolleyError error) -> {
                    });

            // Same as voting: one fresh queue per call, and network errors are ignored.
            RequestQueue rq = Volley.newRequestQueue(c);
            rq.add(jreq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
