package com.gartaro.folhinha;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.gartaro.folhinha.testsupport.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

/**
 * The app's start (README: mvn -B test -Dtest=Start): the stand-in server, the launcher intent
 * into the main screen, frames until the first page is drawn; prints what the screen shows and
 * saves a picture of the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class Start {

    @Test
    public void start() throws Exception {
        MainScreen m = MainScreen.launch();
        MainActivity main = m.activity;
        System.out.println("Página: " + new SimpleDateFormat("dd/MM/yyyy").format(m.page.getCurrentCalendar().getTime())
                + " " + m.page.getCurrentPageView() + " (" + m.page.getCurrentBitmapName() + ")");
        System.out.println("Título: " + main.getSupportActionBar().getTitle());
        StringBuilder shown = new StringBuilder("Visíveis:");
        for (int id : new int[]{R.id.ivAbaDia, R.id.ivAbaOracao, R.id.ivAbaAgricola, R.id.ivAbaPesquisa,
                R.id.ivAbaCompartilhar, R.id.fab, R.id.ivGame, R.id.ivLembreteIcon, R.id.tvLembreteTotal}) {
            View v = main.findViewById(id);
            if (v.isShown()) shown.append(" [").append(v instanceof TextView ? ((TextView) v).getText()
                    : main.getResources().getResourceEntryName(id)).append(']');
        }
        System.out.println(shown);

        // a SurfaceView's content is not in the window's drawing: the page is drawn over its place
        View window = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        window.draw(canvas);
        int[] at = new int[2];
        m.page.getLocationInWindow(at);
        Bitmap page = m.page.getCurrentBitmap();
        assertNotNull(page);
        canvas.drawBitmap(page, null, new Rect(at[0], at[1], at[0] + m.page.getWidth(), at[1] + m.page.getHeight()), null);
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Imagem da janela: " + png.getAbsolutePath());
    }
}
