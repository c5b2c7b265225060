/*
 * Turns incoming Firebase data messages into notifications and ignores messages with an empty data
 * map. The title, text, image address and a video id are read from fixed keys. Tapping the
 * notification opens DemoActivity with that id as PlayYoutubeVideo. The image is fetched through
 * the shared Volley queue, and the notification is posted from the request callback: with the
 * picture in big-picture style on success, and without it on error.
 */
package in.lantevio.www.smartlearningin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class FcmMessagingService extends FirebaseMessagingService {
    private NotificationManager notificationManager;

    /**
     * Looks up the system service once and caches it for later channel creation.
     */
    private NotificationManager getNotificationManager(){
        if (notificationManager == null){
            notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    @Override
    public void onMessageReceived(RemoteMessage firebaseMessage) {

        if (firebaseMessage.getData().size() > 0) {
            final String FCMTitle = firebaseMessage.getData().get("FCMTitle");
            final String FCMMessage = firebaseMessage.getData().get("FCMMessage");
            String FCMIMage = firebaseMessage.getData().get("FCMIMage");
            String FCMData = firebaseMessage.getData().get("FCMData");

            Intent intent = new Intent(FcmMessagingService.this, DemoActivity.class);
            intent.putExtra("PlayYoutubeVideo",FCMData);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The current time as request code gives each message its own PendingIntent, so a tap
            // opens the video id from that message rather than an earlier one. PendingIntent
            // matching ignores extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(FcmMessagingService.this,(int)System.currentTimeMillis(),intent,0);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            String CHANNEL_ID = "smartChannel";
            // Notification channels exist only from API 26. Creating an existing channel id keeps
            // the settings the user already has and can only change its name and description.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,"www.eduportal.example",NotificationManager.IMPORTANCE_HIGH);
                // Configure the notification channel.
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                // The values alternate wait and vibrate times in milliseconds, starting with a 100
                // ms wait.
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationChannel.setDescription("New Message from www.eduportal.example");
                notificationChannel.setShowBadge(true);

                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                getNotificationManager().createNotificationChannel(notificationChannel);
            }

            // The builder is final so the Volley callbacks can finish and post it later. On
            // versions before API 26 the channel id is ignored.
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
            builder.setContentTitle(FCMTitle);
            builder.setContentText(FCMMessage);
            builder.setContentIntent(pendingIntent);
            builder.setSound(soundUri);
            builder.setSmallIcon(R.mipmap.ic_launcher_tr);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_new));
            builder.setAutoCancel(true);
            //get Image
            ImageRequest lRequest = new ImageRequest(FCMIMage,new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    Random random = new Random();
                    // nextInt(15) gives 0 to 14, so ids fall in 65 to 79. A new message can reuse
                    // an id and replace a notification that is still showing.
                    int notificationId = random.nextInt(15) + 65;

                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(response).bigPicture(response).setSummaryText(FCMMessage));
                    ((NotificationManager)FcmMessagingService.this.getSystemService(NOTIFICATION_SERVICE)).notify(notificationId,builder.build());
                    builder.setLargeIcon(response);
                }

            }, 0, 0, null,
                    Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Without its picture the message is still posted, under an id drawn the same
                    // way.
                    ((NotificationManager)FcmMessagingService.this.getSystemService(NOTIFICATION_SERVICE)).notify(new Random().nextInt(15) + 65,builder.build());
                }
            });

            // Nothing is shown until this request completes, because both listeners above do the
            // posting.
            VolleySingleton.getInstance(FcmMessagingService.this).addToRequestQueue(lRequest);
        }
    }

}
