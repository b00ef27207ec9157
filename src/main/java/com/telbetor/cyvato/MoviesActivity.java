package com.telbetor.cyvato;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Only its two settings are used: PlayerActivity adds titleSuffix to the shown name when
 * showTitleSuffix is set.
 */
public class MoviesActivity extends AppCompatActivity {
    public static boolean showTitleSuffix;
    public static String titleSuffix = "";
}
