/*
 * Tests three areas: the year's phrase list, the word-search grid, and the scroll drawing. Before
 * each test, LocalHosts is started and MainScreen is reset. download runs DownloadJsonAsyncTask
 * and waits for its delegate, and the list is given to GlobalData, which answers questions by
 * month and day. The word-search test builds a grid from one phrase, reads its rows and columns
 * with lines() to find each placed word, then drags between cells with MainScreenTest.select and
 * counts onFinished calls. The other tests check a cell's and a word view's defaults when the
 * layout gives no text, and sample pixels of a PergaminhoView drawn to a native bitmap.
 */
package com.gartaro.folhinha;

import static com.gartaro.folhinha.MainScreenTest.find;
import static com.gartaro.folhinha.MainScreenTest.select;
import static com.gartaro.folhinha.testsupport.MainScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.gartaro.folhinha.PageFlipView.DownloadJsonAsyncTask;
import com.gartaro.folhinha.PageFlipView.DownloadJsonAsyncTask.FraseMes;
import com.gartaro.folhinha.testsupport.LocalHosts;
import com.gartaro.folhinha.testsupport.MainScreen;
import com.gartaro.folhinha.widgets.GlobalData;
import com.gartaro.folhinha.wordfind.PergaminhoView;
import com.gartaro.folhinha.wordfind.WordFindComponent;
import com.gartaro.folhinha.wordfind.WordFindController;
import com.gartaro.folhinha.wordfind.WordFindController.WordItemDetail;
import com.gartaro.folhinha.wordfind.WordFindGlobal;
import com.gartaro.folhinha.wordfind.WordFindView;
import com.gartaro.folhinha.wordfind.WordFindViewController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The year's phrase list (download, stored copy, GlobalData), the word search's placement and checking, and the scroll's drawing. */
@RunWith(RobolectricTestRunner.class)
public class WordGameRulesTest {

    @Before
    public void fresh() {
        LocalHosts.start();
        MainScreen.newProcess();
    }

    static List<FraseMes> download(String url) {
        // A separate done flag is needed because the delegate may hand over null, as the 2040
        // request does, so the list slot alone cannot show that the task has finished.
        Object[] got = {null, false};
        DownloadJsonAsyncTask task = new DownloadJsonAsyncTask(RuntimeEnvironment.getApplication());
        task.setDelegate(list -> {
            got[0] = list;
            got[1] = true;
        });
        task.execute(url);
        // Polls until the delegate has run.
        await("phrase list", () -> (Boolean) got[1]);
        @SuppressWarnings("unchecked") List<FraseMes> list = (List<FraseMes>) got[0];
        return list;
    }

    @Test
    public void phraseListIsDownloadedStoredAndLookedUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String folhinhas = Util.getDomainFolhinha() + "/editoravozes/web/view/app/Folhinhas/";
        // The stored copy is named by the current year, from Util.getAno().
        File stored = new File(app.getFilesDir(), "Share_folhinha/frases_do_dia_" + Util.getAno() + ".txt");
        // A year with no list gives null, and no copy is stored.
        assertNull(download(folhinhas + "2040/frases_do_dia.txt"));
        assertFalse(stored.exists());
        // an answer that is no phrase list is not stored
        assertTrue(download(folhinhas + Util.getAno() + "/01/01_F.gif").isEmpty());
        assertFalse(stored.exists());

        // Only a real list is stored, so the file exists from this point on.
        GlobalData.setFraseMesList(download(folhinhas + Util.getAno() + "/frases_do_dia.txt"));
        assertTrue(stored.exists());
        // getFraseDia and isFrase take the month first, then the day.
        assertEquals("Is 9,1", GlobalData.getFraseDia(12, 17).getVersiculo());
        assertEquals("Este dia é um presente: viva cada hora com gratidão.", GlobalData.getFraseDia(1, 15).getFrase());
        assertTrue(GlobalData.isFrase(1, 1));
        assertFalse(GlobalData.isFrase(12, 18));
        assertFalse(GlobalData.isFrase(17, 12)); // month first, counted from 1

        // the copy stored today is read instead of the server
        Files.writeString(stored.toPath(), "{\"meses\":[{\"month\":2,\"frases\":[{\"day\":3,\"versiculo\":\"Jo 1,5\",\"frase\":\"A luz brilha.\"}]}]}");
        // Today's stored copy wins over the server, so only 3 February has a phrase now, and 17
        // December no longer does.
        GlobalData.setFraseMesList(download(folhinhas + Util.getAno() + "/frases_do_dia.txt"));
        assertEquals("A luz brilha.", GlobalData.getFraseDia(2, 3).getFrase());
        assertFalse(GlobalData.isFrase(12, 17));

