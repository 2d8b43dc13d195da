package com.gartaro.folhinha;

import static com.gartaro.folhinha.MainScreenTest.FRONT;
import static com.gartaro.folhinha.MainScreenTest.date;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.gartaro.folhinha.PageFlipView.LoadBitmapTask;
import com.gartaro.folhinha.PageFlipView.PageInfo;
import com.gartaro.folhinha.PageFlipView.PageInfo.TypePageView;
import com.gartaro.folhinha.testsupport.LocalHosts;
import com.gartaro.folhinha.testsupport.MainScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/** PageInfo's walk over the pages, and LoadBitmapTask's cache, download, offline page and lock overlay. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageRulesTest {
    static final String FOLHINHAS = "https://secure.calendar-app.example/site/editoravozes/web/view/app/Folhinhas/";

    @Before
    public void fresh() {
        LocalHosts.start();
        MainScreen.newProcess();
    }

    /** The file names of the pages met walking n steps forward or back. */
    static String[] walk(PageInfo p, int n, boolean forward) {
        String[] met = new String[n];
        for (int i = 0; i < n; i++) {
            if (forward) p.Next(); else p.Prior();
            met[i] = p.getFile();
        }
        return met;
    }

    @Test
    public void pageWalk() {
        // 1 January: cover, prayer and farming pages of the month, then the day
        PageInfo p = new PageInfo(date(2025, Calendar.JANUARY, 2));
        assertEquals("2025_01_02_F", p.getFile());
        assertArrayEquals(new String[]{"2025_01_01_V", "2025_01_01_F", "2025_01_00_V", "2025_01_00_F", "folhinha2025.png",
                "2024_12_31_V", "2024_12_31_F"}, walk(p, 7, false));
        assertArrayEquals(new String[]{"2024_12_31_V", "folhinha2025.png", "2025_01_00_F"}, walk(p, 3, true));
        assertEquals(FOLHINHAS + "2025/01/00_F.gif", p.getUrl());
        // the neighbours are read without moving
        assertArrayEquals(new String[]{"2025_01_00_V", FOLHINHAS + "2025/01/00_V.gif"}, p.readNext());
        assertArrayEquals(new String[]{"folhinha2025.png", FOLHINHAS + "2025/folhinha2025.png"}, p.readPrior());
        assertEquals("2025_01_00_F", p.getFile());

        // day 1 of another month: no cover
        p.Current(date(2025, Calendar.MARCH, 2).getTime());
        assertArrayEquals(new String[]{"2025_03_01_V", "2025_03_01_F", "2025_03_00_V", "2025_03_00_F", "2025_02_28_V"},
                walk(p, 5, false));

        // today starts on the cover, which is the only page before today's front page
        Calendar today = Calendar.getInstance();
        p = new PageInfo(Calendar.getInstance());
        assertEquals(TypePageView.CRISTO, p.getCurrentPageView());
        assertTrue(p.getLiberado());
        p.Prior();
        assertEquals(TypePageView.DIA_VERSO, p.getCurrentPageView());
        assertFalse(p.getLiberado());
        p.Next();
        assertEquals(TypePageView.CRISTO, p.getCurrentPageView());
        assertEquals(today.get(Calendar.DAY_OF_YEAR), p.getCalendar().get(Calendar.DAY_OF_YEAR));

        // the tabs' jumps: the front page passes the month's pages of day 1
        p.Current(date(2025, Calendar.JANUARY, 1).getTime(), TypePageView.DIA_FRENTE);
        assertEquals("2025_01_01_F", p.getFile());
        p.Current(date(2025, Calendar.JANUARY, 1).getTime(), TypePageView.AGRICOLA);
        assertEquals("2025_01_00_V", p.getFile());
        p.Current(date(2025, Calendar.MARCH, 1).getTime(), TypePageView.ORACAO);
        assertEquals("2025_03_00_F", p.getFile());
        p.Current(today.getTime(), TypePageView.DIA_FRENTE);
        assertEquals(TypePageView.DIA_FRENTE, p.getCurrentPageView());
        assertTrue(p.getLiberado());
    }

    @Test
    public void pageIsDownloadedCachedOrDrawnOffline() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LoadBitmapTask l = LoadBitmapTask.get(app);
        l.set(300, 450, 1);
        l.pageInfo.Current(date(2025, Calendar.MARCH, 10).getTime(), TypePageView.DIA_FRENTE);
        File cached = new File(app.getFilesDir(), "Share_folhinha/2025_03_10_F.png");
        assertFalse(cached.exists());
        Bitmap page = l.getWebBitmap();
        assertTrue(cached.exists());
        assertEquals(300, page.getWidth());
        assertEquals(FRONT, page.getPixel(6, 225));
        // a page that is not today's, of a year not subscribed, carries the lock overlay
        assertNotEquals(FRONT, page.getPixel(120, 261));

        // the cached file is read, not downloaded again
        try (FileOutputStream out = new FileOutputStream(cached)) {
            Bitmap blue = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
            blue.eraseColor(Color.BLUE);
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(Color.BLUE, l.getWebBitmap().getPixel(6, 225));

        // the server has no such year: the offline page, nothing cached
        l.pageInfo.Current(date(2040, Calendar.MARCH, 10).getTime(), TypePageView.DIA_FRENTE);
        page = l.getWebBitmap();
        assertEquals(Color.WHITE, page.getPixel(6, 225));
        assertFalse(new File(app.getFilesDir(), "Share_folhinha/2040_03_10_F.png").exists());

        // no overlay on today's front page, nor on a subscribed year's pages
        l.pageInfo.Current(new java.util.Date(), TypePageView.DIA_FRENTE);
        assertEquals(FRONT, l.getWebBitmap().getPixel(120, 261));
        Util.setAssinar(true); // test code only
        l.pageInfo.Current(date(2025, Calendar.MARCH, 11).getTime(), TypePageView.DIA_FRENTE);
        assertEquals(FRONT, l.getWebBitmap().getPixel(120, 261));
    }
}
