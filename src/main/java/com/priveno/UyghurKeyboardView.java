/*
 * Custom Android keyboard view that paints every key itself into an offscreen bitmap and treats
 * each key's label as a lookup key for the characters it shows, falling back to the label when
 * there is no entry. It puts itself between KeyboardView and the caller's listener: the superclass
 * delivers key and touch callbacks to this view, which records the pressed key, marks the cached
 * bitmap stale and forwards the event. A static mode and a static current layout type decide two
 * things: which of five prebuilt Keyboard objects is shown in UYGHUR mode, and which map supplies
 * each key's main and small upper character. InitializeMap fills those maps once from parallel key
 * and character tables. onDraw rebuilds the bitmap through drawKeyboard and drawKey whenever
 * bUpdateKeyboard is set, long presses send a key's upper character straight to the input engine,
 * and static helpers render short strings into toolbar bitmaps.
 */
package com.priveno;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnora.ime.zangwen.OpenWnn;
import com.solnora.ime.zangwen.OpenWnnEvent;
import com.solnora.ime.zangwen.OpenWnnZHCN;
import com.solnora.ime.zangwen.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

/**
 * Implements both listener interfaces so it can register itself with its own superclass; the two
 * overridden setters below do that registration and keep the caller's listeners for forwarding.
 */
