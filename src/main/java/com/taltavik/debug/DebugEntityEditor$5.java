/*
 * Polls every 500 ms until folderPath/skeleton.png exists, copies it to (editor.fileIndex -
 * 1)_ref.png in the same folder, waits one second and passes the copy to
 * DebugEntityEditor.createEntityFromPath. Both fields must be set before run.
 */
package com.taltavik.debug;

import com.taltavik.platform.PlatformService;

import java.io.File;

public class DebugEntityEditor$5 implements Runnable {

    public String folderPath;
    public DebugEntityEditor editor;
    @Override
    public void run() {
        while (true) {
            if (new File(folderPath + "/skeleton.png").exists()) {
                //Ok, copy it
                DebugEntityEditor.copyFileSafe(new File(folderPath + "/skeleton.png"), new File(folderPath + "/" + (editor.fileIndex - 1) + "_ref.png"));
                // copyFileSafe never throws, so this pause and the create call still run when the
                // copy failed.
                PlatformService.sleepThread(1000);
                DebugEntityEditor.createEntityFromPath(new String[]{folderPath + "/" + (editor.fileIndex - 1) + "_ref.png"});
                break;
            }
            PlatformService.sleepThread(500);
        }
    }
}
