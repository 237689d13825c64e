/*
 * Declares an empty SettingsView class, with no fields or methods.
 */
package com.priveno;

public class SettingsView {
}
