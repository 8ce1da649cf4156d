/*
 * Static helpers behind wallpaper actions: sharing an image or text, opening or copying a URL,
 * reading a bundled tag list, setting the device wallpaper, hashing a password and labelling
 * resolutions. Image sharing runs from a Picasso load into GetLocalBitmapUri. That method writes
 * the bitmap as a PNG under the app's external pictures folder and returns a FileProvider content
 * URI for the share chooser. SetWallpaper downloads on its own thread, sets the wallpaper from the
 * stream, then posts a notification. The only shared state is the static share target, and many
 * failures end quietly by returning null or doing nothing.
 */
package com.pritetia.konachananimewallpapers2.Services;

import android.app.Notification;
import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.pritetia.konachananimewallpapers2.Models.post;
import com.pritetia.konachananimewallpapers2.R;
import com.google.common.hash.Hashing;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Every member is static, so the class is used without instances; UACHelper is a nested static
 * holder for a second hashing route.
 */
public class OfflineHelper {

    /**
     * Saves the bitmap and returns a content URI for it, or null if writing the file or the
     * provider lookup throws. With isForWP 0, each call gets a new timestamped file, so earlier
     * shares are kept. Any other value writes the single file wpimg.png, which is replaced on
     * every call.
     */
    public static Uri GetLocalBitmapUri(Bitmap bmp, Context context, int isForWP) {
        Uri bmpUri = null;
        try {
            File file;
            if(isForWP == 0) file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            else file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "wpimg" + ".png");

            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 90 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // Other apps are handed a content URI of the app's FileProvider, not a file URI.
            bmpUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        catch (Exception e) {
        }
        return bmpUri;
    }

    /**
     * Picasso holds its targets weakly, so the share's target is kept here until it is replaced.
     */
    private static Target shareTarget;

    /**
     * Loads the URL with Picasso and, once the bitmap arrives, saves it as a new share file and
     * opens a chooser titled with article_title. If the load fails, nothing is shown.
     */
    public static void ShareImage(String url, final Context context, final String article_title) {
        Picasso.get().load(url).into(shareTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                Uri imageUri = OfflineHelper.GetLocalBitmapUri(bitmap, context, 0);
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                // The read grant lets the receiving app open the FileProvider URI without a
                // storage permission of its own.
                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(share, "Wallpaper by " + article_title));
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
    }


    /**
     * Any exception, such as no installed app handling the URL's scheme, is ignored, so the call
     * then does nothing.
     */
    public static void OpenInBrowser(Context context, String url) {
        try {
            Intent browse_intent = new Intent(Intent.ACTION_VIEW);
            browse_intent.setData(Uri.parse(url));
            context.startActivity(browse_intent);
        } catch (Exception ignore) {}
    }

    /**
     * Unlike most helpers here, this one lets exceptions from startActivity reach the caller. The
     * subject is headline with a fixed suffix, and the body is textToshare.
     */
    public static void ShareTextUrl(Context context, String textToshare, String headline) {
        Intent share_intent = new Intent(Intent.ACTION_SEND);
        share_intent.setType("text/plain");
        share_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        share_intent.putExtra(Intent.EXTRA_SUBJECT,headline + " | OpIndia");
        share_intent.putExtra(Intent.EXTRA_TEXT, textToshare);
        context.startActivity(Intent.createChooser(share_intent, "Article from OpIndia"));
    }

