package com.solnora.ime.zangwen;

import android.content.Context;
import android.inputmethodservice.InputMethodService;

/**
 * Base of the input method service. The running service is the context that the keyboard view,
 * the tool popups and the engines use.
 */
public class OpenWnn extends InputMethodService {
    private static Context mAppContext = null;

    public static Context getAppContext() {
        return mAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = this;
    }
}
