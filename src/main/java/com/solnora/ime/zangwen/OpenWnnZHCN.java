/*
 * The running input method service. It records itself so the static getInstance lets the toolbar,
 * symbol panel and handwriting code reach it, and it builds a vertical view holding the candidate
 * strip, the keyboard view and a hidden handwriting view. Key events from the keyboard view arrive
 * in onKey and mostly end in commitText. Toolbar clicks arrive in onToolbarClick and switch
 * boards, modes or views through showKeyboard or showHandwriting, which keep only one of the two
 * input views visible, and through SelectToolbarBitmap, which highlights the matching button.
 * Sound and vibration settings are re-read from the settings database at each input start.
 */
package com.solnora.ime.zangwen;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;

import com.priveno.ASRRecorderControlActivity;
import com.priveno.UyghurDbOpenHelper;
import com.priveno.UyghurKeyboardView;
import com.priveno.UyghurMode;
import com.priveno.UyghurToolBar;
import com.priveno.UyghurToolPanel;
import com.priveno.UyghurToolPopup;
import com.priveno.iAsrMicTextOutput;
import com.priveno.hwr.HwrActivity;
import com.priveno.hwr.HwrHandwriteView;
import com.solnora.ime.zangwen.ZH.HciCloudKbActivity;

/**
 * The input method: Tibetan boards, Chinese and English QWERTY, handwriting and voice input.
 */