public class UyghurKeyboardView extends KeyboardView implements KeyboardView.OnKeyboardActionListener,
        View.OnTouchListener {
    /**
     * Has the value 2, the same as UYGHUR_CHINESE, so either constant matches the same layout.
     */
    public static final int UYGHUR_NUM = 2;
    /**
     * The layout constants double as indexes into uyghurKeyboards, as createKeyboards assigns
     * them: 0, 1 and 4 are the three letter layouts, 2 the symbol board and 3 the 12-key number
     * board. ShiftKeyboardType steps through them by adding one.
     */
    public static final int UYGHUR_27 = 0;
    public static final int UYGHUR_34 = 1;
    public static final int UYGHUR_CHINESE = 2;
    public static final int UYGHUR_12KEY_NUM = 3;
    public static final int UYGHUR_45 = 4;

    /**
     * Static toggles used by onLongPress. A long press on a key whose upper character is an
     * opening parenthesis or bracket sends the opening form while the flag is true and the closing
     * form while it is false, then flips it, so every instance shares the state.
     */
    public static boolean mOpenParenNext = true;
    public static boolean mOpenBracketNext = true;
    /**
     * Static, so every instance and every static caller sees the same current layout; it indexes
     * uyghurKeyboards in setKeyboard and picks the lookup map in getValues. This class only writes
     * mPreviousKeyboardType, storing the last letter layout or UYGHUR_CHINESE.
     */
    public static int mCurrentKeyboardType = UYGHUR_27;
    public static int mPreviousKeyboardType = UYGHUR_27;

    /**
     * One Paint shared by every instance and by the static getStrBitmap. Each drawing step sets
     * the size, colour, typeface and alignment it needs, because whatever the last caller set
     * stays in effect.
     */
    private final static Paint mPaint = new Paint();
    /**
     * Passed to setTypeface as it is; while it stays null the paint uses the default typeface.
     */
    private static Typeface mKeyboardTypeface = null;
    private final static int mBackgroundColor = 0xFFB0B1B5;
    private final static int mKeyColor = 0xFFECF1F9;
    /**
     * Background of function keys in drawKey; ordinary keys use mKeyColor.
     */
    private final static int mKey2Color = 0xFF789EC7;
    private final static int mKeyWhiteColor = 0xFFFFFFFF;
    private final static int mKeyTextColor = 0xFF000000;
    private final static int mKeyGrayColor = 0xFF808080;

    private final static int mKeyTextStyle = 0;

    /**
     * Text sizes in pixels for the upper character, the main label, the main label in
     * CHINESE/ENGLISH mode, toolbar bitmaps, 12-key number labels and the space key caption. init
     * raises all of them except the toolbar size when either screen side exceeds 2000 pixels.
     */
    private static int mUpperCharSize = 45;
    private static int mLabelSize = 60;

    private static int mLabelCNSize = 55;
    private static int mToolbarSize = 32;

    private static int mLabel12KeyNumSize = 60;
    private static int mSpaceLogoSize = 24;

    private final static int mBkBlueColor = 0xff0000ff;

    /**
     * Toolbar bitmaps rendered lazily. Each getter builds its bitmap once, at the bitmap size in
     * effect on that first call, and reuses it afterwards.
     */
    private static Bitmap symbolBmp = null;
    private static Bitmap handwriteBmp = null;
    private static Bitmap englishBmp = null;
    private static Bitmap numberBmp = null;

    /**
     * Default size for getStrBitmap(String); setBmpWH changes it for later renders but not for
     * bitmaps already cached.
     */
    private static int bmpHeight = 64;
    private static int bmpWidth = 64;

    /**
     * Inclusive bounds used by isUyghurLanguage.
     */
    private static final char UYGHUR_MIN = 0x0626;
    private static final char UYGHUR_MAX = 0x06d5;
    /**
     * Maps a key label to a three-char array {first char of label, upper char, main char}.
     * uyghurMap serves every mode except UYGHUR, and the three w maps serve the UYGHUR letter
     * layouts. All are static and filled once by InitializeMap.
     */
    private static HashMap<String, char[]> uyghurMap = new HashMap<String, char[]>();
    private static boolean bInitializedMap = false;
    private static final HashMap<String, char[]> w27Map = new HashMap<String, char[]>();
    private static final HashMap<String, char[]> w34Map = new HashMap<String, char[]>();
    private static final HashMap<String, char[]> w45Map = new HashMap<String, char[]>();

    /**
     * Rows pair with keys27 by position, and row i holds {upper char, main char} for keys27[i].
     * For example, row 10 belongs to the "q" key and gives 0x0020 above and 0x0f40 as its label;
     * 0x0020 in the first column means a space is shown above.
     */
    private static final char[][] w27 = {
            {0x0f7f, 0x0f04},
            {0x0f7e, 0x0f05},
            {0x0f83, 0x0fad},
            {0x0f0e, 0x0fb1},
            {0x0f0f, 0x0f72},
            {0x0f80, 0x0f74},
            {0x0f7b, 0x0f7a},
            {0x0f7d, 0x0f7c},
            {0x0f3c, 0x0fb2},
            {0x0f3d, 0x0f71},

            {0x0020, 0x0f40},
            {0x0020, 0x0f41},
            {0x0020, 0x0f42},
            {0x0020, 0x0f44},
            {0x0020, 0x0f45},
            {0x0020, 0x0f46},
            {0x0020, 0x0f47},
            {0x0020, 0x0f49},
            {0x0020, 0x0f4a},
            {0x0020, 0x0f4b},
            {0x0020, 0x0f4c},
            {0x0020, 0x0f4e},
            {0x0020, 0x0f4f},
            {0x0020, 0x0f50},
            {0x0020, 0x0f51},
            {0x0020, 0x0f53},
            {0x0020, 0x0f54},
            {0x0020, 0x0f55},
            {0x0020, 0x0f56},
            {0x0020, 0x0f58},
            {0x0020, 0x0f59},
            {0x0020, 0x0f5a},
            {0x0020, 0x0f5b},
            {0x0020, 0x0f5d},
            {0x0020, 0x0f5e},
            {0x0020, 0x0f5f},
            {0x0020, 0x0f60},
            {0x0020, 0x0f61},
            {0x0020, 0x0f62},
            {0x0020, 0x0f63},
            {0x0020, 0x0f64},
            {0x0020, 0x0f65},
            {0x0020, 0x0f66},
            {0x0020, 0x0f67},
            {0x0020, 0x0f68},

            {0x0020, 0x0f0b},
            {0x0020, 0x0f0d},
    };
    /**
     * Same shape and order as w27 and paired with keys34. Its first ten and last two rows equal
     * those of w27, while most letter rows carry a different upper char instead of 0x0020.
     */
    private static final char[][] w34 = {
            {0x0f7f, 0x0f04},
            {0x0f7e, 0x0f05},
            {0x0f83, 0x0fad},
            {0x0f0e, 0x0fb1},
            {0x0f0f, 0x0f72},
            {0x0f80, 0x0f74},
            {0x0f7b, 0x0f7a},
            {0x0f7d, 0x0f7c},
            {0x0f3c, 0x0fb2},
            {0x0f3d, 0x0f71},

            {0x0f90, 0x0f40},
            {0x0f91, 0x0f41},
            {0x0f92, 0x0f42},
            {0x0f94, 0x0f44},
            {0x0f95, 0x0f45},
            {0x0f96, 0x0f46},
            {0x0f97, 0x0f47},
            {0x0f99, 0x0f49},
            {0x0f9a, 0x0f4a},
            {0x0f9b, 0x0f4b},
            {0x0f9c, 0x0f4c},
            {0x0f9e, 0x0f4e},
            {0x0f9f, 0x0f4f},
            {0x0fa0, 0x0f50},
            {0x0fa1, 0x0f51},
            {0x0fa3, 0x0f53},
            {0x0fa4, 0x0f54},
            {0x0fa5, 0x0f55},
            {0x0fa6, 0x0f56},
            {0x0fa8, 0x0f58},
            {0x0fa9, 0x0f59},
            {0x0faa, 0x0f5a},
            {0x0fab, 0x0f5b},
            {0x0fba, 0x0f5d},
            {0x0fae, 0x0f5e},
            {0x0faf, 0x0f5f},
            {0x0fb0, 0x0f60},
            {0x0fbb, 0x0f61},
            {0x0fbc, 0x0f62},
            {0x0fb3, 0x0f63},
            {0x0fb4, 0x0f64},
            {0x0fb5, 0x0f65},
            {0x0fb6, 0x0f66},
            {0x0fb7, 0x0f67},
            {0x0fb8, 0x0f68},

            {0x0020, 0x0f0b},
            {0x0020, 0x0f0d},
    };

    /**
     * Paired with keys45 in the same way. The first ten rows put the ASCII digits above the digit
     * keys; for example, key "1" shows 0x0031 above 0x0f21.
     */
    private static final char[][] w45 = {
            {0x0031, 0x0f21},
            {0x0032, 0x0f22},
            {0x0033, 0x0f23},
            {0x0034, 0x0f24},
            {0x0035, 0x0f25},
            {0x0036, 0x0f26},
            {0x0037, 0x0f27},
            {0x0038, 0x0f28},
            {0x0039, 0x0f29},
            {0x0030, 0x0f20},

            {0x0020, 0x0f36},
            {0x0020, 0x0f1d},
            {0x0020, 0x0f1e},
            {0x0020, 0x0fcf},
            {0x0020, 0x0f13},
            {0x0020, 0x0fc5},
            {0x0020, 0x0fc3},
            {0x0020, 0x0f07},
            {0x0020, 0x0fc7},
            {0x0020, 0x0fbf},
            {0x0fc0, 0x0fc8},
            {0x0fc1, 0x0fc9},
            {0x0f1f, 0x0fc4},
            {0x0f1a, 0x0f17},
            {0x0f1b, 0x0f0a},
            {0x0f1c, 0x0f09},
            {0x0fc6, 0x0f15},
            {0x0f89, 0x0f16},
            {0x0f88, 0x0fc2},
            {0x0f8a, 0x0f85},
            {0x0f37, 0x0f03},
            {0x0f35, 0x0f02},
            {0x0f19, 0x0fca},
            {0x0f18, 0x0fcb},
            {0x0f01, 0x0fcc},
            {0x0f14, 0x0f3f},
            {0x0f8b, 0x0f3e},
            {0x0f86, 0x0f3a},
            {0x0f87, 0x0f3b},

            {0x0020, 0x0f08},
            {0x0020, 0x0f10},
            {0x0020, 0x0f11},
            {0x0020, 0x0f06},
            {0x0020, 0x0f12},
            {0x0020, 0x0f00},
            {0x0020, 0x0f0b},
            {0x0020, 0x0f0d},
    };
    /**
     * Paired with keys by position for uyghurMap as {upper symbol, main char}. For example, "q"
     * gets '1' above and 'q' below, and the last four rows give the "!", ",", "." and "?" keys
     * their punctuation with a space above.
     */
    private static final char[][] wKeyEn = {
            {'1', 'q'},
            {'2', 'w'},
            {'3', 'e'},
            {'4', 'r'},
            {'5', 't'},
            {'6', 'y'},
            {'7', 'u'},
            {'8', 'i'},
            {'9', 'o'},
            {'0', 'p'},

            {'@', 'a'},
            {0x00B7, 's'},
            {'%', 'd'},
            {'&', 'f'},
            {'+', 'g'},
            {'-', 'h'},
            {'*', 'j'},
            {'(', 'k'},
            {'[', 'l'},

            {'~', 'z'},
            {'$', 'x'},
            {'=', 'c'},
            {':', 'v'},
            {';', 'b'},
            {'/', 'n'},
            {'\\', 'm'},
            {' ', '!'},
            {' ', ','},
            {' ', '.'},
            {' ', '?'},
    };

    /**
     * The three key lists are identical. Each position must line up with the row of the same index
     * in w27, w34 or w45, and InitializeMap skips any key past the end of its table.
     */
    private static final String[] keys27 = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0",

            "q", "w", "e", "r", "t", "y", "u", "i", "o", "p",

            "a", "s", "d", "f", "g", "h", "j", "k", "l", ";",

            "z", "x", "c", "v", "b", "n", "m", ",", ".", "[", "]", "'", "/", "!", "#", "$", "%",
    };
    private static final String[] keys34 = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0",

            "q", "w", "e", "r", "t", "y", "u", "i", "o", "p",

            "a", "s", "d", "f", "g", "h", "j", "k", "l", ";",

            "z", "x", "c", "v", "b", "n", "m", ",", ".", "[", "]", "'", "/", "!", "#", "$", "%",
    };
    private static final String[] keys45 = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0",

            "q", "w", "e", "r", "t", "y", "u", "i", "o", "p",

            "a", "s", "d", "f", "g", "h", "j", "k", "l", ";",

            "z", "x", "c", "v", "b", "n", "m", ",", ".", "[", "]", "'", "/", "!", "#", "$", "%",
    };

    private static final char[] uyghur = {
            '\u06cb', '\u06af', '\u0648', '\u062e',
            '\u0643', '\u0633', '\u062a', '\u0642',
            '\u0634', '\u067e', '\u06d5', '\u06d0',
            '\u0627', '\u0649', '\u06c7', '\u064a', '\u0644', '\u0646', '\u0631',
            '\u0626', '\u0698', '\u060c', '\u06c8', '\u0686', '\u0628', '\u062f', '\u0632', '\u062c', '\u063a',
            '\u0641', '\u06be', '\u06ad', '\u0645',
    };
    /**
     * For each of the 30 entries of keys in order, holds the symbol from the first column of
     * wKeyEn, except for the last four, which hold the punctuation itself rather than a space.
     */
    private static final char[] symbols = {
            '1', '2', '3', '4',
            '5', '6', '7', '8',
            '9', '0', '@', '·',
            '%', '&', '+', '-', '*',
            '(', '[', '~', '$', '=', ':', ';', '/', '\\', '!', ',', '.', '?',
    };
    /**
     * Keys for uyghurMap, in the same order as the rows of wKeyEn.
     */
    private static final String[] keys = {"q", "w", "e", "r",
            "t", "y", "u", "i",
            "o", "p", "a", "s",
            "d", "f", "g", "h",
            "j", "k", "l", "z",
            "x", "c", "v", "b",
            "n", "m", "!", ",",
            ".", "?",
    };
    /**
     * Upper-case forms of the first 26 entries of keys; InitializeMap gives each one the table row
     * with its own index.
     */
    private static final String[] keysCap = {"Q", "W", "E", "R",
            "T", "Y", "U", "I",
            "O", "P", "A", "S",
            "D", "F", "G", "H",
            "J", "K", "L", "Z",
            "X", "C", "V", "B",
            "N", "M"
    };

    // UTF-8 encoded labels, three bytes each
    private static final byte[] labelBytes = new byte[]{
            (byte) 0xe6, (byte) 0xb1, (byte) 0x89,
            (byte) 0xe8, (byte) 0x97, (byte) 0x8f,
            (byte) 0xe7, (byte) 0xac, (byte) 0xa6,
            (byte) 0xe6, (byte) 0x89, (byte) 0x8b,
            (byte) 0xe8, (byte) 0x8b, (byte) 0xb1,
            (byte) 0xe6, (byte) 0xa2, (byte) 0xb5,
            (byte) 0xe3, (byte) 0x80, (byte) 0x8b,
            (byte) 0xe2, (byte) 0x80, (byte) 0xa6,
            (byte) 0xef, (byte) 0xbc, (byte) 0x8c,
    };
    /**
     * Filled in init from three-byte slices of labelBytes: zhongwenStr at offset 0, uyghurStr at
     * 3, symbolStr at 6, handwriteStr at 9, englishStr at 12, fanwenStr at 15 and ellipsisStr at
     * 21. They stay empty until the first view is constructed.
     */
    private static String zhongwenStr = "";
    private static String uyghurStr = "";
    private static String fanwenStr = "";
    private static String symbolStr = "";
    private static String handwriteStr = "";
    private static String englishStr = "";
    private static String leftAngleStr = "";
    private static String rightAngleStr = "";
    private static String ellipsisStr = "";

    private static String ligatureStr = null;//连字
    private static String vowelStr = null;//元音
    private static String commaStr = null;//逗号

    private int mPreviewOffset;
    private int mPreviewHeight;
    private TextView mPreviewText;
    private PopupWindow mPreviewPopup;
    private Bitmap mKeyBmp;

    private View mMiniKeyboardContainer;

    /**
     * True from onPress until the next draw of that key, release, swipe or long press. drawKey
     * paints the key whose code equals mCurrentPressedKey in the pressed colour only while this is
     * set.
     */
    private boolean mKeyPressed = false;

    /**
     * onPress invalidates both the previous and the current pressed key, so the old highlight is
     * painted over and the new one is drawn.
     */
    private int mPrevPressedKey = 0;
    private int mCurrentPressedKey = 0;

    /**
     * The caller's listeners. Every forwarding callback uses mKeyboardActionListener without a
     * null check, so setOnKeyboardActionListener must run before the first key event;
     * mTouchListener is stored but not called here.
     */
    private OnKeyboardActionListener mKeyboardActionListener = null;
    private OnTouchListener mTouchListener = null;

    /**
     * Set to -100 when the key with that code is pressed, and reset to -1 on the next ACTION_UP
     * seen by onTouch.
     */
    public int mTrackingRepeatableKey = -1;

    /**
     * The keyboard being drawn, set by setKeyboard and resynced from the superclass in
     * onSizeChanged; invalidateKey and drawKeyboard read its key list.
     */
    private Keyboard mKeyboard = null;
    /**
     * When true, the next onDraw repaints every key into mKeyboardBmp; otherwise onDraw only
     * copies the cached bitmap.
     */
    private boolean bUpdateKeyboard = true;

    /**
     * Offscreen image of the whole keyboard, sized to the view; the canvas is kept and retargeted
     * whenever the bitmap is recreated.
     */
    private Bitmap mKeyboardBmp = null;
    private Canvas mKeyboardCanvas = null;

    private int mPreviewTextSizeLarge;

    /**
     * Last key passed to invalidateKey and its rectangle, with mDirtyRect collecting changed
     * areas; drawKeyboard clears mInvalidatedKey and mDirtyRect after repainting all keys.
     */
    private Key mInvalidatedKey = null;
    private final Rect mInvalidatedKeyRect = new Rect();
    private final Rect mDirtyRect = new Rect();

    /**
     * setKeyboard reads the mode to decide whether to substitute a prebuilt layout, and getValues
     * reads it to pick the lookup map.
     */
    private UyghurMode mMode = UyghurMode.CHINESE;
    /**
     * Reflective handle to the superclass's showKey, looked up in init; it stays null if the
     * lookup fails.
     */
    private Method showPreviewMethod = null;

    /**
     * Both constructors end in init, which reads display metrics through OpenWnn's application
     * context and builds keyboards with OpenWnnZHCN's instance, so both must be available when the
     * view is inflated.
     */
    public UyghurKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UyghurKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Installs this view as the superclass's touch listener and keeps the given listener as the
     * target for forwarded key actions. The roles are crossed: this setter wires touch handling
     * and setOnTouchListener wires key actions, so both must be called for key events to pass
     * through this view.
     */
    @Override
    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        super.setOnTouchListener(this);
        mKeyboardActionListener = listener;
    }

    /**
     * Makes this view the superclass's action listener so that presses, keys and swipes pass
     * through the methods below; the given touch listener is only stored.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        super.setOnKeyboardActionListener(this);
        mTouchListener = listener;
    }

    /**
     * Watches only ACTION_UP, to end repeat tracking; returning false lets the superclass handle
     * every touch as usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mTrackingRepeatableKey != -1) {
                Log.i("TAG", "Repeatable key released: " + mTrackingRepeatableKey);

                mTrackingRepeatableKey = -1;
            }
        }

        return false;
    }

    /**
     * Records the new pressed key, invalidates it and the one before it, then forwards. For
     * example, a press on key -100 also sets mTrackingRepeatableKey to -100 until the next finger
     * lift.
     */
    @Override
    public void onPress(int primaryCode) {
        mKeyPressed = true;

        mPrevPressedKey = mCurrentPressedKey;
        mCurrentPressedKey = primaryCode;

        invalidateKey(mPrevPressedKey);
        invalidateKey(mCurrentPressedKey);

        mKeyboardActionListener.onPress(primaryCode);

        if (primaryCode == -100) {
            Log.i("ASR", "onPress:" + primaryCode);
            mTrackingRepeatableKey = primaryCode;
        }
    }

    /**
     * Forwards first, then clears the pressed flag and invalidates both the key shown as pressed
     * and the released key, so the highlight is painted away.
     */
    @Override
    public void onRelease(int primaryCode) {

        mKeyboardActionListener.onRelease(primaryCode);

        mKeyPressed = false;

        invalidateKey(mCurrentPressedKey);
        invalidateKey(primaryCode);
    }

    /**
     * Marks the keyboard stale before forwarding, because the listener may change the shift state
     * or the layout and the next draw must show that.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        bUpdateKeyboard = true;

        invalidateKey(primaryCode);

        mKeyboardActionListener.onKey(primaryCode, keyCodes);
    }

    /**
     * Text input has no single key code, so the key last pressed is repainted instead.
     */
    @Override
    public void onText(CharSequence text) {
        bUpdateKeyboard = true;

        invalidateKey(mCurrentPressedKey);

        mKeyboardActionListener.onText(text);
    }

    /**
     * Every swipe cancels the pressed highlight and forces a full repaint before forwarding.
     */
    @Override
    public void swipeLeft() {
        mKeyPressed = false;
        bUpdateKeyboard = true;

        mKeyboardActionListener.swipeLeft();
    }

    @Override
    public void swipeRight() {
        mKeyPressed = false;
        bUpdateKeyboard = true;

        mKeyboardActionListener.swipeRight();
    }

    @Override
    public void swipeDown() {
        mKeyPressed = false;
        bUpdateKeyboard = true;

        mKeyboardActionListener.swipeDown();
    }

    @Override
    public void swipeUp() {
        mKeyPressed = false;
        bUpdateKeyboard = true;

        mKeyboardActionListener.swipeUp();
    }

    public UyghurMode GetMode() {
        return mMode;
    }

    /**
     * Index 1 selects the 12-key number board; 0 and any other index select the symbol board.
     */
    public void SetNumberKeyboard(int index) {
        switch (index) {
            case 0:
                SetKeyboardType(UYGHUR_CHINESE);
                break;
            case 1:
                SetKeyboardType(UYGHUR_12KEY_NUM);
                break;
            default:
                SetKeyboardType(UYGHUR_CHINESE);
                break;
        }
    }

    /**
     * Passes the current keyboard as the fallback; in UYGHUR mode setKeyboard replaces it with the
     * prebuilt board for the new type.
     */
    public void SetKeyboardType(int type) {
        SetKeyboardType(type, mKeyboard);
    }

    /**
     * Changes only the mode and type fields and neither sets a keyboard nor redraws, so a later
     * setKeyboard or SetKeyboardMode call is needed before the view changes.
     */
    public void SetKeyboardTypeChinese() {
        mMode = UyghurMode.CHINESE;
        this.mCurrentKeyboardType = UYGHUR_27;
        this.mPreviousKeyboardType = UYGHUR_CHINESE;
    }

    /**
     * Like the Chinese variant, but leaves mPreviousKeyboardType as it was.
     */
    public void SetKeyboardTypeAlphabet() {
        mMode = UyghurMode.ENGLISH;
        this.mCurrentKeyboardType = UYGHUR_27;
    }

    /**
     * Letter layouts update both the current and the previous type and select the keyboards
     * toolbar image. The symbol and number boards update only the current type, so the last letter
     * layout stays recorded, and unknown values fall back to UYGHUR_27 without touching the
     * toolbar. The mode then becomes UYGHUR, so setKeyboard shows uyghurKeyboards[type] in place
     * of kb.
     */
    public void SetKeyboardType(int type, Keyboard kb) {
        switch (type) {
            case UYGHUR_27:

                UyghurToolBar.SelectToolbarBitmap(R.id.keyboards);
                this.mCurrentKeyboardType = UYGHUR_27;
                this.mPreviousKeyboardType = UYGHUR_27;
                break;
            case UYGHUR_34:

                UyghurToolBar.SelectToolbarBitmap(R.id.keyboards);
                this.mCurrentKeyboardType = UYGHUR_34;
                this.mPreviousKeyboardType = UYGHUR_34;
                break;
            case UYGHUR_45:
                UyghurToolBar.SelectToolbarBitmap(R.id.keyboards);
                this.mCurrentKeyboardType = UYGHUR_45;
                this.mPreviousKeyboardType = UYGHUR_45;
                break;
            case UYGHUR_CHINESE:
                UyghurToolBar.SelectToolbarBitmap(R.id.number);
                this.mCurrentKeyboardType = UYGHUR_CHINESE;
                break;
            case UYGHUR_12KEY_NUM:
                UyghurToolBar.SelectToolbarBitmap(R.id.number);
                this.mCurrentKeyboardType = UYGHUR_12KEY_NUM;
                break;
            default:
                this.mCurrentKeyboardType = UYGHUR_27;
                break;
        }
        SetKeyboardMode(UyghurMode.UYGHUR, kb);
    }

    /**
     * Steps to the next type by value: 0 to 1, 1 to 2 (symbols), 2 to 3, 3 to 4, and 4 to 5, which
     * SetKeyboardType treats as unknown and turns into UYGHUR_27.
     */
    public void ShiftKeyboardType() {
        int type = this.mCurrentKeyboardType + 1;
        SetKeyboardType(type);
    }

    private void initPreview(Context context, AttributeSet attrs, int defStyle) {
    }

    /**
     * Calls the superclass preview through reflection and does nothing if the method was not
     * found. Any failure of the call is caught, so showing the preview never stops the long press
     * that asked for it.
     */
    private void callShowPreview(int keyIndex) {
        if (null != showPreviewMethod) {
            try {
                showPreviewMethod
                        .invoke(UyghurKeyboardView.this, new Integer(keyIndex));
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            } catch (NullPointerException e) {
            } catch (ExceptionInInitializerError e) {
            }
        }
    }

    /**
     * Order matters here: the built-in preview is turned off, showKey is looked up, the static
     * maps are filled once, the paint and labels are prepared, sizes are adjusted to the screen,
     * and only then are the keyboards built.
     */
    private void init() {
        setPreviewEnabled(false);

        try {
            // The lookup asks for a one-parameter method taking Integer; any lookup failure is
            // caught and leaves showPreviewMethod null.
            Class[] args = new Class[1];

            args[0] = Integer.class;

            // KeyboardView's private showKey is looked up by name to show previews
            showPreviewMethod = UyghurKeyboardView.this
                    .getClass().getSuperclass()
                    .getDeclaredMethod("showKey", args);
        } catch (NoSuchMethodException e) {
        } catch (NullPointerException e) {
        } catch (SecurityException e) {
        }

        // The maps are static, so only the first view constructed fills them.
        if (uyghurMap.isEmpty()) {
            InitializeMap();
        }

        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Align.CENTER);
        mPaint.setAlpha(255);

        try {
            // Each label is one three-byte slice turned into a String with the default charset; an
            // out-of-range slice would be caught below and leave the remaining labels unchanged.
            zhongwenStr = new String(labelBytes, 0, 3);
            uyghurStr = new String(labelBytes, 3, 3);
            symbolStr = new String(labelBytes, 6, 3);
            handwriteStr = new String(labelBytes, 9, 3);
            englishStr = new String(labelBytes, 12, 3);
            fanwenStr = new String(labelBytes, 15, 3);

            leftAngleStr = new String(new char[]{0x00ab});
            rightAngleStr = new String(new char[]{0x00bb});

            ellipsisStr = new String(labelBytes, 21, 3);

            if (null == ligatureStr) {
                char[] a = new char[]{0x0644, 0x0627};
                ligatureStr = new String(a);
            }

            if (null == vowelStr) {
                char[] a = new char[]{0x06c6};
                vowelStr = new String(a);
            }
        } catch (NullPointerException e) {

        } catch (IndexOutOfBoundsException e) {

        }

        // If either side of the display exceeds 2000 pixels, as on a 1440 by 2560 screen, the
        // static text sizes are raised. Because they are static, the larger sizes then apply to
        // every later view, and this class does not lower them again.
        WindowManager ws = (WindowManager) OpenWnn.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        if (ws != null) {
            DisplayMetrics metric = new DisplayMetrics();
            ws.getDefaultDisplay().getMetrics(metric);
            Log.i("ARS", "widthPixels:" + metric.widthPixels + "--" + metric.heightPixels);
            if (metric.widthPixels > 2000 || metric.heightPixels > 2000) {
                mUpperCharSize = 56;
                mLabelSize = 76;

                mLabelCNSize = 110;
                mToolbarSize = 32;

                mLabel12KeyNumSize = 120;
                mSpaceLogoSize = 48;

            }
        }
        this.createKeyboards();
    }

    private Keyboard[] uyghurKeyboards = null;

    /**
     * Builds the five boards once per view, each in the slot of its type constant, then forces a
     * full repaint. During construction the view size is still 0, so the dirty rectangle stays
     * empty until onSizeChanged resets it.
     */
    private void createKeyboards() {
        if (null == uyghurKeyboards) {
            uyghurKeyboards = new Keyboard[5];
            uyghurKeyboards[UYGHUR_27] = new Keyboard(OpenWnnZHCN.getInstance(), R.xml.default_cn_qwerty_27);
            uyghurKeyboards[UYGHUR_34] = new Keyboard(OpenWnnZHCN.getInstance(), R.xml.default_cn_qwerty_34);
            uyghurKeyboards[UYGHUR_45] = new Keyboard(OpenWnnZHCN.getInstance(), R.xml.default_cn_qwerty_45);

            uyghurKeyboards[UYGHUR_CHINESE] = new Keyboard(OpenWnnZHCN.getInstance(), R.xml.default_cn_half_symbols);
            uyghurKeyboards[UYGHUR_12KEY_NUM] = new Keyboard(OpenWnnZHCN.getInstance(), R.xml.uyghur_12key_half_num);
        }
        this.bUpdateKeyboard = true;
        this.mDirtyRect.set(0, 0, this.getWidth(), this.getHeight());
        this.invalidateAllKeys();
    }

    /**
     * Scratch buffer returned by getKeyChars. Every call overwrites it, so callers must copy the
     * chars they need before calling again.
     */
    private final char[] mChars = new char[]{' ', ' '};

    /**
     * Changes the size used by getStrBitmap(String) for bitmaps created afterwards.
     */
    public static void setBmpWH(int bmpW, int bmpH) {
        bmpWidth = bmpW;
        bmpHeight = bmpH;
    }

    public static Bitmap getStrBitmap(String str) {
        return getStrBitmap(str, bmpWidth, bmpHeight);
    }

    public static Bitmap getStrBitmap(String str, int width, int height) {
        return getStrBitmap(str, width, height, false);
    }

    /**
     * Renders str centred on a transparent w by h bitmap, shrinking the text with its length: with
     * mToolbarSize 32, one char gets 32, two get 21, three to seven get 16 and longer strings get
     * 10. drawRect adds a rounded key-coloured background starting 2 pixels in. Because mPaint is
     * shared, this leaves its size, colour and typeface changed for the next draw.
     */
    public static Bitmap getStrBitmap(String str, int width, int height, boolean drawRect) {
        int bkColor = 0xFFD5E3E9;

        int w = width;
        int h = height;

        float x = w * 0.5f;
        float y = h * 0.5f;

        Bitmap bitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Mode.CLEAR ignores the colour and leaves every pixel transparent.
        canvas.drawColor(bkColor, Mode.CLEAR);

        if (str.length() <= 1) {
            mPaint.setTextSize(mToolbarSize);
        } else if (str.length() <= 2) {
            mPaint.setTextSize(mToolbarSize * 2 / 3);
        } else if (str.length() <= 7) {
            mPaint.setTextSize(mToolbarSize / 2);
        } else {
            mPaint.setTextSize(mToolbarSize / 3);
        }

        FontMetrics fm = mPaint.getFontMetrics();
        float fontHeightX = Math.abs(fm.ascent);
        float fontHeightY = Math.abs(fm.descent);
        float fontHeightX2 = Math.abs(fm.top);
        float fontHeightY2 = Math.abs(fm.bottom);

        float fontHeight = fontHeightX + fontHeightY;

        if (drawRect) {
            RectF rf = new RectF(2, 2, w, h);
            mPaint.setColor(UyghurKeyboardView.mKeyColor);
            canvas.drawRoundRect(rf, 10, 10, mPaint);
        }

        mPaint.setColor(UyghurKeyboardView.mKeyTextColor);

        mPaint.setTypeface(mKeyboardTypeface);
        mPaint.setTextAlign(Align.CENTER);
        // The baseline is the centre plus a quarter of ascent plus descent; for example, with
        // ascent -30 and descent 8 on a 64-pixel bitmap it is 32 + 38/4 = 41.5.
        canvas.drawText(str, 0, str.length(), x, y + fontHeight / 4.0f, mPaint);

        return bitmap;
    }

    public static Bitmap getSymbolBitmap() {
        if (null == symbolBmp)
            symbolBmp = getStrBitmap(symbolStr);

        return symbolBmp;
    }

    public static Bitmap getHandwriteBitmap() {
        if (null == handwriteBmp) {
            handwriteBmp = getStrBitmap(handwriteStr);
        }
        return handwriteBmp;
    }

    public static Bitmap getEnglishBitmap() {
        if (null == englishBmp) {
            englishBmp = getStrBitmap(englishStr);
        }
        return englishBmp;
    }

    /**
     * Unlike the other label bitmaps, this text comes from a string resource, so the application
     * context must be available on the first call.
     */
    public static Bitmap getNumberBitmap() {
        if (null == numberBmp) {
            Context con = OpenWnn.getAppContext();
            String str = con.getString(R.string.toolbar_number);
            numberBmp = getStrBitmap(str);
        }
        return numberBmp;
    }

    /**
     * Toggles only between CHINESE and UYGHUR; any other mode is left as it is, and nothing is
     * redrawn.
     */
    public void ChangeKeyboardMode() {
        if (UyghurMode.CHINESE == mMode) {
            mMode = UyghurMode.UYGHUR;
        } else {
            if (UyghurMode.UYGHUR == mMode)
                mMode = UyghurMode.CHINESE;
        }
    }

    public void SetKeyboardModeChinese() {
        SetKeyboardMode(UyghurMode.CHINESE, mKeyboard);
    }

    /**
     * The mode is set before setKeyboard because setKeyboard reads it to choose the board;
     * entering CHINESE also records UYGHUR_CHINESE as the previous type. The tool panel is then
     * told whether the mode is CHINESE.
     */
    public void SetKeyboardMode(UyghurMode mode, Keyboard kbd) {
        if (UyghurMode.CHINESE == mode) {
            this.mPreviousKeyboardType = UYGHUR_CHINESE;
        }
        this.mMode = mode;
        this.setKeyboard(kbd);

        UyghurToolPanel.ChangeSymbols(OpenWnn.getAppContext(), UyghurMode.CHINESE == mMode);
    }

    /**
     * In UYGHUR mode, once the prebuilt boards exist, the argument is replaced by the board for
     * mCurrentKeyboardType; in other modes the given board is shown as it is. Either way the whole
     * view is then marked dirty.
     */
    @Override
    public void setKeyboard(Keyboard keyboard) {
        if (UyghurMode.UYGHUR == mMode) {
            if (uyghurKeyboards != null) {
                keyboard = uyghurKeyboards[mCurrentKeyboardType];

                switch (mCurrentKeyboardType) {
                    case UYGHUR_27:
                        break;
                }
            }
        }
        super.setKeyboard(keyboard);

        this.mKeyboard = keyboard;

        this.bUpdateKeyboard = true;
        this.mDirtyRect.set(0, 0, this.getWidth(), this.getHeight());
        this.mInvalidatedKeyRect.set(0, 0, this.getWidth(), this.getHeight());
        this.invalidateAllKeys();
    }

    public Keyboard GetKeyboard() {
        return this.mKeyboard;
    }

    /**
     * Forces a full repaint on the next onDraw but does not request one.
     */
    public void invalidateKeyboard() {
        bUpdateKeyboard = true;
    }

    /**
     * Widens both dirty areas to the whole view and schedules a draw; the flag makes onDraw
     * repaint every key.
     */
    @Override
    public void invalidateAllKeys() {
        mDirtyRect.union(0, 0, getWidth(), getHeight());
        mInvalidatedKeyRect.union(0, 0, getWidth(), getHeight());

        bUpdateKeyboard = true;

        invalidate();
    }

    /**
     * Finds the first key whose primary code equals keyCode; a code that is not on the current
     * board returns without scheduling a draw. Otherwise the key's padded rectangle becomes the
     * dirty area, though bUpdateKeyboard still makes the next draw repaint all keys. mKeyboard
     * must be set before the first key event.
     */
    @Override
    public void invalidateKey(int keyCode) {
        Key key = null;
        List<Key> keys = mKeyboard.getKeys();
        for (Key k : keys) {
            if (keyCode == k.codes[0]) {
                key = k;
                break;
            }
        }
        if (null == key)
            return;

        mInvalidatedKey = key;

        int nX = key.x + getPaddingLeft();
        int nY = key.y + getPaddingTop();

        mInvalidatedKeyRect.set(nX, nY, nX + key.width, nY + key.height);

        mDirtyRect.set(nX, nY, nX + key.width, nY + key.height);

        bUpdateKeyboard = true;

        this.invalidate();
    }

    /**
     * Adopts the superclass's keyboard and drops the cached bitmap, so drawKeyboard allocates a
     * new one at the new size.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mKeyboard = super.getKeyboard();

        if (mKeyboardBmp != null)
            mKeyboardBmp.recycle();

        mKeyboardBmp = null;

        mInvalidatedKeyRect.set(0, 0, w, h);

        invalidateAllKeys();
    }

    /**
     * Repaints the bitmap only when something has marked it stale or it does not exist yet, then
     * copies it to the view's origin.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (null != mKeyboard && (bUpdateKeyboard || mKeyboardBmp == null)) {
            bUpdateKeyboard = false;

            drawKeyboard(canvas);
        }

        // No bitmap exists before a keyboard is set and the view has a size.
        if (mKeyboardBmp != null)
            canvas.drawBitmap(mKeyboardBmp, 0, 0, null);
    }

    /**
     * Reuses the bitmap while the view size matches; otherwise it recycles it, allocates a new one
     * and points the same canvas at it. Every key is redrawn on a transparent background and the
     * dirty state is then reset. A zero width or height returns before any of this, leaving
     * mKeyboardBmp null, so onDraw draws nothing.
     */
    private void drawKeyboard(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();
        if (0 == width || 0 == height)
            return;

        if (mKeyboardBmp == null
                || width != mKeyboardBmp.getWidth()
                || height != mKeyboardBmp.getHeight()) {
            if (null != mKeyboardBmp)
                mKeyboardBmp.recycle();
            mKeyboardBmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
            if (mKeyboardCanvas != null)
                mKeyboardCanvas.setBitmap(mKeyboardBmp);
            else
                mKeyboardCanvas = new Canvas(mKeyboardBmp);
        }
        this.mKeyboardCanvas.drawColor(mBackgroundColor, Mode.CLEAR);

        boolean isUppercase = mKeyboard.isShifted();

        for (Key key : mKeyboard.getKeys()) {
            drawKey(key, mKeyboard, mKeyboardCanvas, mPaint, isUppercase);
        }

        mInvalidatedKey = null;
        mDirtyRect.setEmpty();
    }

    /**
     * Wraps a single char in a one-char string and runs it through the label lookup; a char with
     * no map entry comes back unchanged.
     */
    public String getUyghurLabel(char c) {
        String str = "";
        try {
            char[] cv = new char[]{c};
            str = new String(cv);
        } catch (NullPointerException e) {

        } catch (IndexOutOfBoundsException e) {

        }
        return getLabelString(str);
    }

    /**
     * UYGHUR mode uses the map for the current letter layout, and every type other than 27 and 34
     * falls to w45Map; any other mode uses uyghurMap. A null result means the label has no entry.
     */
    private char[] getValues(String label) {
        char[] values = null;
        if (UyghurMode.UYGHUR == mMode) {
            if (mCurrentKeyboardType == UYGHUR_27)
                values = w27Map.get(label);
            else if (UYGHUR_34 == mCurrentKeyboardType)
                values = w34Map.get(label);
            else
                values = w45Map.get(label);
        } else
            values = uyghurMap.get(label);
        return values;
    }

    /**
     * Returns null for unmapped labels and on the symbol and number boards, so those keys keep
     * their own label and show no upper char; otherwise it fills mChars with {main, upper}. In
     * UYGHUR mode on layout 27, "q" gives main 0x0f40 and upper 0x0020. In CHINESE mode, "q" gives
     * 'q' ('Q' when shifted) with '1' above, and "!" becomes the full-width mark with a space
     * above, while ENGLISH keeps the ASCII mark.
     */
    private char[] getKeyChars(String label) {
        char[] values = getValues(label);
        char[] cv = null;
        if (null != values) {
            if (UYGHUR_12KEY_NUM == mCurrentKeyboardType || UYGHUR_CHINESE == mCurrentKeyboardType) {
                cv = null;
            } else {
                cv = mChars;
                // In UYGHUR mode this is overwritten below, so that mode ignores shift and uses
                // the table's main char.
                cv[0] = mKeyboard.isShifted() ? Character.toUpperCase(values[0]) : values[0];
                cv[1] = ' ';

                if (UyghurMode.UYGHUR == mMode) {
                    cv[1] = values[1];
                    cv[0] = values[2];
                } else {
                    if (UyghurMode.NUMBER == mMode) {

                    } else {
                        if (UyghurMode.CHINESE == mMode) {
                            if (cv[0] == '!') {
                                cv[0] = '！';
                            } else if (cv[0] == ',') {
                                cv[0] = '，';
                            } else if (cv[0] == '.') {
                                cv[0] = '。';
                            } else if (cv[0] == '?') {
                                cv[0] = '？';
                            } else {
                                cv[1] = values[1];
                            }
                        } else if (UyghurMode.ENGLISH == mMode) {
                            if (cv[0] == '!') {
                                cv[0] = '!';
                            } else if (cv[0] == ',') {
                                cv[0] = ',';
                            } else if (cv[0] == '.') {
                                cv[0] = '.';
                            } else if (cv[0] == '?') {
                                cv[0] = '?';
                            } else {
                                cv[1] = values[1];
                            }

                        } else {
                            // Any other mode shows the third slot, the main char, as the upper
                            // char.
                            cv[1] = values[2];
                        }
                    }
                }
            }
        }
        return cv;
    }

    /**
     * Returns the upper char as a one-char string, or the empty string when the key has no
     * mapping.
     */
    private String getUpperString(String label) {
        String str = "";
        char[] cv = getKeyChars(label);
        if (null != cv) {
            str = "" + cv[1];
        }
        if (UyghurMode.UYGHUR == mMode)
            ;
        return str;
    }

    /**
     * Returns the main char as a string, or the label itself when there is no mapping.
     */
    private String getLabelString(String label) {
        String str = label;
        char[] cv = getKeyChars(label);
        if (null != cv) {
            if (null != cv) {
                str = "" + cv[0];
            }
            if (UyghurMode.UYGHUR == mMode && mCurrentKeyboardType != UYGHUR_27) {
            }
        }
        return str;
    }

    /**
     * Translates the canvas to the key's padded origin, so all coordinates below are key-relative
     * and every exit must translate back. The drawable area is 4 pixels smaller than the key on
     * each axis, and x, y is its centre.
     */
    private void drawKey(Key key, Keyboard keyboard, Canvas canvas, Paint paint, boolean isUppercase) {
        int nX = key.x + getPaddingLeft();
        int nY = key.y + getPaddingTop();

        canvas.translate(nX, nY);

        int w = key.width - 4;
        int h = key.height - 4;

        float x = w * 0.5f;
        float y = h * 0.5f;

        int textColor = UyghurKeyboardView.mKeyTextColor;
        int secondOptionColor = UyghurKeyboardView.mKeyTextColor;
        int thirdOptionColor = UyghurKeyboardView.mKeyTextColor;

        // mode switch keys (-114, -115) and other function keys get the darker background
        if (-114 == key.codes[0]
                || -115 == key.codes[0]
                || -116 == key.codes[0]
                || -101 == key.codes[0]
                || -100 == key.codes[0]
                || Keyboard.KEYCODE_SHIFT == key.codes[0]) {
            paint.setColor(mKey2Color);

        } else {
            paint.setColor(mKeyColor);

        }

        // The pressed colour is applied once and the flag is cleared at the same moment, so a
        // later repaint without a new press draws the key normally.
        if (mKeyPressed && mCurrentPressedKey == key.codes[0]) {
            mKeyPressed = false;
            paint.setColor(mBkBlueColor);
            textColor = UyghurKeyboardView.mKeyWhiteColor;
            secondOptionColor = UyghurKeyboardView.mKeyWhiteColor;
            thirdOptionColor = UyghurKeyboardView.mKeyWhiteColor;
        }

        // The body spans 2 to w and 2 to h. rectup holds the upper char and rectdown the main
        // char; for example, with h = 96, rectup runs from 12 to 32 and rectdown from 39 to 86.
        RectF rf = new RectF(2, 2, w, h);
        canvas.drawRoundRect(rf, 10, 10, paint);

        RectF rectup = new RectF(2, 12, w, h / 3);
        RectF rectdown = new RectF(2, h / 3 + 2 + 5, w, h - 10);

        String str = "";

        Drawable icon = key.icon;

        // These two keys draw fixed text labels instead of looked-up chars: -114 shows two and
        // -115 three, with the label for the current mode or layout in green.
        if (-114 == key.codes[0]
                || -115 == key.codes[0]) {
            paint.setTextSize(mLabelSize);
            FontMetrics fm = paint.getFontMetrics();
            float fontHeightX = Math.abs(fm.ascent);
            float fontHeightY = Math.abs(fm.descent);

            float fontHeightX2 = Math.abs(fm.top);
            float fontHeightY2 = Math.abs(fm.bottom);

            float fontHeight = fontHeightX2 + fontHeightY2;

            // This colour is replaced by the per-label colours before any text is drawn.
            paint.setColor(Color.GREEN);

            // the active language or layout is highlighted in green
            if (UYGHUR_12KEY_NUM == mCurrentKeyboardType
                    || UYGHUR_CHINESE == mCurrentKeyboardType) {
            } else {
                // On -114, the first label turns green in CHINESE mode and the second in UYGHUR
                // mode. On -115, the green label follows layout 27, 34 or 45, with the first label
                // as fallback. On the symbol and number boards no label turns green.
                if (-114 == key.codes[0]) {
                    if (UyghurMode.CHINESE == mMode) {
                        textColor = Color.GREEN;
                    } else {
                        if (UyghurMode.UYGHUR == mMode) {
                            secondOptionColor = Color.GREEN;
                        }
                    }
                } else {
                    if (mCurrentKeyboardType == UYGHUR_27) {
                        textColor = Color.GREEN;
                    } else if (mCurrentKeyboardType == UYGHUR_34) {
                        secondOptionColor = Color.GREEN;
                    } else if (mCurrentKeyboardType == UYGHUR_45) {
                        thirdOptionColor = Color.GREEN;
                    } else {
                        textColor = Color.GREEN;
                    }
                }
            }

            // Divisor for the three-label layout: with w = 120, x is 60 and the labels are centred
            // at 20, 60 and 100.
            int uh = 3;

            // Every label's baseline is the centre minus half the top-to-bottom font height plus
            // the ascent, which puts the text block roughly at the key's vertical middle.
            if (-114 == key.codes[0]) {
                paint.setColor(textColor);
                canvas.drawText(zhongwenStr, 0, zhongwenStr.length(),
                        x / 2, y - fontHeight / 2 + fontHeightX, paint);
                paint.setColor(secondOptionColor);
                canvas.drawText(uyghurStr, 0, uyghurStr.length(),
                        x * 1.5f, y - fontHeight / 2 + fontHeightX, paint);
            } else {
                paint.setColor(textColor);
                canvas.drawText(uyghurStr, 0, uyghurStr.length(),
                        x / uh, y - fontHeight / 2 + fontHeightX, paint);
                paint.setColor(secondOptionColor);
                canvas.drawText(fanwenStr, 0, fanwenStr.length(),
                        x, y - fontHeight / 2 + fontHeightX, paint);
                paint.setColor(thirdOptionColor);
                canvas.drawText(symbolStr, 0, uyghurStr.length(),
                        x * 2 - x / uh, y - fontHeight / 2 + fontHeightX, paint);

            }
        } else {
            // Keys without a label draw no text here and rely on the icon step below.
            if (key.label != null) {
                str = getLabelString(key.label.toString());

                // "(" and "[" are shown as pairs because onLongPress alternates between the
                // opening and closing forms.
                String upperstr = getUpperString(key.label.toString());
                if (upperstr.equalsIgnoreCase("(")) {
                    upperstr = "()";
                } else if (upperstr.equalsIgnoreCase("[")) {
                    upperstr = "[]";
                }

                paint.setTypeface(mKeyboardTypeface);
                paint.setTextAlign(Align.CENTER);
                paint.setColor(textColor);
                paint.setTextSize(mUpperCharSize);

                FontMetrics fm = paint.getFontMetrics();
                float fontHeightX = Math.abs(fm.ascent);
                float fontHeightY = Math.abs(fm.descent);

                float fontHeightX2 = Math.abs(fm.top);
                float fontHeightY2 = Math.abs(fm.bottom);

                float fontHeight = fontHeightX2 + fontHeightY2;

                // Measures the first char only, relative to the baseline; an empty upper string
                // leaves the rectangle at zero, which takes the first branch of the offset ladder
                // below.
                Rect boundup = new Rect(0, 0, 0, 0);
                if (null != upperstr && upperstr.length() > 0) {
                    try {
                        paint.getTextBounds(upperstr, 0, 1, boundup);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Centres the font's full top-to-bottom box in rectup; for example, with rectup 12
                // to 32, fm.top -40 and fm.bottom 10, the baseline is 12 + (20 - 50) / 2 + 40 =
                // 37.
                int textCentredBaseline = (int) (rectup.top
                        + (rectup.bottom - rectup.top - fm.bottom + fm.top) / 2.0f - fm.top);

                // CHINESE and ENGLISH draw the upper char centred with no adjustment, then switch
                // to the label size for those modes.
                if (UyghurMode.CHINESE == mMode
                        || UyghurMode.ENGLISH == mMode) {
                    canvas.drawText(upperstr, rectup.centerX(), textCentredBaseline,
                            paint);
                    paint.setTextSize(mLabelCNSize);
                } else {
                    // shift the glyph vertically depending on where its bounds sit
                    if (boundup.centerY() >= 0) {
                        // Glyphs centred at or below the baseline are raised 6 and moved 15 left.
                        // The tests run in order, so a centre of -30 fails the test for less than
                        // -40, passes the one for less than -20 and is lowered 15 at the centre;
                        // centres from -20 to -6 take the last branch.
                        canvas.drawText(upperstr, rectup.centerX() - 15, textCentredBaseline - 6, paint);
                    } else if (boundup.centerY() > -3) {
                        canvas.drawText(upperstr, rectup.centerX() - 15, textCentredBaseline - 4, paint);
                    } else if (boundup.centerY() > -6) {
                        canvas.drawText(upperstr, rectup.centerX() - 15, textCentredBaseline - 1, paint);
                    } else if (boundup.centerY() < -40) {
                        canvas.drawText(upperstr, rectup.centerX(), textCentredBaseline + 25, paint);
                    } else if (boundup.centerY() < -20) {
                        canvas.drawText(upperstr, rectup.centerX(), textCentredBaseline + 15, paint);
                    } else {
                        canvas.drawText(upperstr, rectup.centerX() - 15, textCentredBaseline, paint);
                    }
                    // The 12-key number board uses its own label size.
                    if (UYGHUR_12KEY_NUM == mCurrentKeyboardType)
                        paint.setTextSize(mLabel12KeyNumSize);
                    else
                        paint.setTextSize(mLabelSize);
                }

                paint.setColor(textColor);

                // Metrics are read again because the text size has changed for the main label.
                fm = paint.getFontMetrics();
                fontHeightX = Math.abs(fm.ascent);
                fontHeightY = Math.abs(fm.descent);
                fontHeightX2 = Math.abs(fm.top);
                fontHeightY2 = Math.abs(fm.bottom);
                fontHeight = fontHeightX2 + fontHeightY2;

                // For an empty main label this call throws and is caught, leaving boundts empty
                // with centre 0, so the ladder below draws at the adjusted baseline.
                Rect boundts = new Rect();
                try {
                    paint.getTextBounds(str, 0, 1, boundts);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Uses the same centring as for rectup, but in rectdown and 4 pixels lower.
                textCentredBaseline = (int) (rectdown.top
                        + (rectdown.bottom - rectdown.top - fm.bottom + fm.top) / 2.0f - fm.top) + 4;

                // These modes finish here, so the early return must undo the translation itself,
                // and labelled keys skip the icon step.
                if (UyghurMode.CHINESE == mMode
                        || UyghurMode.ENGLISH == mMode) {
                    canvas.drawText(str, rectdown.centerX(), textCentredBaseline, paint);
                    canvas.translate(-nX, -nY);
                    return;
                } else {
                    // In UYGHUR mode the baseline is raised 6, then moved by the first step that
                    // matches the glyph centre. For example, a centre of -45 fails the -50 test
                    // and passes the -40 one, ending 25 - 6 = 19 below the plain centred baseline,
                    // while centres above 15 end up 40 above it.
                    textCentredBaseline -= 6;
                    if (boundts.centerY() <= -50) {
                        canvas.drawText(str, rectdown.centerX() + 10, textCentredBaseline + 35,
                                paint);
                    } else if (boundts.centerY() <= -40) {
                        canvas.drawText(str, rectdown.centerX(), textCentredBaseline + 25,
                                paint);
                    } else if (boundts.centerY() <= -20) {
                        canvas.drawText(str, rectdown.centerX(), textCentredBaseline + 10,
                                paint);
                    } else if (boundts.centerY() <= -15) {
                        canvas.drawText(str, rectdown.centerX(), textCentredBaseline + 8,
                                paint);
                    } else if (boundts.centerY() <= 0) {
                        canvas.drawText(str, rectdown.centerX(), textCentredBaseline,
                                paint);
                    } else if (boundts.centerY() <= 2) {
                        canvas.drawText(str, rectdown.centerX(), textCentredBaseline - 6,
                                paint);
                    } else if (boundts.centerY() <= 5) {
                        canvas.drawText(str, rectdown.centerX(), textCentredBaseline - 12,
                                paint);
                    } else if (boundts.centerY() <= 15) {
                        canvas.drawText(str, rectdown.centerX(), textCentredBaseline - 30,
                                paint);
                    } else {
                        canvas.drawText(str, rectdown.centerX(), textCentredBaseline - 34,
                                paint);
                    }

                }
            }
        }

        // Icons are centred at their intrinsic size inside the w by h area; the two mode keys
        // never draw theirs.
        if (icon != null) {
            if (-114 == key.codes[0]
                    || -115 == key.codes[0]) {
            } else {
                int iconHeight = icon.getIntrinsicHeight();
                int starty = (h - iconHeight) / 2;

                int iconWidth = icon.getIntrinsicWidth();
                int startx = (w - iconWidth) / 2;
                drawIcon(canvas, icon, startx, starty, iconWidth, iconHeight);

            }

            // A space key with an icon, except on the 12-key number board, also gets a grey
            // caption from a string resource. The y passed is the baseline, (h - fontHeight) / 2,
            // which puts the text above the key's centre.
            if (32 == key.codes[0] && UYGHUR_12KEY_NUM != mCurrentKeyboardType) {
                Context con = OpenWnn.getAppContext();
                str = con.getString(R.string.openwnn_chinese);
                paint.setTextSize(mSpaceLogoSize);
                paint.setTypeface(mKeyboardTypeface);
                paint.setTextAlign(Align.CENTER);
                paint.setColor(mKeyGrayColor);

                FontMetrics fm = paint.getFontMetrics();
                float fontHeightX = Math.abs(fm.ascent);
                float fontHeightY = Math.abs(fm.descent);

                float fontHeightX2 = Math.abs(fm.top);
                float fontHeightY2 = Math.abs(fm.bottom);

                float fontHeight = fontHeightX2 + fontHeightY2;

                float labelWidth = paint.measureText(str);

                canvas.drawText(str, 0, str.length(), w / 2.0f, (h - fontHeight) / 2.0f, paint);
            }
        }

        // Restores the canvas origin so the next key starts from keyboard coordinates.
        canvas.translate(-nX, -nY);
    }

    /**
     * Translates so the icon's bounds can start at 0, then translates back; the drawable keeps the
     * width by height bounds afterwards.
     */
    private static void drawIcon(Canvas canvas, Drawable icon, int startx, int starty, int width, int height) {
        canvas.translate(startx, starty);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        canvas.translate(-startx, -starty);
    }

    /**
     * These helpers switch the given paint to a 1-pixel stroke and leave it that way, so a caller
     * that fills next must reset the style first.
     */
    private static void drawHorizontalLine(Canvas canvas, float y, float w, int color, Paint paint) {
        paint.setStyle(Style.STROKE);

        paint.setStrokeWidth(1);
        paint.setColor(color);

        canvas.drawLine(0, y, w, y, paint);
    }

    private static void drawVerticalLine(Canvas canvas, float x, float h, int color, Paint paint) {
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(color);

        canvas.drawLine(x, 0, x, h, paint);
    }

    private static void drawRectangle(Canvas canvas, float x, float y,
                                      float w, float h, int color, Paint paint) {
        paint.setStyle(Style.STROKE);

        paint.setStrokeWidth(1);
        paint.setColor(color);

        canvas.translate(x, y);
        canvas.drawRect(0, 0, w, h, paint);
        canvas.translate(-x, -y);
    }

    /**
     * Sends the key's upper char as typed input instead of opening a popup keyboard, then clears
     * the pressed state and repaints. A key with no upper char sends nothing but still returns
     * true, which tells KeyboardView the long press was handled.
     */
    @Override
    protected boolean onLongPress(Key popupKey) {
        if (null != popupKey.label) {
            String label = getUpperString(popupKey.label.toString());
            if (!label.equals("")) {
                char[] cv;
                {
                    // brackets alternate between opening and closing on each long press
                    if (label.equalsIgnoreCase("(")) {
                        // For example, in CHINESE mode the "k" key has '(' above it, so the first
                        // long press sends "(" and the next sends ")".
                        if (mOpenParenNext) {
                            label = "(";
                        } else {
                            label = ")";
                        }
                        mOpenParenNext = !mOpenParenNext;
                    } else if (label.equalsIgnoreCase("[")) {
                        if (mOpenBracketNext) {
                            label = "[";
                        } else {
                            label = "]";
                        }
                        mOpenBracketNext = !mOpenBracketNext;
                    }

                    // On layout 27, the keys labelled "4" and "5" send a trailing space after
                    // their upper char.
                    if (UyghurMode.UYGHUR == mMode
                            && mCurrentKeyboardType == UYGHUR_27) {
                        if (popupKey.label.toString().equalsIgnoreCase("4")) {
                            label += " ";
                        } else if (popupKey.label.toString().equalsIgnoreCase("5")) {
                            label += " ";
                        }
                    }
                    cv = label.toCharArray();
                }

                // popupCharacters, and popupResId for code -114, are written onto the Key object
                // itself, so they remain set on that key.
                popupKey.popupCharacters = label;

                if (-114 == popupKey.codes[0]) {
                    popupKey.popupResId = R.xml.uyghur_popupview;
                }
                // The converter is turned off only around the INPUT_CHAR event, so the char goes
                // in directly, and is turned back on right after.
                callShowPreview(10);
                OpenWnnZHCN.getInstance().mEnableConverter = false;
                OpenWnnZHCN.getInstance().onEvent(new OpenWnnEvent(
                        OpenWnnEvent.INPUT_CHAR, cv));
                OpenWnnZHCN.getInstance().mEnableConverter = true;
            }
        }

        mKeyPressed = false;
        invalidateAllKeys();

        bUpdateKeyboard = true;

        if (-114 == popupKey.codes[0]) {

        }

        return true;
    }

    /**
     * Each value array is {first char of the key, table column 0, table column 1}, and keys beyond
     * the end of their table are skipped. Capital letters go into all four maps using the row with
     * their own index in keysCap, so in uyghurMap "Q" gets the same wKeyEn row as "q".
     */
    private static void InitializeMap() {
        if (uyghurMap.isEmpty()) {
            bInitializedMap = true;

            int i;
            for (i = 0; i < keys.length; i++) {
                uyghurMap.put(keys[i], new char[]{keys[i].charAt(0), wKeyEn[i][0], wKeyEn[i][1]});
            }

            for (i = 0; i < keys27.length; i++) {
                if (i < w27.length)
                    w27Map.put(keys27[i], new char[]{keys27[i].charAt(0), w27[i][0], w27[i][1]});
            }
            for (i = 0; i < keys34.length; i++) {
                if (i < w34.length)
                    w34Map.put(keys34[i], new char[]{keys34[i].charAt(0), w34[i][0], w34[i][1]});
            }
            for (i = 0; i < keys45.length; i++) {
                if (i < w45.length)
                    w45Map.put(keys45[i], new char[]{keys45[i].charAt(0), w45[i][0], w45[i][1]});
            }

            for (i = 0; i < keysCap.length; i++) {
                uyghurMap.put(keysCap[i], new char[]{keysCap[i].charAt(0), wKeyEn[i][0], wKeyEn[i][1]});
                w27Map.put(keysCap[i], new char[]{keysCap[i].charAt(0), w27[i][0], w27[i][1]});
                w34Map.put(keysCap[i], new char[]{keysCap[i].charAt(0), w34[i][0], w34[i][1]});
                w45Map.put(keysCap[i], new char[]{keysCap[i].charAt(0), w45[i][0], w45[i][1]});
            }
        }
    }

    /**
     * True for chars from UYGHUR_MIN to UYGHUR_MAX inclusive.
     */
    public static boolean isUyghurLanguage(char c) {
        if (UyghurKeyboardView.UYGHUR_MIN <= c
                && UyghurKeyboardView.UYGHUR_MAX >= c)
            return true;
        return false;
    }

}
