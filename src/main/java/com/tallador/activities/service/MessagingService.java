/*
 * When f gets a v whose d() map has entries, it copies the title, description, type, content and
 * flowid values into extras of an intent for MainActivity, wraps it in a pending intent and posts
 * one notification with a fixed ID. After that, for every message, it may fill the message's d
 * field from b through t.
 */
package com.tallador.activities.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import c.h.e.o;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.tallador.activities.R;
import com.tallador.activities.activity.MainActivity;

import d.d.b.t.t;
import d.d.b.t.v;

public class MessagingService extends FirebaseMessagingService {

    public MessagingService() {
    }

    @Override
    public void h(String token) {
        handleNewToken();

    }

    public final void handleNewToken() {
    }

    @Override
    public void f(v remoteMessage) {
        // A message with no entries posts nothing but still reaches the d field step at the end.
        if (remoteMessage.d().size() > 0) {
            String title = remoteMessage.d().get("title");
            String description = remoteMessage.d().get("description");
            String type = remoteMessage.d().get("type");
            String content = remoteMessage.d().get("content");
            String offer_flow_id = remoteMessage.d().get("flowid");

            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TAG_NOTIFICATION_TYPE", type);
            intent.putExtra("TAG_NOTIFICATION_TITLE", title);
            intent.putExtra("TAG_NOTIFICATION_DESCRIPTION", description);
            intent.putExtra("TAG_NOTIFICATION_CONTENT", content);
            intent.putExtra("TAG_NOTIFICATION_OFFER_FLOW_ID", offer_flow_id);

            int requestCode = 0;
            // The fixed request code 0 makes every message reuse one pending intent;
            // FLAG_UPDATE_CURRENT swaps in the newest extras and FLAG_ONE_SHOT lets it fire once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            //Set sound of notification
            String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            o notificationBuilder =
                    new o(this, NOTIFICATION_CHANNEL_ID);

            notificationBuilder.t.icon = R.mipmap.ic_launcher_new;
            // A null or empty title falls back to the app name, so a message that carries only a
            // description still gets a heading.
            notificationBuilder.e(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);
            notificationBuilder.d(description);
            notificationBuilder.c(true);
            notificationBuilder.g(defaultSoundUri);
            notificationBuilder.f = pendingIntent;

            NotificationManager notificationManager =
                    (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a notification is shown only on an existing channel; repeating the
                // call with the same ID keeps that channel's importance.
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            // The constant ID 0 makes each new message replace the previous notification instead
            // of stacking.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.a());
        }

        // Lazily parse the notification payload from the message bundle
        if (remoteMessage.d == null && t.l(remoteMessage.b)) {
            remoteMessage.d = new v.a_2(new t(remoteMessage.b), null);
        }

    }

}
