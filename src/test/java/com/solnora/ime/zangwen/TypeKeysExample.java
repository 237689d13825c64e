package com.solnora.ime.zangwen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command of the README: feeds the key codes of -Dkeys (default: q and w) to the
 * keyboard view of the running input method and prints the editor's text.
 */
@RunWith(RobolectricTestRunner.class)
public class TypeKeysExample {
    @Test
    public void typeKeys() {
        ImeHarness ime = new ImeHarness();
        for (String code : System.getProperty("keys", "113,119").split(",")) {
            ime.tap(Integer.parseInt(code.trim()));
        }
        System.out.println("Editor text: " + ime.text());
    }
}
