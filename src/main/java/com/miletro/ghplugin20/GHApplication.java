package com.miletro.ghplugin20;

import android.app.Application;
import android.util.Log;

public class GHApplication extends Application {

    
    /**
     * Makes sure the AsyncTask class is loaded before the application starts
     */
    @Override
    public void onCreate() {

        Log.i("Unity", "Checking for AsyncTask");
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {

        }

        super.onCreate();

    }

}