        GlobalData.setFraseMesList(null); // no list (yet): no phrase
        assertFalse(GlobalData.isFrase(2, 3));
    }

    /** The grid's rows (or columns) read left to right (top to bottom), one after another. */
    static String lines(GridLayout grid, boolean rows) {
        // n is the number of rows: for example, 130 cells in 10 columns give 13 rows.
        int cols = grid.getColumnCount(), n = grid.getChildCount() / cols;
        StringBuilder sb = new StringBuilder();
        // A '|' after each line keeps a word from matching across two lines. Rows read child
        // a*cols+b; columns read child b*cols+a, so column 2 of a 10-wide grid is children 2, 12,
        // 22 and so on.
        for (int a = 0; a < (rows ? n : cols); a++, sb.append('|'))
            for (int b = 0; b < (rows ? cols : n); b++)
                sb.append(((WordFindComponent) grid.getChildAt(rows ? a * cols + b : b * cols + a)).getText());
        return sb.toString();
    }

    @Test
    public void wordsArePlacedInTheGridAndCheckedByFinger() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WordFindController controller = new WordFindController(activity);
        controller.setFrase("Paz, amor e paz: a luz das luzes de um Natal extraordinário!");
        int[] finished = {0};
        controller.setOnFinished(o -> finished[0]++);
        // Both sizes divide by 30 into the 10 columns and 13 rows asserted next.
        GridLayout grid = controller.gerarGrid(300, 390);
        assertEquals(10, grid.getColumnCount());
        assertEquals(13, grid.getRowCount());
        // Word letters and filler are all single capital letters.
        for (int i = 0; i < grid.getChildCount(); i++)
            assertTrue(((WordFindComponent) grid.getChildAt(i)).getText().matches("[A-Z]"));

        // short words, pronouns and the like, words inside longer ones, repeats and words longer
        // than the grid are left out; the rest is written in a row or a column
        Set<String> words = new TreeSet<>();
        for (WordItemDetail w : controller.getWordItemDetails()) {
            assertTrue(w.getWordNormal(), w.isChecked());
            words.add(w.getWordNormal());
            // Each kept word must be found in the grid read in its own orientation.
            assertTrue(w.getWord(), lines(grid, w.getTypeOrientation() == WordFindController.TypeOrientation.ROW).contains(w.getWord()));
        }
        // "LUZ" sits inside "LUZES", the second "paz" is a repeat, "extraordinário" is longer than
        // both sides of the grid, and the short words are dropped.
        assertEquals(Set.of("AMOR", "LUZES", "NATAL", "PAZ"), words);

        // Creates a WordFindView for each detail, which the checks on getWordFindView below read.
        new WordFindViewController(activity, 300, controller.getWordItemDetails()).gerarWordViews(300);
        activity.setContentView(grid);
        shadowOf(Looper.getMainLooper()).idle();
        WordFindComponent[] amor = find(grid, "AMOR");
        select(amor[1], amor[0]); // backwards
        // With 10 columns, child 11 is row 1, column 1, a diagonal from child 0; the drag from 0
        // to 1 that follows covers two cells that are no word.
        select((WordFindComponent) grid.getChildAt(0), (WordFindComponent) grid.getChildAt(11)); // diagonal
        select((WordFindComponent) grid.getChildAt(0), (WordFindComponent) grid.getChildAt(1));
        // None of the three drags above marks anything.
        assertTrue(WordFindGlobal.pointsWordFind.isEmpty());
        for (WordItemDetail w : controller.getWordItemDetails()) assertFalse(w.getWordFindView().isChecked());

        for (String word : words) {
            // The finish callback must not run before the last word is found.
            assertEquals(0, finished[0]);
            WordFindComponent[] ends = find(grid, word);
            select(ends[0], ends[1]);
        }
        assertEquals(1, finished[0]);
        for (WordItemDetail w : controller.getWordItemDetails()) assertTrue(w.getWordFindView().isChecked());
        select(amor[0], amor[1]); // found already
        // Finding a word again does not call the callback a second time.
        assertEquals(1, finished[0]);
    }

    @Test
    public void aCellAndAWordFromALayoutWithoutTextShowTheirDefaults() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The attribute set gives only a direction, no text.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.directionStyle, "top_bottom").build();
        WordFindComponent cell = new WordFindComponent(activity, attrs);
        WordFindView word = new WordFindView(activity, attrs);
        LinearLayout row = new LinearLayout(activity);
        row.addView(cell);
        row.addView(word);
        activity.setContentView(row);
        shadowOf(Looper.getMainLooper()).idle();
        // With no text in the layout, a cell shows "A" and a word view shows "WORD".
        assertEquals("A", cell.getText());
        assertEquals(WordFindComponent.DirectionStyle.top_bottom.ordinal(), cell.getDirectionStyle());
        assertEquals("WORD", word.getText());
        assertTrue(word.isLaidOut());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theScrollUnrollsFromUnderItsTopRoll() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PergaminhoView scroll = new PergaminhoView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.position, "20").build());
        scroll.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 300, 600);
        Bitmap b = Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888);
        scroll.draw(new Canvas(b));
        // 270 px inside the padding: a base 378 px long when open, 75 px at a fifth, from the top
        // roll (y 60 to 100) down to the footer (y 135 to 175)
        assertEquals(0, b.getPixel(150, 57));
        assertTrue(b.getPixel(150, 120) != 0);
        assertTrue(b.getPixel(150, 170) != 0);
        // Below the footer, the pixel is transparent again.
        assertEquals(0, b.getPixel(150, 180));
    }
}
