/*
 * Holds an app name and current version string, exposed through getters; the empty constructor
 * leaves both null.
 */
package com.jalrevel.com.statussaver;

public class CurrentVersionClass
{
    private String current_version;
    private String app_name;

    public String getApp_name() {
        return app_name;
    }

    public  CurrentVersionClass()
    {


    }
    public String getCurrent_version() {
        return current_version;
    }
}
