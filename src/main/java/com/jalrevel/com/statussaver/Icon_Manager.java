/*
 * Lets screens share one Typeface per font asset instead of loading the font again for each view;
 * Hashtable synchronizes each get and put.
 */
package com.jalrevel.com.statussaver;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class Icon_Manager {

    private static Hashtable<String, Typeface> cached_icons = new Hashtable<>();

    /**
     * Typefaces are cached per asset path for the whole process.
     */
    public static Typeface getIcons(String assetPath, Context context){
        Typeface tf = cached_icons.get(assetPath);
        if (tf == null) {
            tf = Typeface.createFromAsset(context.getAssets(), assetPath);
            cached_icons.put(assetPath, tf);
        }
        return tf;
    }

}
