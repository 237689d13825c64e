package com.solnora.ime.zangwen;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.priveno.UyghurMainWindow;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * The host's part: starts the setup screen and the input method service as Android does, binds
 * an EditText as the editor and shows the input view in the window.
 */
public final class ImeHarness {
    public final Activity activity;
    public final OpenWnnZHCN service;
    public final EditText editText;

    public ImeHarness() {
        activity = Robolectric.buildActivity(UyghurMainWindow.class).setup().windowFocusChanged(true).get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        editText = new EditText(activity);
        root.addView(editText);
        activity.addContentView(root, new ViewGroup.LayoutParams(-1, -1));
        editText.requestFocus();

        service = Robolectric.setupService(OpenWnnZHCN.class);
        EditorInfo editorInfo = new EditorInfo();
        InputConnection ic = editText.onCreateInputConnection(editorInfo);
        service.onCreateInputMethodInterface().startInput(ic, editorInfo);
        root.addView(service.onCreateInputView());
        service.onStartInputView(editorInfo, false);
        ShadowLooper.idleMainLooper();
    }

    public String text() {
        return editText.getText().toString();
    }

    /** Taps keys through the keyboard view, as its key detector does. */
    public void tap(int... codes) {
        for (int code : codes) {
            service.mInputView.onPress(code);
            service.mInputView.onKey(code, new int[]{code});
            service.mInputView.onRelease(code);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
