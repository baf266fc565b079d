package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/**
 * Lists the images of an assets folder, whose callers load each one as a Bitmap (the folder's
 * atlas beside them is loaded on its own).
 */
public class FileAccess {

    /** Adds the .png files of folder to out; with recursive, those of its subfolders too. */
    public void listFiles(String folder, ArrayList<FileHandle> out, boolean recursive) {
        FileHandle[] entries = Gdx.files.internal(folder).list();
        for (int i = 0; i < entries.length; i++) {
            if (!entries[i].isDirectory()) {
                if (entries[i].extension().equals("png")) out.add(entries[i]);
            } else if (recursive) {
                listFiles(entries[i].path(), out, true);
            }
        }
    }
}
