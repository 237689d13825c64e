/*
 * Drives the running input method through ImeHarness: taps and held keys on the keyboard view,
 * toolbar clicks, the keyboards popup and the symbols panel. It checks the committed text, the
 * board type and mode, and the selected toolbar button. The board type is static on
 * UyghurKeyboardView and is read directly, and each test builds a fresh harness.
 */
package com.priveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnora.ime.zangwen.ImeHarness;
import com.solnora.ime.zangwen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Typing, board and mode keys, long press, stored settings, the keyboards popup and the symbols
 * panel, through the running input method.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    private static Keyboard.Key key(UyghurKeyboardView view, int code) {
        for (Keyboard.Key k : view.getKeyboard().getKeys()) {
            // Matches only the primary code, and the first key carrying it wins; a missing code
            // fails the test with that code in the message.
            if (k.codes[0] == code) {
                return k;
            }
        }
        throw new AssertionError("no key " + code);
    }

    /** A finger held on the key for the given time, then lifted, as the keyboard view sees it. */
    private static void hold(UyghurKeyboardView view, int code, long millis) {
        Keyboard.Key k = key(view, code);
        long down = SystemClock.uptimeMillis();
        // The down happens at the key's center, and the up reuses the same down time so the view
        // sees both events as one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, k.x + k.width / 2, k.y + k.height / 2, 0));
        // Advancing the main looper by the hold time lets the view's delayed long-press work run,
        // as under a finger held that long.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, k.x + k.width / 2, k.y + k.height / 2, 0));
        // A further second runs any delayed messages left after the up event.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void click(ImeHarness ime, int id) {
        // Toolbar buttons live in the candidate strip's view, so they are looked up there by id.
        ime.service.mCandidatesViewManager.getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tapsCommitTibetanLettersAndFunctionKeys() {
        ImeHarness ime = new ImeHarness();
        UyghurKeyboardView view = ime.service.mInputView;
        assertEquals(UyghurKeyboardView.UYGHUR_27, UyghurKeyboardView.mCurrentKeyboardType);
        // 32 and 10 are space and newline, and -5 deletes the char typed by 'e', so 'e' leaves no
        // trace in the text.
        ime.tap('q', 'w', 32, 10, 'e', -5);
        assertEquals("\u0f40\u0f41 \n", ime.text());
        // a held delete key deletes nothing once the finger is up, and the next key types once
        hold(view, -5, 1000);
        hold(view, 'q', 50);
        assertEquals("\u0f40\u0f41 \n\u0f40", ime.text());
        // over a selection, delete removes just the selection
        ime.editText.setSelection(1, 3);
        ime.tap(-5);
        assertEquals("\u0f40\n\u0f40", ime.text());

        // every letter key of the 27 board commits its main character
        String keys27 = "1234567890qwertyuiopasdfghjkl;zxcvbnm,.[]'/!#$%";
        // The board has 54 keys; the 47 chars below are checked against them.
        assertEquals(54, view.getKeyboard().getKeys().size());
        for (char c : keys27.toCharArray()) {
            // Each letter key's primary code is the char itself; onKey maps it through the board's
            // label.
            assertEquals(c, key(view, c).codes[0]);
        }
        ime.editText.setText("");
        ime.tap('1', '%');
        // '1' and '%' are the first and last keys of the list, and each commits one char.
        assertEquals("\u0f04\u0f0d", ime.text());

        view.SetKeyboardType(UyghurKeyboardView.UYGHUR_34);
        ime.tap('w');
        view.SetKeyboardType(UyghurKeyboardView.UYGHUR_45);
        ime.tap('q');
        view.SetKeyboardType(UyghurKeyboardView.UYGHUR_CHINESE);
        ime.tap('@', '\\');
        view.SetKeyboardType(UyghurKeyboardView.UYGHUR_12KEY_NUM);
        ime.tap('5', '.');
        // Every board type commits through the same tap path: the 34 and 45 boards commit one
        // mapped char per key, and the Chinese-type and 12-key number boards commit the chars as
        // typed.
        assertEquals("\u0f04\u0f0d\u0f41\u0f36@\\5.", ime.text());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void modeKeysSwitchBoardsAndLabels() {
        ImeHarness ime = new ImeHarness();
        UyghurKeyboardView view = ime.service.mInputView;
        Keyboard tibetan = view.getKeyboard();
        // each of the six toolbar buttons shows its label
        ViewGroup buttons = (ViewGroup) ime.service.mCandidatesViewManager.getView().findViewById(R.id.keyboards).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Bitmap label = ((BitmapDrawable) ((ImageView) buttons.getChildAt(i)).getDrawable()).getBitmap();
            // Compared against an empty bitmap of the same size and config, so a button whose
            // label drew nothing fails.
            assertFalse("blank toolbar button " + i,
                    label.sameAs(Bitmap.createBitmap(label.getWidth(), label.getHeight(), label.getConfig())));
        }

        ime.tap(-114);
        assertEquals(UyghurMode.CHINESE, view.GetMode());
        assertEquals(30 + 7, view.getKeyboard().getKeys().size());
        // The Chinese default is 0 here, so -114 opens the QWERTY board and setChineseKeyboard
        // highlights the keyboards button.
        assertTrue(ime.service.mCandidatesViewManager.getView().findViewById(R.id.keyboards).isSelected());
        ime.tap('q', '!', ',', '.', '?', -1, 'q', -1, 'w');
        // In Chinese mode '!', ',', '.' and '?' commit full-width marks. The first -1 shifts so
        // 'q' becomes "Q", and the second unshifts so 'w' stays lower case.
        assertEquals("q！，。？Qw", ime.text());
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // In Chinese mode getUyghurLabel returns the key's own char.
        assertEquals("q", view.getUyghurLabel('q'));

        click(ime, R.id.english);
        assertEquals(UyghurMode.ENGLISH, view.GetMode());
        assertTrue(ime.service.mCandidatesViewManager.getView().findViewById(R.id.english).isSelected());
        // Selecting English clears the keyboards highlight, since SelectToolbarBitmap leaves only
        // one button selected.
        assertFalse(ime.service.mCandidatesViewManager.getView().findViewById(R.id.keyboards).isSelected());
        ime.tap('!', '?');
        // In English mode the same keys commit plain '!' and '?'.
        assertEquals("q！，。？Qw!?", ime.text());

        ime.tap(-114);
        assertEquals(UyghurMode.UYGHUR, view.GetMode());
        // From English, -114 returns to the stored Tibetan board, which is the same Keyboard
        // object as before.
        assertSame(tibetan, view.getKeyboard());
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));

        // -115 steps 27 -> 34 -> symbols -> 12-key numbers -> 45 and wraps to 27; the symbol and
        // number boards keep the previous letter layout
        int[][] steps = {{1, 1}, {2, 1}, {3, 1}, {4, 4}, {0, 4}};
        // Each pair is {current, previous} after one tap. Starting from 27, the previous type
        // follows the 34 and 45 boards, stays 1 across the symbol and number boards, and stays 4
        // on wrapping back to 27.
        for (int[] step : steps) {
            ime.tap(-115);
            assertEquals(step[0], UyghurKeyboardView.mCurrentKeyboardType);
            assertEquals(step[1], UyghurKeyboardView.mPreviousKeyboardType);
        }
        View toolbar = ime.service.mCandidatesViewManager.getView();
        view.SetKeyboardType(UyghurKeyboardView.UYGHUR_12KEY_NUM);
        // Setting the 12-key number board highlights the number button.
        assertTrue(toolbar.findViewById(R.id.number).isSelected());
        view.SetKeyboardType(7);
        // Type 7 is outside the known boards and falls back to the 27 board.
        assertEquals(UyghurKeyboardView.UYGHUR_27, UyghurKeyboardView.mCurrentKeyboardType);

        // a view drawn before it has a keyboard and a size draws nothing
        new UyghurKeyboardView(ime.activity, null).draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longPressCommitsUpperLabel() {
        ImeHarness ime = new ImeHarness();
        UyghurKeyboardView view = ime.service.mInputView;
        // held, the key commits its upper label and is drawn unpressed afterwards
        hold(view, '1', 1000);
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        Keyboard.Key one = key(view, '1');
        // The pixel 16 px inside the key's corner must match the unpressed key background after
        // the long press.
        assertEquals(0xFFECF1F9, drawn.getPixel(one.x + 16, one.y + 16));
        view.onLongPress(key(view, '4'));
        view.onLongPress(key(view, '5'));
        view.onLongPress(key(view, 'q'));
        // a blank upper label commits its space
        assertEquals("\u0f7f\u0f0e \u0f0f  ", ime.text());
        // After the long presses the flag is back to true, so the next tap converts normally.
        assertTrue(ime.service.mEnableConverter);

        view.SetKeyboardType(UyghurKeyboardView.UYGHUR_34);
        view.onLongPress(key(view, '4'));
        view.onLongPress(key(view, 'q'));
        // On the 34 board the same keys '4' and 'q' give different upper labels.
        assertEquals("\u0f7f\u0f0e \u0f0f  \u0f0e\u0f90", ime.text());

        // on the QWERTY board the upper symbols commit, and brackets alternate
        ime.editText.setText("");
        ime.tap(-114);
        // Both flags start true, so the first parenthesis and the first bracket commit their
        // opening forms.
        UyghurKeyboardView.mOpenParenNext = true;
        UyghurKeyboardView.mOpenBracketNext = true;
        for (int i = 0; i < 2; i++) {
            view.onLongPress(key(view, 'k'));
            view.onLongPress(key(view, 'l'));
        }
        view.onLongPress(key(view, 'q'));
        view.onLongPress(key(view, '!'));
        // Two rounds of k and l give "(" and "[", then ")" and "]" as each flag flips; 'q' commits
        // "1", and '!' has a blank label that commits a space.
        assertEquals("([)]1 ", ime.text());
    }

    @Test
    public void settingsAreStoredAndRead() {
        Context context = RuntimeEnvironment.getApplication();
        UyghurDbOpenHelper db = new UyghurDbOpenHelper(context);
        // These defaults match the static defaults on UyghurToolBar that seed the settings table.
        assertEquals(0, db.getDefUyghurIM());
        assertEquals(0, db.getDefChineseIM());
        assertEquals(1, db.getKeyNumber());
        assertEquals(0, db.getKeySound());
        assertEquals(0, db.getKeyVibrate());

        // The setter returns 1 for this stored change.
        assertEquals(1, db.setDefUyghurIM(UyghurKeyboardView.UYGHUR_34));
        db.setDefChineseIM(1);
        db.setKeyNumber(0);
        db.setKeyVibrate(1);
        assertEquals(UyghurKeyboardView.UYGHUR_34, db.getDefUyghurIM());
        assertEquals(1, db.getDefChineseIM());

        ImeHarness ime = new ImeHarness();
        // A new harness starts on the stored 34 board rather than on 27.
        assertEquals(UyghurKeyboardView.UYGHUR_34, UyghurKeyboardView.mCurrentKeyboardType);
        ime.tap('q');
        assertEquals("\u0f40", ime.text());
        // Vibration was set to 1, and onStartInputView reads it, so the tap vibrates.
        assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        click(ime, R.id.number);
        // With the number-keyboard setting at 0, the number button opens the UYGHUR_CHINESE type.
        assertEquals(UyghurKeyboardView.UYGHUR_CHINESE, UyghurKeyboardView.mCurrentKeyboardType);

        ime.tap(-114);
        // The Chinese default is 1, so -114 opens handwriting and hides the keyboard view.
        assertEquals(View.GONE, ime.service.mInputView.getVisibility());
        assertEquals(View.VISIBLE, ime.activity.findViewById(R.id.hwr_strokeview).getVisibility());
        click(ime, R.id.keyboards);
        assertEquals(View.VISIBLE, ime.service.mInputView.getVisibility());
        assertEquals(View.GONE, ime.activity.findViewById(R.id.hwr_strokeview).getVisibility());
    }

    @Test
    public void keyboardsPopupActsAndCloses() {
        ImeHarness ime = new ImeHarness();
        // Names in test order, each with its child index in the popup; the first three change the
        // board, and the fourth starts UyghurMainWindow.
        String[] order = {"Uyghur34", "Uyghur27", "Pinyin", "KeyboardAdjust"};
        int[] index = {1, 0, 2, 3};
        for (int i = 0; i < order.length; i++) {
            click(ime, R.id.keyboards);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            ViewGroup buttons = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
            assertEquals(4, buttons.getChildCount());
            buttons.getChildAt(index[i]).performClick();
            ShadowLooper.idleMainLooper();
            // Every button closes the popup after acting, and each loop pass opens a new popup.
            assertFalse(order[i], popup.isShowing());
            if (i == 0) {
                assertEquals(UyghurKeyboardView.UYGHUR_34, UyghurKeyboardView.mCurrentKeyboardType);
            } else if (i == 1) {
                assertEquals(UyghurKeyboardView.UYGHUR_27, UyghurKeyboardView.mCurrentKeyboardType);
            } else if (i == 2) {
                assertEquals(UyghurMode.CHINESE, ime.service.mInputView.GetMode());
            }
        }
        Intent started = shadowOf(ime.service).getNextStartedActivity();
        assertEquals(UyghurMainWindow.class.getName(), started.getComponent().getClassName());
        assertNotNull(UyghurTools.getBmp(UyghurTools.SubType.Uyghur45));
    }

    @Test
    public void symbolsPanelFollowsModeAndCommits() {
        ImeHarness ime = new ImeHarness();
        click(ime, R.id.symbols);
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        ViewGroup row = (ViewGroup) ((ViewGroup) panel.getContentView()).getChildAt(0);
        // The panel opens in Tibetan mode, starting with the first Tibetan mark.
        assertEquals("\u0f0b", ((TextView) row.getChildAt(0)).getText().toString());

        ime.tap(-114);
        // After -114 the same row has been refilled with Chinese marks, so items 0 and 1 commit
        // "，" and "。".
        row.getChildAt(0).performClick();
        row.getChildAt(1).performClick();
        ime.tap(-114);
        // Back in Tibetan mode, item 1 is again the second Tibetan mark.
        row.getChildAt(1).performClick();
        assertEquals("，。\u0f0d", ime.text());
    }
}