    public static void CopyTextUrl(Context context, String textToshare) {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The same string serves as both the clip's label and its text.
            ClipData clipData = ClipData.newPlainText(textToshare,textToshare);
            clipboardManager.setPrimaryClip(clipData);
        } catch (Exception ignored) {}
    }

    // Convert InputStream to String
    private static String StreamToString(InputStream in) {
        // Null input yields an empty string. Text is decoded as UTF-8 in chunks of up to 1024
        // chars, and a read error stops the loop and returns what was read so far. The stream is
        // left open for the caller to close.
        if (in == null) {
            return "";
        }
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (Exception ignored) {
        }
        return writer.toString();
    }

    /**
     * Returns the whole ktags.txt asset as text, or null when the asset can't be opened; an empty
     * asset gives an empty string.
     */
    public static String GetTagsTXT(Context context) {
        AssetManager assetManager = context.getAssets();
        try {
            InputStream istr = assetManager.open("ktags.txt", AssetManager.ACCESS_BUFFER);
            String tags = StreamToString(istr);
            istr.close();
            return tags;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns at once while the work runs on a new thread. The wallpaper comes from file_url,
     * while on Android O and later the notification picture is fetched separately from jpeg_url.
     */
    public static void SetWallpaper(final Context context, final post wallpaper) {
        final WallpaperManager myWallpaperManager = WallpaperManager.getInstance(context);
        // The outer catch only sees errors from creating or starting the thread; failures inside
        // the thread are handled there.
        try {
            // Downloading runs off the main thread because Android rejects network calls there. A
            // failed download ends the thread before any notification.
            new Thread(() -> {
                try (InputStream ins = new URL(wallpaper.file_url).openStream()) {
                    myWallpaperManager.setStream(ins);
                } catch (IOException ignore) {
                    return;
                }


                // From Android O a notification needs a channel id, here the string passed to the
                // builder. Older versions get a compat notification without the big picture, and
                // its title and text are swapped relative to the newer branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    try {
                        URL url = new URL(wallpaper.jpeg_url);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream in = connection.getInputStream();
                        Bitmap wp_ic = BitmapFactory.decodeStream(in);
                        connection.disconnect();

                        Notification notification = new Notification.Builder(context,"69")
                                .setContentTitle("~ " + wallpaper.author)
                                .setContentText(context.getString(R.string.wpc))
                                .setSmallIcon(R.drawable.wallpaper)
                                .setLargeIcon( BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                                .setStyle(new Notification.BigPictureStyle().bigPicture(wp_ic))
                                .build();
                        // Both branches post with id 1, so each new wallpaper notification
                        // replaces the previous one.
                        NotificationManagerCompat.from(context).notify(1, notification);
                    } catch(Exception ignore) {
                    }
                } else {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "69")
                            .setSmallIcon(R.drawable.wallpaper)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                            .setContentTitle(context.getString(R.string.wpc))
                            .setContentText("~ " + wallpaper.author)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setAutoCancel(true);
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                    notificationManager.notify(1, builder.build());
                }
            }).start();
        } catch (Exception ignore) {}
    }

    /**
     * Guava's HashCode string is lowercase hex, 40 characters for SHA-1.
     */
    private static String StringToSHA1(String msg) {
        return Hashing.sha1().hashString(msg, StandardCharsets.UTF_8).toString();
    }

    /**
     * Wraps the password in a fixed prefix and suffix before hashing, so the result is the
     * lowercase SHA-1 hex of that wrapped string.
     */
    public static String GetSHA1ForKonachanPassword(String password) {
        String hashed_password = "So-I-Heard-You-Like-Mupkids-?--" + password + "--";
        return StringToSHA1(hashed_password).replace("-","").toLowerCase();
    }

    // Check Wallpaper is UHD quality or not
    public static String GetHD4KStr(int w, int h) {
        // A label needs both bounds. For example, 1920x1080 gives HD, 2560x1440 HD+, 3840x2160 4K
        // and 5120x2880 4K+, while 3840x1080 gives only HD+ because its height is below 2160.
        // Anything under 1920x1080, such as 1280x720, gives an empty string.
        String hd4k;
        if(h >= 1080 && w >= 1920) {
            if (h >= 2160 && w >=  3840) {
                if(h == 2160 && w == 3840) {
                    hd4k = "4K";
                } else {
                    hd4k = "4K+";
                }
            } else if(h == 1080 && w == 1920)
                hd4k = "HD";
            else
                hd4k = "HD+";
        } else {
            hd4k = "";
        }
        return hd4k;
    }

    public static class UACHelper {
        /**
         * Builds the same wrapped string as the password method above. Commons Codec's sha1Hex
         * also yields lowercase hex, so both return the same value for the same input, or null
         * here if hashing throws.
         */
        public static String GetHashFromStr(String pwd) {
            try {
                String hashed_password = "So-I-Heard-You-Like-Mupkids-?--" + pwd + "--";
                return DigestUtils.sha1Hex(hashed_password).toLowerCase();
            } catch(Exception ignored) {
                return null;
            }
        }
    }

}
