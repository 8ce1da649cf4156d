package host;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pritetia.konachananimewallpapers2.LauncherActivity;
import com.pritetia.konachananimewallpapers2.MainActivity;
import com.pritetia.konachananimewallpapers2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, run under Robolectric as Android would on a fresh install: the launcher, the
 * first-run screen and its tag load, Skip, page 1 of the main grid; then the second generation's
 * home screen committed into mainFrame (its host's part); then the launcher again, which now opens
 * the main grid directly. Run it with the README's start command; it prints each screen and saves
 * target/start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("Stand-in image API at " + AppHost.boot().url());
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        Activity swagat = AppHost.follow(AppHost.launch(launch));
        Button skip = swagat.findViewById(R.id.sw_skip);
        AppHost.await(skip::isEnabled, 30000);
        show(swagat, "start-1-first-run");
        System.out.println("  status: " + ((TextView) swagat.findViewById(R.id.pls_wait)).getText());
        skip.performClick();

        Activity main = AppHost.follow(swagat);
        RecyclerView grid = main.findViewById(R.id.rv);
        AppHost.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0, 30000);
        AppHost.settle(1500);
        show(main, "start-2-main");
        System.out.println("  page box: " + ((TextView) main.findViewById(R.id.pageINPUT)).getText());
        System.out.println("  wallpapers in the grid: " + grid.getAdapter().getItemCount());
        for (int i = 0; i < Math.min(6, grid.getChildCount()); i++) {
            TextView size = grid.getChildAt(i).findViewById(R.id.dimentions);
            TextView label = grid.getChildAt(i).findViewById(R.id.hd4k);
            System.out.println("    " + size.getText() + "  " + label.getText());
        }

        // The second generation's host: HomeFragment in MainActivity's mainFrame.
        AppHost.showHome((MainActivity) main);
        AppHost.await(() -> {
            RecyclerView tab = main.findViewById(R.id.wallpaperRecycler);
            return tab != null && tab.getAdapter().getItemCount() > 0;
        }, 30000);
        RecyclerView wallpapers = main.findViewById(R.id.wallpaperRecycler);
        AppHost.settle(1500);
        show(main, "start-3-home");
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(i == 0 ? "" : ", ").append(tabs.getTabAt(i).getText());
        System.out.println("  tabs: " + titles + "; wallpapers on the first tab: " + wallpapers.getAdapter().getItemCount());

        Activity again = AppHost.follow(AppHost.launch(launch));
        System.out.println("Launcher again opens " + again.getClass().getSimpleName());
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("Screen " + activity.getClass().getSimpleName() + " (saved " + AppHost.snapshot(activity, name) + ")");
    }
}
