package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.pritetia.konachananimewallpapers2.MainActivity;
import com.pritetia.konachananimewallpapers2.R;
import com.pritetia.konachananimewallpapers2.ui.main.HomeFragment;
import com.squareup.picasso.PicassoProvider;

import imageapi.ImageApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * The host's part that Android plays for the app under Robolectric: the stand-in image API, the
 * content provider that Picasso needs, starting the activities that the app's Intents name, and the
 * clock of the main thread. No screen of the app lives here.
 */
public final class AppHost {
    private static final String PICASSO_AUTHORITY = "com.pritetia.konachananimewallpapers2.com.squareup.picasso";

    private AppHost() {}

    /** Starts the stand-in API (pointing "konachan.url" at it) and Picasso's provider. */
    public static ImageApiServer boot() throws IOException {
        ImageApiServer server = ImageApiServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class, PICASSO_AUTHORITY);
        return server;
    }

    /** Creates, starts and resumes the activity that the Intent names, as Android would. */
    public static Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the last activity Intent that {@code from} started, or returns null if it started none. */
    public static Activity follow(Activity from) {
        Intent last = null;
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) last = next;
        }
        return last == null ? null : launch(last);
    }

    /**
     * Runs the main thread, with its clock moving as the real one does, until the condition holds or
     * the time is up. Returns whether it holds.
     */
    public static boolean await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Lets the main thread run for the given time. */
    public static void settle(long millis) {
        await(() -> false, millis);
    }

    /**
     * The second generation's host: commits HomeFragment into MainActivity's mainFrame, the place
     * its code names.
     */
    public static void showHome(MainActivity main) {
        main.getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame, HomeFragment.newInstance()).commitNow();
    }

    /** Lays the activity's window out at its size and saves a PNG of it as target/NAME.png. */
    public static File snapshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
