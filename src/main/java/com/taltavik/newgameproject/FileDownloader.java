/*
 * Downloads one file by splitting its byte length into consecutive ranges and fetching each range
 * as a DownloadPart on its own thread into a numbered temp file. It then joins the temp files in
 * order into the destination. The calling thread stays inside download, polling part states once a
 * second until every part is complete or any part has failed. While parts run, showProgress or
 * showBackgroundProgress opens a Swing dialog on desktop or the Android progress dialog, and a
 * separate thread averages part progress into it every second. The static progressVisible flag
 * keeps a second dialog from opening, within this class it is cleared only by hideProgress, and
 * each dialog opening logs a downloadShown analytics event.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class FileDownloader {
    /**
     * Static, so shared by every downloader. Both show methods return early while it is true and
     * set it before building a dialog, and hideProgress resets it. An Android hide with the flag
     * already false does nothing.
     */
    public static boolean progressVisible = false;
    public JProgressBar progressBar;
    public JDialog progressDialog;
    public ArrayList<DownloadPart> downloadParts;
    /**
     * Holds 1 until the constructor sets it. Download may lower it for small files, and the new
     * value stays on the instance for later calls. The progress threads use it as the loop bound
     * over the parts list.
     */
    public int partCount = 1;

    public FileDownloader(int partCount) {
        // The requested count goes through Utility.clamp with bounds 1 and 10 and is then cast to
        // int.
        this.partCount = (int) Utility.clamp(1.0F, 10.0F, partCount);
    }

    /**
     * Logs downloadShown with the bundle and both flags. showProgress passes false for
     * isbackgroundToForeground and showBackgroundProgress passes true.
     */
    public final void sendDownloadShownEvent(String bundle, boolean isBackground, boolean isbackgroundToForeground) {
        DictionaryKeyValue dict = new DictionaryKeyValue();
        dict.put("isBackground", isBackground);
        dict.put("isbackgroundToForeground", isbackgroundToForeground);
        dict.put("bundle", bundle);
        AnalyticsManager.logEvent("downloadShown", dict, false);
    }

    /**
     * Blocks until the outcome is known and returns true only once every part has reached state 2
     * and the temp files are joined into destinationFile. A failed part or any exception returns
     * false after hiding progress. maxFileSize is taken as the exact byte length, since the ranges
     * are cut from it.
     */
    public boolean download(String bundle, String urlString, FileHandle destinationFile, long maxFileSize, boolean isBackground) {
        try {
            final FileHandle _destinationFile = destinationFile;
            final String _urlString = urlString != null && urlString.contains("http://")?  urlString.replace("http://","https://"):urlString ;
            // Keeps each part at least 512000 bytes by lowering the count. With maxFileSize
            // 1200000 and partCount 4, each part would be 300000, so partCount becomes 1200000 /
            // 512000 = 2 and each part is 600000.
            if (maxFileSize / partCount < 512000) partCount = (int) (maxFileSize / 512000); //Minimum size of each part
            // A file under 512000 bytes gives a count of 0 above, so it falls back to a single
            // part covering the whole range.
            if (partCount == 0) partCount = 1;
            // Integer division drops the remainder; the last part picks it up below.
            long partSize = maxFileSize / partCount;

            //Making download parts
            downloadParts = new ArrayList<>();

            for (int i = 0; i < partCount; i++) {
                long startRange = i * partSize;
                long endRange = startRange + partSize - 1;
                //Last Part
                if (i == partCount - 1) {
                    // The last part ends at the final byte so no bytes are lost. For example,
                    // 3000002 bytes in 3 parts gives a part size of 1000000 and ranges 0-999999,
                    // 1000000-1999999 and 2000000-3000001.
                    endRange = maxFileSize - 1;
                }
                // Each part writes to local storage at the destination's path plus .tmp and its
                // index, and that index fixes the join order later.
                DownloadPart part = new DownloadPart(_urlString, Gdx.files.local(destinationFile.path() + ".tmp" + i), startRange, endRange);
                downloadParts.add(part);
            }

            // Opened before any part thread starts; the dialog's own polling thread reads this
            // same parts list.
            showProgress(bundle, isBackground, downloadParts, maxFileSize);
            for (int i = 0; i < partCount; i++) {

                final DownloadPart part = downloadParts.get(i);
                // Starts one thread per part, and the threads are not joined. An exception marks
                // the part as state 3, which the polling loop below treats as failure.
                Thread t1 = new Thread(new Runnable() {
                    public void run() {
                        try {
                            part.download();
                        } catch (Exception e) {
                            if (Game.isDebugLogging) {
                                e.printStackTrace();
                            }
                            //Marking the part as failed
                            part.state = 3;
                        }
                    }
                });
                t1.start();
            }


            //Waiting for download completion
            boolean allPartsSuccess = false;
            boolean errorInAParts = false;

            // Leaves only by returning, either on the first failed part or once every part is
            // complete, and rechecks each second otherwise.
            while (true) {

                allPartsSuccess = true;
                errorInAParts = false;
                //Iterating on parts states (2: complete, 3 and 4: failed)
                for (int i = 0; i < partCount; i++) {
                    DownloadPart part = downloadParts.get(i);
                    if (part.state != 2)
                        allPartsSuccess = false;

                    // A failure stops the scan at once, so it takes precedence over a success
                    // verdict in the same pass.
                    if (part.state == 3 || part.state == 4) {
                        errorInAParts = true;
                        break;
                    }
                }

                //Error in a part download
                if (errorInAParts) {
                    hideProgress(isBackground);
                    return false;
                }

                //All parts are downloaded successfully
                if(allPartsSuccess) {

                    PlatformService.sleepThread(2000);
                    //Concat all temp files in one file in sequence
                    for (int i = 0; i < partCount; i++) {
                        DownloadPart part = downloadParts.get(i);
                        // The first part is written without append, so any earlier destination
                        // content is replaced. Later parts append in index order so the byte
                        // ranges follow each other. Each temp file is read whole and deleted once
                        // copied.
                        if (i == 0) {
                            _destinationFile.write(part.cacheFile.read(), false);
                        } else {
                            _destinationFile.write(part.cacheFile.read(), true);
                        }
                        part.cacheFile.delete();
                    }


                    hideProgress(isBackground);
                    System.out.println("File successfully downloaded: " + _urlString);
                    return true;
                }

                //Delay Loop to recheck the state of download after some interval
                PlatformService.sleepThread(1000);
            }

        } catch (Exception e) {
            // Any exception, such as one from reading or writing the temp files, hides progress
            // and reports failure.
            if (Game.isDebugLogging) {
                e.printStackTrace();
            }
            hideProgress(isBackground);
            return false;
        }
    }


    public void hideProgress(boolean isBackground) {
        // Background downloads never opened a dialog, so this returns without touching
        // progressVisible.
        if (isBackground) return;
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {

            // Dropping both references makes the next show call build a fresh bar and dialog,
            // since a new one is created only when progressBar is null.
            if (progressDialog != null) {
                progressDialog.setVisible(false);
                progressDialog = null;
                progressBar = null;
            }
        }
        //if Android
        else if (Gdx.app.getType() == Application.ApplicationType.Android) {
            System.out.println("Hiding progress bar");
            if(!progressVisible) return;
            // Dismissal runs through runOnUiThread2. A failure to dismiss is logged as a
            // DissmissException analytics event carrying the isBackground flag.
            com.taltavik.riextensions.utilities.Utility.runOnUiThread2(new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AndroidProgressDialogBox.dismiss();
                    } catch (Exception e) {
                        DictionaryKeyValue dict = new DictionaryKeyValue();
                        dict.put("isBackground", isBackground);
                        AnalyticsManager.logEvent("DissmissException", dict, false);
                        if (Game.isDebugLogging) {
                            e.printStackTrace();
                        }
                    }
                }
            }));

        }
        // Reached on desktop even when no dialog existed, so the flag is always cleared there.
        progressVisible = false;
    }

    public final void showProgress(String bundle, boolean isBackground, final ArrayList<DownloadPart> parts, long maxFileSize) {
        // Shows nothing for background downloads, while a dialog is already up, or when the parts'
        // average progress is already 99 or more.
        if (isBackground) return;
        if (progressVisible) return;

        /*
       Displaying progress bar on Parts download
        */
        int progressValue = 0;
        for (int i = 0; i < partCount; i++) {
            DownloadPart part = parts.get(i);
            progressValue += part.progress;
        }
        // Integer average over partCount, which must not exceed the size of parts; download builds
        // the list with the same count.
        progressValue /= partCount;
        if (progressValue >= 99) return;

        sendDownloadShownEvent(bundle, isBackground, false);

        //Check to avoid duplicate progress bars
        progressVisible = true;

        // The flag is already set while the dialog is built, so if building throws, later calls
        // still see a dialog as visible until hideProgress runs.
        try {

            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                // An existing bar is reused; otherwise a new one goes into a non-modal dialog,
                // because a modal dialog's setVisible(true) would block this thread until it
                // closed.
                if (progressBar == null) {
                    progressBar = new JProgressBar(0, 100);
                    progressBar.setPreferredSize(new Dimension(175, 20));
                    progressBar.setString("0 %");
                    progressBar.setStringPainted(true);
                    progressBar.setValue(0);
                    JOptionPane pane = new JOptionPane(progressBar, JOptionPane.INFORMATION_MESSAGE);
                    progressDialog = pane.createDialog(null, "Downloading...");
                    progressDialog.setModal(false);
                    progressDialog.setVisible(true);
                }

                // Polls every second and pushes the average into the bar. The null check covers
                // hideProgress clearing progressBar from another thread.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            while (true) {
                                // With 4 parts at 100, 100, 50 and 0, the value is (100 + 100 +
                                // 50 + 0) / 4 = 62.
                                int progressValue = 0;
                                boolean failed = false;
                                for (int i = 0; i < partCount; i++) {
                                    DownloadPart part = parts.get(i);
                                    progressValue += part.progress;
                                    if (part.state == 3 || part.state == 4) failed = true;
                                }
                                progressValue /= partCount;

                                if (progressBar != null) {
                                    progressBar.setValue(progressValue);
                                    progressBar.setString(progressValue + " %");
                                }

                                // The thread ends at 99, when a part has failed, or on an
                                // exception.
                                if (progressValue >= 99 || failed)
                                    return;

                                PlatformService.sleepThread(1000);
                            }

                        } catch (Exception e) {
                            if (Game.isDebugLogging) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                t.start();
            }


            //if Android
            else if (Gdx.app.getType() == Application.ApplicationType.Android) {
                {
                    // The Android dialog is opened directly, and the poller below posts each new
                    // value to it through runOnUiThread2.
                    AndroidProgressDialogBox.show();
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                while (true) {
                                    int progressValue = 0;
                                    boolean failed = false;
                                    for (int i = 0; i < partCount; i++) {
                                        DownloadPart part = parts.get(i);
                                        progressValue += part.progress;
                                        if (part.state == 3 || part.state == 4) failed = true;
                                    }
                                    progressValue /= partCount;

                                    // A final copy is needed because the anonymous Runnable can
                                    // only capture effectively final locals.
                                    final int progress = progressValue;
                                    com.taltavik.riextensions.utilities.Utility.runOnUiThread2(new Runnable() {
                                        @Override
                                        public void run() {
                                            AndroidProgressDialogBox.getInstance().setProgress(progress);
                                        }
                                    });
                                    System.out.println("Setting progress of AAndroid progress dialog " + progressValue);
                                    if (progressValue >= 99 || failed)
                                        return;

                                    PlatformService.sleepThread(1000);
                                }

                            } catch (Exception e) {
                                if (Game.isDebugLogging) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    t.start();

                }

            }
        } catch (Exception e) {
            if (Game.isDebugLogging) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Brings a download that already has parts into view. It reads the downloadParts field left by
     * download rather than taking a list, returns if no parts exist yet, and logs the shown event
     * with isbackgroundToForeground true. The isBackground argument describes this call, so
     * passing true shows nothing.
     */
    public void showBackgroundProgress(boolean isBackground, String bundle) {

        if (isBackground) return;
        if (downloadParts == null || downloadParts.size() == 0)
            return;

        if (progressVisible) return;
        /*
       Displaying progress bar on Parts download
        */
        int totalProgress = 0;
        for (int i = 0; i < partCount; i++) {
            DownloadPart part = downloadParts.get(i);
            totalProgress += part.progress;
        }
        totalProgress /= partCount;

        if (totalProgress >= 99) return;

        sendDownloadShownEvent(bundle, isBackground, true);

        //Check to avoid duplicate progress bars
        progressVisible = true;

        try {

            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                if (progressBar == null) {

                    progressBar = new JProgressBar(0, 100);
                    progressBar.setPreferredSize(new Dimension(175, 20));
                    progressBar.setString("0 %");
                    progressBar.setStringPainted(true);
                    progressBar.setValue(0);
                    JOptionPane pane = new JOptionPane(progressBar, JOptionPane.INFORMATION_MESSAGE);
                    progressDialog = pane.createDialog(null, "Downloading...");
                    progressDialog.setModal(false);
                    progressDialog.setVisible(true);
                }

                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            while (true) {
                                int progressValue = 0;
                                boolean failed = false;
                                for (int i = 0; i < partCount; i++) {
                                    // Reads the field on every pass, so a later download call that
                                    // replaces downloadParts also changes what this poller sums.
                                    DownloadPart part = downloadParts.get(i);
                                    progressValue += part.progress;
                                    if (part.state == 3 || part.state == 4) failed = true;
                                }
                                progressValue /= partCount;

                                if (progressBar != null) {
                                    progressBar.setValue(progressValue);
                                    progressBar.setString(progressValue + " %");
                                }

                                if (progressValue >= 99 || failed)
                                    return;

                                PlatformService.sleepThread(1000);
                            }

                        } catch (Exception e) {
                            if (Game.isDebugLogging) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                t.start();
            }
            //if Android
            else if (Gdx.app.getType() == Application.ApplicationType.Android) {
                {
                    AndroidProgressDialogBox.show();
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                while (true) {
                                    int progressValue = 0;
                                    boolean failed = false;
                                    for (int i = 0; i < partCount; i++) {
                                        DownloadPart part = downloadParts.get(i);
                                        progressValue += part.progress;
                                        if (part.state == 3 || part.state == 4) failed = true;
                                    }
                                    progressValue /= partCount;

                                    final int progress = progressValue;
                                    com.taltavik.riextensions.utilities.Utility.runOnUiThread2(new Runnable() {
                                        @Override
                                        public void run() {
                                            AndroidProgressDialogBox.getInstance().setProgress(progress);
                                        }
                                    });

                                    Debug.log("Setting progress of AAndroid progress dialog " + progressValue);
                                    if (progressValue >= 99 || failed)
                                        return;

                                    PlatformService.sleepThread(1000);
                                }

                            } catch (Exception e) {
                                if (Game.isDebugLogging) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    t.start();

                }
            }
        } catch (Exception e) {
            if (Game.isDebugLogging) {
                e.printStackTrace();
            }

        }
    }
}
