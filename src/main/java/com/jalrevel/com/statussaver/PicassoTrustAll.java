package com.jalrevel.com.statussaver;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * One Picasso instance shared by every caller in the process.
 */
public class PicassoTrustAll {

    private static Picasso instance;

    public static synchronized Picasso getInstance(Context context) {
        if (instance == null) {
            instance = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return instance;
    }
}
