/*
 * onCreate runs before any screen. It keeps the instance for getApp and creates the photo, movie
 * and thumbnail folders under the app's external files directory, storing their paths in Util. The
 * static fields hold state the screens share for the life of the process.
 */
package com.tortetec;

import android.app.Application;

import com.tortetec.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: state shared by the screens, and the local folders made at start.
 */
public class MyApp extends Application {
    private static MyApp app;
    /** 1 shows the record screen, 0 the photo screen. */
    public static int page = 1;
    public static boolean isExit = false;
    public static boolean isDowloading = false;
    public static boolean isOnPause = false;
    public static boolean showC = false;
    public static boolean HAS_DOUBLE = false;
    public static int WHICH = 0;
    /** Movie size labels and, at the same positions, the indexes the camera takes. */
    public static List<String> movieList = new ArrayList<>();
    /**
     * Must keep the same length and order as movieList: entry i is the index sent for label i.
     */
    public static List<String> movieIndexList = new ArrayList<>();
    public static ArrayList<String> URLIST = new ArrayList<>();
    public static ArrayList<String> NAMELIST = new ArrayList<>();

    public static MyApp getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        File root = getExternalFilesDir(null);
        Util.local_photo_path = folder(root, "photo");
        Util.local_movie_path = folder(root, "movie");
        Util.local_thumbnail_path = folder(root, "thumbnail");
    }

    private static String folder(File root, String name) {
        File dir = new File(root, name);
        // An existing folder is left as it is, and mkdirs also makes any missing parents.
        dir.mkdirs();
        return dir.getPath();
    }
}
