/*
 * Drives the handwriting pad of the input method through ImeHarness with synthetic touch events
 * and reads the results off the candidate strip. Each test first calls start, which stores the pen
 * and timing settings as the hwr_recog_config preference. It then opens the pad with the
 * hand_write button and keeps the pad view in hwr. The tests cover how those settings are parsed,
 * how the pen time groups strokes into one recognition, and the layout of the stroke buffer in
 * memory, on disk and when it overflows.
 */
package com.priveno.hwr;

import static com.solnora.ime.zangwen.ImeHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priveno.util.SharePreferencesUtil;
import com.solnora.ime.zangwen.ImeHarness;
import com.solnora.ime.zangwen.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPath;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * Handwriting in the input method.
 */
@RunWith(RobolectricTestRunner.class)
public class HandwritingTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both are set by start, so every test must call it before touching the pad.
     */
    private ImeHarness ime;
    private HwrHandwriteView hwr;

    private void start(String config) {
        // Comma-separated key:value pairs, stored before the harness starts the service and before
        // the pad is opened.
        SharePreferencesUtil.writeString(RuntimeEnvironment.getApplication(), "hwr_recog_config", config);
        ime = new ImeHarness();
        ime.service.mCandidatesViewManager.getView().findViewById(R.id.hand_write).performClick();
        hwr = (HwrHandwriteView) ime.activity.findViewById(R.id.hwr_strokeview);
    }

    private static void touch(View view, int action, int x, int y) {
        // Down time and event time are both 0 and no meta state is set. The event is recycled
        // after dispatch because obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** One straight stroke, with a move halfway. */
    private static void stroke(View view, int x0, int y0, int x1, int y1, boolean lift) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        // Integer midpoint: a stroke from (10, 50) to (100, 50) passes through (55, 50).
        touch(view, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        // With lift false the pen stays down, which the pen-time test relies on.
        if (lift) {
            touch(view, MotionEvent.ACTION_UP, x1, y1);
        }
    }

    private ViewGroup candidates() {
        ViewGroup strip = (ViewGroup) ime.service.mCandidatesViewManager.getView();
        // The candidate list is the first child of the strip's second child, so a change to that
        // layout breaks every lookup here.
        return (ViewGroup) ((ViewGroup) strip.getChildAt(1)).getChildAt(0);
    }

    @Test
    public void strokesBecomeCandidatesAndATapCommits() {
        // -16776961 is the signed 32-bit form of 0xFF0000FF, so penc must be read as a full ARGB
        // colour.
        start("penc:-16776961,penw:8,pent:40");
        assertEquals(View.VISIBLE, hwr.getVisibility());
        assertEquals(View.GONE, ime.service.mInputView.getVisibility());
        assertEquals(0xFF0000FF, hwr.mScriptColor);
        assertEquals(8, hwr.mScriptWidth);
        assertEquals(40, hwr.mPenTime);

        // A horizontal and a vertical stroke crossing at (55, 50), expected to read first as 十 and
        // then as 二.
        stroke(hwr, 10, 50, 100, 50, true);
        stroke(hwr, 55, 10, 55, 100, true);
        // Candidates do not appear at once, so waitFor idles the main looper and sleeps until they
        // show up or time runs out.
        assertTrue(waitFor(() -> candidates().getChildCount() > 0));
        assertEquals("十", ((TextView) candidates().getChildAt(0)).getText().toString());
        assertEquals("二", ((TextView) candidates().getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, ime.service.mCandidatesViewManager.getView().findViewById(R.id.keyboards).getVisibility());
        assertEquals(0, hwr.getCurrIndex());
        // A null session id means the recognition session is closed once candidates are shown.
        assertNull(HwrActivity.getInstance().mnSessionId);

        candidates().getChildAt(0).performClick();
        // Idling delivers the commit to the editor before the text is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("十", ime.text());
        assertEquals(0, candidates().getChildCount());

        // the next writing clears what is left of the strip and opens a new session
        stroke(hwr, 10, 50, 100, 50, true);
        assertTrue(waitFor(() -> candidates().getChildCount() > 0));
        assertEquals("一", ((TextView) candidates().getChildAt(0)).getText().toString());
    }

    @Test
    public void aStrokeBeforeThePenTimeKeepsTheWritingOpen() throws InterruptedException {
        // The second stroke starts 200 ms after the first lift, inside the 300 ms pen time, and
        // then stays down 250 ms more. Although 450 ms pass since the first lift, no candidates
        // may appear and the session must stay open until the pen is lifted.
        start("pent:300");
        stroke(hwr, 10, 50, 100, 50, true);
        Thread.sleep(200);
        stroke(hwr, 55, 10, 55, 100, false);
        Thread.sleep(250);
        ShadowLooper.idleMainLooper();
        assertEquals(0, candidates().getChildCount());
        assertTrue(HwrActivity.getInstance().mnSessionId != null);
        touch(hwr, MotionEvent.ACTION_UP, 55, 100);
        assertTrue(waitFor(() -> candidates().getChildCount() > 0));
        assertEquals("十", ((TextView) candidates().getChildAt(0)).getText().toString());
    }

    @Test
    public void strokeBufferMarksEndsAndSurvivesFilling() throws Exception {
        // A 60-second pen time keeps recognition from firing while the buffer is inspected.
        start("pent:60000");
        stroke(hwr, 1, 2, 3, 4, true);
        stroke(hwr, 5, 6, 7, 8, true);
        // Each stroke is stored as x, y pairs: the down point, the midpoint, the end point twice
        // (from the move and the up), then (-1, 0); a final (-1, -1) closes the buffer. For
        // stroke(1, 2, 3, 4) that gives 1,2 2,3 3,4 3,4 -1,0.
        short[] strokes = {1, 2, 2, 3, 3, 4, 3, 4, -1, 0, 5, 6, 6, 7, 7, 8, 7, 8, -1, 0, -1, -1};

        // writeFile saves the pairs, closed by (-1, -1), as text; loadFile reads them back
        File dir = folder.newFolder();
        hwr.writeFile(dir.getPath() + "/");
        // writeFile takes a directory path with a trailing slash and is expected to name its file
        // 0.txt there.
        assertTrue(hwr.loadFile(dir.getPath() + "/0.txt"));
        assertArrayEquals(strokes, hwr.getCurStroke());
        // the loaded strokes are drawn, and no ink runs to the pad's corner
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        hwr.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // The last path drawn must start with a move to the first point, (1, 2), and no point may
        // sit at (0, 0).
        List<ShadowPath.Point> points = shadowOf(drawn.getDrawnPath(drawn.getPathPaintHistoryCount() - 1)).getPoints();
        assertEquals(new ShadowPath.Point(1, 2, ShadowPath.Point.Type.MOVE_TO), points.get(0));
        for (ShadowPath.Point p : points) {
            assertFalse(p.toString(), p.getX() == 0 && p.getY() == 0);
        }
        // a full file whose last pair ends a stroke loads and draws
        File fullFile = folder.newFile();
        // 2047 pairs of 1,1 plus the closing -1,0 make 2048 pairs, the same 4096 shorts a full
        // buffer holds.
        Files.write(fullFile.toPath(), (String.join("", Collections.nCopies(2047, "1,1\r\n")) + "-1,0\r\n").getBytes());
        assertTrue(hwr.loadFile(fullFile.getPath()));

        // one endless stroke: the buffer closes it and keeps the last pair for the end
        hwr.clear();
        // A down at (0, 0), 2099 moves with x = i % 300 and y = i / 300, and an up give over 2100
        // pairs, more than the buffer fits. After one more stroke, the buffer must still be 4096
        // shorts long and end with (-1, 0) followed by (-1, -1).
        touch(hwr, MotionEvent.ACTION_DOWN, 0, 0);
        for (int i = 1; i < 2100; i++) {
            touch(hwr, MotionEvent.ACTION_MOVE, i % 300, i / 300);
        }
        touch(hwr, MotionEvent.ACTION_UP, 1, 1);
        stroke(hwr, 5, 6, 7, 8, true);
        short[] full = hwr.getStroke();
        assertEquals(4096, full.length);
        assertEquals(-1, full[4092]);
        assertEquals(0, full[4093]);
        assertEquals(-1, full[4094]);
        assertEquals(-1, full[4095]);
        // Stops the pen timer so it does not keep running after the test.
        HwrActivity.getInstance().stopUpTimer();
    }
}
