/*
 * Checks rules that run without an Android host: CoreKernel's search page counter and ad delay,
 * the resolution labels of the older OfflineHelper and of the newer Post and Favourite models, the
 * password hash, rating-name parsing and WallpaperRecyclerAdapter's near-end test. The counter and
 * delay tests work on the shared CoreKernel singleton, so each one resets or sets the value before
 * reading it.
 */
package com.pritetia.konachananimewallpapers2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pritetia.konachananimewallpapers2.Services.OfflineHelper;
import com.pritetia.konachananimewallpapers2.models.Post;
import com.pritetia.konachananimewallpapers2.models.RATING;
import com.pritetia.konachananimewallpapers2.models.RATINGKt;
import com.pritetia.konachananimewallpapers2.models.entities.Favourite;
import com.pritetia.konachananimewallpapers2.ui.main.WallpaperRecyclerAdapter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

/** The rules that the jobs rest on, which need no Android host. */
public class RulesTest {
    @Test
    public void searchPageCounterReturnsTheCurrentPageAndStoresTheNext() {
        CoreKernel kernel = CoreKernel.GetInstance();
        // The reset comes first because the singleton keeps the counter between tests; each call
        // returns the current page and stores the next, so a reset followed by three calls gives
        // 1, 2, 3.
        kernel.ResetSearchNum();
        assertEquals(1, kernel.IncAndGetSearchPNum());
        assertEquals(2, kernel.IncAndGetSearchPNum());
        assertEquals(3, kernel.IncAndGetSearchPNum());
        kernel.ResetSearchNum();
        assertEquals(1, kernel.IncAndGetSearchPNum());
    }

    @Test
    public void adDelayBelowTwoFallsBackToEight() {
        CoreKernel kernel = CoreKernel.GetInstance();
        // 2 is the lowest delay kept; 1 and negative values fall back to 8.
        kernel.SetINTESDELAY(2);
        assertEquals(2, kernel.GetINTESDELAY());
        kernel.SetINTESDELAY(1);
        assertEquals(8, kernel.GetINTESDELAY());
        kernel.SetINTESDELAY(-4);
        assertEquals(8, kernel.GetINTESDELAY());
    }

    @Test
    public void firstGenerationLabelsNeedBothSidesOfATier() {
        assertEquals("HD", OfflineHelper.GetHD4KStr(1920, 1080));
        assertEquals("HD+", OfflineHelper.GetHD4KStr(2560, 1440));
        assertEquals("HD+", OfflineHelper.GetHD4KStr(3840, 1600));
        assertEquals("HD+", OfflineHelper.GetHD4KStr(1920, 1200));
        assertEquals("4K", OfflineHelper.GetHD4KStr(3840, 2160));
        assertEquals("4K+", OfflineHelper.GetHD4KStr(3840, 2400));
        // The portrait 1080x1920 gets no label because its width is below every tier.
        assertEquals("", OfflineHelper.GetHD4KStr(1080, 1920));
    }

    /**
     * Builds a bare Post with only its size set, for the label checks.
     */
    private static Post post(int width, int height) {
        Post p = new Post();
        p.width = width;
        p.height = height;
        return p;
    }

    @Test
    public void secondGenerationLabelsLeaveOddSizesUnlabelled() {
        assertEquals("HD", post(1920, 1080).getHD4K());
        assertEquals("HD+", post(2560, 1440).getHD4K());
        assertEquals("4K", post(3840, 2160).getHD4K());
        assertEquals("4K+", post(5120, 2880).getHD4K());
        // The newer labels need an exact size, so 1920x1200 and 3840x2400, which the older helper
        // labels HD+ and 4K+, get null here, as does 1280x720.
        assertNull(post(1920, 1200).getHD4K());
        assertNull(post(3840, 2400).getHD4K());
        assertNull(post(1280, 720).getHD4K());
        // Favourite takes height before width, so 1440 and 2560 make the exact HD+ size while 1200
        // and 1920 make none.
        assertEquals("HD+", new Favourite(1, 1440, 2560, "a", "u").getHD4K());
        assertNull(new Favourite(1, 1200, 1920, "a", "u").getHD4K());
    }

    @Test
    public void passwordHashIsTheSha1OfTheWrappedPasswordBothWays() throws Exception {
        // The expected value is built here by wrapping the password in a fixed prefix and suffix,
        // hashing it with SHA-1 and writing it as lower-case hex; both helpers must produce it.
        byte[] digest = MessageDigest.getInstance("SHA-1")
                .digest("So-I-Heard-You-Like-Mupkids-?--s3cret--".getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b));
        assertEquals(hex.toString(), OfflineHelper.GetSHA1ForKonachanPassword("s3cret"));
        assertEquals(hex.toString(), OfflineHelper.UACHelper.GetHashFromStr("s3cret"));
    }

    @Test
    public void ratingNamesMapBackAndUnknownOnesAreSafe() {
        // Each rating's upper-cased name parses back to that rating; any other name, including
        // "none", falls back to SAFE.
        for (RATING r : new RATING[]{RATING.ALL, RATING.SAFE, RATING.ECCHI, RATING.HENTAI, RATING.ECCHI_SAFE, RATING.ECCHI_HENTAI})
            assertEquals(r, RATINGKt.getRatingByString(r.toString().toUpperCase()));
        assertEquals(RATING.SAFE, RATINGKt.getRatingByString("none"));
        assertEquals(RATING.SAFE, RATINGKt.getRatingByString("whatever"));
    }

    @Test
    public void nearEndOfListMeansWithinTheLastThirtyPercent() {
        WallpaperRecyclerAdapter adapter = new WallpaperRecyclerAdapter(null);
        // With 50 items the near-end zone is positions 36 to 49, the last 30 percent; 35 falls
        // just before it, and 50 and 80 lie past the end.
        adapter.SetWallpapers(new ArrayList<>(Collections.nCopies(50, new Post())));
        assertTrue(adapter.NearEndOfList(36));
        assertFalse(adapter.NearEndOfList(35));
        assertFalse(adapter.NearEndOfList(50));
        assertFalse(adapter.NearEndOfList(80));
    }
}
