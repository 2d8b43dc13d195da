package com.gartaro.folhinha;

import static com.gartaro.folhinha.MainScreenTest.FRONT;
import static com.gartaro.folhinha.MainScreenTest.date;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;

import com.gartaro.folhinha.PageFlipView.DrawPage;
import com.gartaro.folhinha.PageFlipView.ImageDownloaderTask;
import com.gartaro.folhinha.PageFlipView.LoadBitmapTask;
import com.gartaro.folhinha.PageFlipView.PageInfo;
import com.gartaro.folhinha.PageFlipView.PageInfo.TypePageView;
import com.gartaro.folhinha.pagecurl.BitmapData;
import com.gartaro.folhinha.pagecurl.DownloadImage;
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
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

/** PageInfo's walk over the pages, and LoadBitmapTask's cache, download, offline page and lock overlay; DownloadImage. */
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
        // from a late page of day 1 to a day of two pages, and to the cover of 1 January
        p.Current(date(2025, Calendar.MARCH, 1).getTime(), TypePageView.DIA_FRENTE);
        p.Next();
        p.Current(date(2025, Calendar.MARCH, 10).getTime(), TypePageView.DIA_VERSO);
        assertEquals("2025_03_10_V", p.getFile());
        p.Current(date(2025, Calendar.JANUARY, 1).getTime(), TypePageView.CRISTO);
        assertEquals("folhinha2025.png", p.getFile());
        // the month's prayer page, which follows the cover on 1 January
        p.Current(TypePageView.ORACAO);
        assertEquals("2025_01_00_F", p.getFile());
        // the cover shown over a day's last page: the next page is the next day's
        p.Current(date(2025, Calendar.MARCH, 10).getTime(), TypePageView.DIA_VERSO);
        p.PageCristo();
        p.readNext();
        assertEquals(10, p.getCalendar().get(Calendar.DAY_OF_MONTH));
        p.PageCristo();
        p.Next();
        assertEquals(11, p.getCalendar().get(Calendar.DAY_OF_MONTH));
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
        // the page drawn whole on a canvas larger than the page
        Field shown = Canvas.class.getDeclaredField("mBitmap");
        shown.setAccessible(true);
        Bitmap canvas = (Bitmap) shown.get(new DrawPage(app, 600, 900, l.pageInfo).getPageCanvas());
        assertEquals(Color.BLUE, canvas.getPixel(12, 800));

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

    @Test
    public void anAnswerThatIsNoImageIsNeitherCachedNorASuccess() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Util.ContextApp = app; // DownloadImage's folder, as MainActivity sets it
        String notAnImage = FOLHINHAS + "2025/frases_do_dia.txt"; // 200, but text
        // a page whose server answers with data the decoder cannot read
        LoadBitmapTask l = LoadBitmapTask.get(app);
        l.set(300, 450, 1);
        l.pageInfo = new PageInfo(date(2025, Calendar.MARCH, 10)) {
            @Override
            public String getUrl() {
                return notAnImage;
            }
        };
        assertEquals(Color.WHITE, l.getWebBitmap().getPixel(6, 225));
        assertFalse(new File(app.getFilesDir(), "Share_folhinha/2025_03_10_F.png").exists());
        assertNull(new ImageDownloaderTask(app).doInBackground("2025_03_11_F", notAnImage, "true"));
        assertFalse(new File(app.getFilesDir(), "Share_folhinha/2025_03_11_F.png").exists());
        DownloadImage cover = new DownloadImage(new BitmapData("folhinha2025", null, 0, new Date()));
        cover.setFile("folhinha2025");
        assertEquals(BitmapData.StatusDownload.Erro, cover.execute(notAnImage).get().getStatusDownload());
        assertFalse(new File(app.getFilesDir(), "Share_folhinha/folhinha2025.png").exists());
    }

    @Test
    public void aWifiOnlyDeviceWithWifiOffIsOffline() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected());
        assertFalse(LoadBitmapTask.get(app).netWorkdisponibilidade(app));
        assertFalse(new DownloadImage(null).netWorkdisponibilidade(app));
    }
}
