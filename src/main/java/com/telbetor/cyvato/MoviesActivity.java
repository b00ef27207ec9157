/*
 * Holds two static settings only; showTitleSuffix starts false, so no suffix is added until
 * something sets it.
 */
package com.telbetor.cyvato;

/**
 * Only its two settings are used (nothing starts it as a screen): PlayerActivity adds titleSuffix to the shown name when
 * showTitleSuffix is set.
 */
public class MoviesActivity {
    public static boolean showTitleSuffix;
    public static String titleSuffix = "";
}
