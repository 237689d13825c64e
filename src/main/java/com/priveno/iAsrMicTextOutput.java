/*
 * Callback that receives each recognized text string from the speech classes.
 */
package com.priveno;

public interface iAsrMicTextOutput {
    public void output( String txt );
}
