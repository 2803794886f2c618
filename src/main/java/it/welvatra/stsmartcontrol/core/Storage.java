/*
 * Keeps a static path to a contents folder inside the app's files directory. init builds that path
 * and creates the folder, and getContentsPath returns null until init has run.
 */
package it.welvatra.stsmartcontrol.core;

import android.content.Context;

import java.io.File;

public class Storage {
    private final static String TAG = "Storage";
    private static final String DIR_CONTENTS = "contents";
    private static String mDirContents;

    public void init(Context context) {
        mDirContents = context.getFilesDir() + "/" + DIR_CONTENTS + "/";
        createDirectory(mDirContents);
    }

    /**
     * mkdir creates only the last folder, which works here because the app's files directory
     * already exists.
     */
    private void createDirectory(String path) {
        File f = new File(path);
        f.setExecutable(true);
        f.setReadable(true);
        f.setWritable(true);

        if (!f.exists()) {
            f.mkdir();
        }
    }

    public static String getContentsPath() {
        return mDirContents;
    }

    public static String getDirContents() {
        return DIR_CONTENTS;
    }

}
