/*
 * Declares an empty PopupWindow class in this package, with no members.
 */
package com.priveno;

public class PopupWindow {
}