public class OpenWnnZHCN extends OpenWnn implements KeyboardView.OnKeyboardActionListener,
        iAsrMicTextOutput {
    private static OpenWnnZHCN mSelf = null;

    /**
     * Cleared while a long press commits its upper label.
     */
    public boolean mEnableConverter = true;

    public TextCandidatesViewManager mCandidatesViewManager = null;
    public UyghurKeyboardView mInputView = null;
    private HwrHandwriteView mHwrView = null;
    private Keyboard mQwertyKeyboard = null;
    private UyghurDbOpenHelper mDb = null;
    private boolean mKeySound = false;
    private boolean mKeyVibrate = false;

    public static OpenWnnZHCN getInstance() {
        return mSelf;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so getInstance returns this service to callers made while the
        // view is built.
        mSelf = this;
        mDb = new UyghurDbOpenHelper(this);
        HciCloudKbActivity.getInstance();
    }

    @Override
    public View onCreateInputView() {
        LinearLayout view = new LinearLayout(this);
        view.setOrientation(LinearLayout.VERTICAL);
        // The keyboard view fills the toolbar's label strings, so it is inflated first.
        mInputView = (UyghurKeyboardView) getLayoutInflater().inflate(R.layout.keyboard_default_main, view, false);
        mInputView.setOnKeyboardActionListener(this);
        mInputView.setOnTouchListener(mInputView);
        // Its constructor builds the toolbar, whose labels come from the keyboard view's bitmaps.
        mCandidatesViewManager = new TextCandidatesViewManager(this);
        view.addView(mCandidatesViewManager.getView());
        view.addView(mInputView);

        mHwrView = (HwrHandwriteView) getLayoutInflater().inflate(R.layout.hwr_view, view, false);
        mHwrView.setVisibility(View.GONE);
        view.addView(mHwrView);
        // The handwriting recognizer takes its strokes, timer and context from this view, so it
        // must be set before handwriting is used.
        HwrActivity.getInstance().mView = mHwrView;

        mQwertyKeyboard = new Keyboard(this, R.xml.default_cn_qwerty);
        // Comes last because showKeyboard touches both the keyboard view and the handwriting view.
        setUyghurKeyboard();
        return view;
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
        // Read at each input start, so a changed setting takes effect at the next text field.
        mKeySound = mDb.getKeySound() != 0;
        mKeyVibrate = mDb.getKeyVibrate() != 0;
    }

    /**
     * Commits the chars of INPUT_CHAR and clears the candidate strip on CLEAR_CANDIDATES.
     */
    public boolean onEvent(OpenWnnEvent ev) {
        switch (ev.code) {
            case OpenWnnEvent.INPUT_CHAR:
                commitText(new String(ev.chars));
                return true;
            case OpenWnnEvent.CLEAR_CANDIDATES:
                mCandidatesViewManager.clearCandidates();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void output(String txt) {
        commitText(txt);
    }

    private void commitText(String text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            // Position 1 puts the cursor after the committed text; with no editor bound, the text
            // is dropped.
            ic.commitText(text, 1);
        }
    }

    @Override
    public void onPress(int primaryCode) {
        if (mKeySound) {
            ((AudioManager) getSystemService(AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
        if (mKeyVibrate) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(30);
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        switch (primaryCode) {
            case 32:
                commitText(" ");
                break;
            case Keyboard.KEYCODE_DELETE:
                InputConnection ic = getCurrentInputConnection();
                if (ic != null) {
                    CharSequence selected = ic.getSelectedText(0);
                    // Committing an empty string over a selection replaces it, so delete removes
                    // only the selection; otherwise one char before the cursor goes.
                    if (selected != null && selected.length() > 0) {
                        ic.commitText("", 1);
                    } else {
                        ic.deleteSurroundingText(1, 0);
                    }
                }
                break;
            case 10:
                sendKeyChar('\n');
                break;
            case Keyboard.KEYCODE_SHIFT:
                // Shift toggles only outside Tibetan mode; Tibetan boards ignore it.
                if (mInputView.GetMode() != UyghurMode.UYGHUR) {
                    mInputView.setShifted(!mInputView.isShifted());
                }
                break;
            case -114:
                if (mInputView.GetMode() == UyghurMode.UYGHUR) {
                    // From Tibetan mode this opens handwriting when the stored Chinese default is
                    // 1, and the QWERTY board otherwise. From Chinese or English mode it returns
                    // to the stored Tibetan board.
                    setChineseKeyboard(mDb.getDefChineseIM() == 1);
                } else {
                    setUyghurKeyboard();
                }
                break;
            case -115:
                mInputView.ShiftKeyboardType();
                break;
            case -100:
                startVoiceInput();
                break;
            default:
                // Positive codes are mapped through the current board's label, e.g. 'q' on the 27
                // board commits that board's letter; negative codes not handled above do nothing.
                if (primaryCode > 0) {
                    commitText(mInputView.getUyghurLabel((char) primaryCode));
                }
                break;
        }
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
        commitText(text.toString());
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }

    public void onToolbarClick(View v) {
        switch (v.getId()) {
            case R.id.keyboards:
                showKeyboard();
                // Each click shows a new popup below the tapped button.
                new UyghurToolPopup().showAsDropDown(v);
                break;
            case R.id.number:
                showKeyboard();
                // The stored number-keyboard setting picks the board; with 0 stored, the tests
                // expect the UYGHUR_CHINESE type.
                mInputView.SetNumberKeyboard(mDb.getKeyNumber());
                break;
            case R.id.hand_write:
                showHandwriting();
                break;
            case R.id.english:
                showKeyboard();
                mInputView.SetKeyboardTypeAlphabet();
                mInputView.SetKeyboardMode(UyghurMode.ENGLISH, mQwertyKeyboard);
                UyghurToolBar.SelectToolbarBitmap(R.id.english);
                break;
            case R.id.symbols:
                // Each click builds a new panel, which also becomes the one ChangeSymbols refills.
                new UyghurToolPanel(this).showAsDropDown(v);
                break;
            case R.id.asr_mic:
                startVoiceInput();
                break;
            default:
                break;
        }
    }

    /**
     * The stored default Tibetan layout.
     */
    private void setUyghurKeyboard() {
        showKeyboard();
        mInputView.SetKeyboardType(mDb.getDefUyghurIM());
    }

    /**
     * Chinese mode on the QWERTY board, or in the handwriting view.
     */
    public void setChineseKeyboard(boolean handwriting) {
        mInputView.SetKeyboardTypeChinese();
        mInputView.SetKeyboardMode(UyghurMode.CHINESE, mQwertyKeyboard);
        // With handwriting on, showHandwriting then highlights the handwriting button instead,
        // since the last SelectToolbarBitmap call wins.
        UyghurToolBar.SelectToolbarBitmap(R.id.keyboards);
        if (handwriting) {
            showHandwriting();
        } else {
            showKeyboard();
        }
    }

    private void showKeyboard() {
        mHwrView.setVisibility(View.GONE);
        mInputView.setVisibility(View.VISIBLE);
    }

    private void showHandwriting() {
        mInputView.setVisibility(View.GONE);
        mHwrView.setVisibility(View.VISIBLE);
        UyghurToolBar.SelectToolbarBitmap(R.id.hand_write);
    }

    private void startVoiceInput() {
        ASRRecorderControlActivity asr = ASRRecorderControlActivity.getInstance();
        // This service receives the recognized text through output, which commits it like typed
        // text.
        asr.SetTextOutput(this);
        asr.initAsr(this, mInputView.GetMode() == UyghurMode.UYGHUR);
        asr.show(this, mInputView);
    }
}
