/*
 * Builds a full-screen FrameLayout that holds a VideoView, puts it on top of the activity's
 * content and starts playback, all inside one runnable posted to the UI thread. The video's
 * completion listener and the optional Skip button share one close runnable, which removes the
 * layout from its parent. For an asset, the file is first copied into the app's files directory
 * and played from there.
 */
package com.taltavik.riextensions.ui.Video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Plays a cinematic full screen over the game, from a file path (fromSD) or from a copy of the
 * asset in the app's files; with showSkip a Skip button ends it early.
 */
public class CinematicVideoView {

    public static void playVideo(final String path, final boolean fromSD, final boolean showSkip) {
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                final Activity activity = (Activity) ExtensionManager.activity;
                final FrameLayout layout = new FrameLayout(activity);
                VideoView videoView = new VideoView(activity);
                layout.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Detaches the whole overlay, video and button together, by removing the layout
                // from whatever parent addContentView gave it.
                final Runnable close = new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) layout.getParent()).removeView(layout);
                    }
                };
                if (showSkip) {
                    Button skip = new Button(activity);
                    skip.setText("Skip");
                    skip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            close.run();
                        }
                    });
                    // Added after the VideoView, so it is drawn above the video, at the top-left
                    // corner since no gravity is given.
                    layout.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        close.run();
                    }
                });
                activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                String file = path;
                if (!fromSD) {
                    // For example, the asset path "intro.mp4" becomes the files directory followed
                    // by "/intro.mp4". The asset is copied there before setVideoPath reads it,
                    // because the VideoView is given a file path.
                    file = activity.getFilesDir() + "/" + path;
                    Utility.copyFileFromAssets2(path, file);
                }
                videoView.setVideoPath(file);
                videoView.start();
            }
        });
    }
}
