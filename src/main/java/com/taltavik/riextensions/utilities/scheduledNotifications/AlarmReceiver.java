/*
 * Turns a fired alarm broadcast into a system notification. onReceive hands the intent to
 * SendNotification, an AsyncTask. Its doInBackground downloads the image named by the image_url
 * extra, when there is one, and derives a single colour from it. Its onPostExecute then runs on
 * the main thread and builds the notification from the intent's ID, title, content and
 * payload_data extras. Nothing is posted while ExtensionManager.resumed is true. Tapping the
 * notification opens the app's launch activity, and dismissing it broadcasts to
 * DeleteBroadcastReceiver.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

public class AlarmReceiver  extends BroadcastReceiver{


    @Override
    public void onReceive(Context context, Intent intent) {
        Debug.log("Received pending intent with context = " + context + " and intent = " + intent);
        // The 999 default only affects this log line; the notification itself reads ID with a
        // default of 0.
        Debug.log("ID = " + intent.getIntExtra("ID", 999));

        // The work moves off the main thread because the image download blocks; the task keeps the
        // receiver's context and intent for the posting step.
        new SendNotification(context, intent).execute();
    }



    /**
     * Non-static inner class, so each task also holds a reference to its AlarmReceiver.
     * doInBackground runs first and sets dominantColor, which onPostExecute reads only when the
     * returned bitmap is non-null.
     */
    public class SendNotification extends AsyncTask<Void, Void, Bitmap> {

        public Context context;
        public Intent intent;

        /**
         * Only set when a bitmap was downloaded; otherwise it stays 0 and the text-only layout
         * does not read it.
         */
        public int dominantColor;

        public SendNotification(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public Bitmap doInBackground(Void... voids) {
            try {
                // Without the extra, or on any exception while downloading, null is returned and
                // the text-only layout is used later.
                String imageUrl = intent.hasExtra("image_url") ? intent.getStringExtra("image_url") : null;
                Bitmap bitmap = null;
                if (imageUrl != null) {
                    bitmap = Utility.downloadBitmap(imageUrl);
                }
                if (bitmap != null) {
                    dominantColor = extractDominantColor(bitmap);
                }
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public final int extractDominantColor(Bitmap bitmap) {
            // Scaling to a single filtered pixel reduces the whole image to one colour, which
            // serves as the notification tint.
            Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
            int dominantColor = smallBitmap.getPixel(0, 0);
            // Only the scaled copy is freed; the downloaded bitmap is still needed for the big
            // picture and large icon.
            smallBitmap.recycle();
            return dominantColor;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                // Masking keeps the low 28 bits of the clock, giving a non-negative request code
                // from 0 to 268435455. Each posting therefore gets its own content and delete
                // PendingIntents, so FLAG_UPDATE_CURRENT does not rewrite the extras of an earlier
                // notification's intents.
                int finalID = (int) (System.currentTimeMillis() & 0xfffffffL);

                Debug.log("ExtensionManager.isAppInForeground = "+ ExtensionManager.resumed);
                // Notifications are suppressed while ExtensionManager.resumed is true; the log
                // line treats that flag as the app being in the foreground.
                if(!ExtensionManager.resumed){
                    android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    // Sets the name and description of the notification channel in Android 8.0 and above
                    String name = "RENDERED_IDEAS";
                    int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
                    String description = "RENDERED_IDEAS_NOTIFICATION";
                    // Channels exist only from API 26. The channel is created again on every
                    // posting under the fixed id default, which the builder below must match.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String CHANNEL_ID = "default";
                        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                        channel.setDescription(description);
                        // This replaces the IMPORTANCE_DEFAULT given to the constructor, so the
                        // channel is registered with high importance.
                        channel.setImportance(android.app.NotificationManager.IMPORTANCE_HIGH);
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(channel);
                        }
                    }

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
                    builder.setContentTitle(intent.getStringExtra("title"));
                    if(bitmap != null){
                        // bigLargeIcon(null) hides the large icon in the expanded view so only the
                        // big picture shows; the tint uses the colour computed in doInBackground.
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null));
                        builder.setColorized(true);
                        builder.setColor(dominantColor);
                        builder.setContentText(intent.getStringExtra("content"));
                        builder.setLargeIcon(bitmap);

                    }else{
                        // Without an image, the full content is shown as expandable text and a
                        // bundled drawable serves as the large icon.
                        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(intent.getStringExtra("content")));

                        // set large icon
                        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.b);
                        builder.setLargeIcon(largeIcon);
                    }
                    builder.setSmallIcon(R.drawable.c);
                    // The content also appears as sub-text in both layouts.
                    builder.setSubText(intent.getStringExtra("content"));

                    // PRIORITY_MAX matters on versions before channels; from API 26 the channel
                    // importance governs.
                    builder.setPriority(NotificationCompat.PRIORITY_MAX);

                    Intent mLaunchIntent = null;
                    // The launch intent opens the app's entry activity. It is null if the package
                    // declares none, and then no extras are attached.
                    mLaunchIntent = context.getPackageManager().getLaunchIntentForPackage(
                            context.getPackageName());
                    if (mLaunchIntent != null) {
                        // Carries the scheduled ID, not finalID, to the activity that opens on
                        // tap.
                        mLaunchIntent.putExtra("ID", intent.getIntExtra("ID", 0));

                        if (intent.hasExtra("payload_data")) {
                            String payloadData = intent.getStringExtra("payload_data");
                            // Empty payloads are not forwarded, so the activity sees payload_data
                            // only when it has content.
                            if (payloadData != null && !payloadData.isEmpty()) {
                                mLaunchIntent.putExtra("payload_data", payloadData);
                            }
                        }
                    }

                    PendingIntent contentIntent = null;
                    // From API 23, FLAG_IMMUTABLE is added; Android 12 and later reject
                    // PendingIntents that lack a mutability flag.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        contentIntent = PendingIntent.getActivity(context.getApplicationContext(), finalID, mLaunchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        contentIntent = PendingIntent.getActivity(context.getApplicationContext(), finalID, mLaunchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    builder.setAutoCancel(true);
                    // Dismissal reports the same scheduled ID. Sharing finalID with the content
                    // intent causes no clash, since one is an activity PendingIntent and the other
                    // a broadcast one.
                    Intent deleteIntent = new Intent(context, DeleteBroadcastReceiver.class);
                    deleteIntent.putExtra("ID", intent.getIntExtra("ID", 0));
                    PendingIntent deletePendingIntent = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        deletePendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), finalID, deleteIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        deletePendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), finalID, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    builder.setContentIntent(contentIntent);
                    builder.setDeleteIntent(deletePendingIntent);
                    builder.build();

                    //notify
                    if (notificationManager != null) {
                        // Posting under the scheduled ID means a later alarm with the same ID
                        // replaces this notification rather than adding another.
                        notificationManager.notify(intent.getIntExtra("ID", 0), builder.build());
                    }


                }
            }catch (Exception e){
                // Any failure while building or posting is only printed; the alarm has already
                // fired, so this notification is lost.
                e.printStackTrace();
            }
        }
    }
}
