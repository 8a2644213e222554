/*
 * Turns Firebase Cloud Messaging data messages into system notifications that open the matching
 * letter screen. onMessageReceived only logs the notification payload and passes the title,
 * message, click_action and raw_data values of the data payload to sendNotification.
 * sendNotification parses raw_data as JSON and, depending on click_action, points the intent at
 * the incoming- or outgoing-letter detail screen with the JSON fields copied into extras;
 * otherwise the intent opens MainActivity. It then makes sure a notification channel exists on
 * Android O and later and posts the notification under the fixed id AppConfig.NOTIFICATION_ID, so
 * each new notification replaces the one before it.
 */
package service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.AppConfig;
import helper.GeneralHelper;

import im.digitaloffice.desa.MainActivity;
import im.digitaloffice.desa.R;
import im.digitaloffice.desa.SuratKeluarDetailActivity;
import im.digitaloffice.desa.SuratMasukDetailActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMsgService extends FirebaseMessagingService {

    private String notification_id;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("_debug", "message from : " + remoteMessage.getFrom());
        if (remoteMessage == null) {
            return;
        }

        // The notification payload is only logged; a visible notification is built only from the
        // data payload below.
        if (remoteMessage.getNotification() != null) {
            Log.d("_debug", "notification message : " + remoteMessage.getNotification().getBody());
            Log.d("_debug", "notification title: " + remoteMessage.getNotification().getTitle());
        }

        // A message with an empty data payload shows no notification.
        if (remoteMessage.getData().size() > 0) {
            Log.d("_debug", "Data payload : " + remoteMessage.getData().toString());
            try {
                Map<String, String> data = remoteMessage.getData();
                sendNotification(data.get("title"), data.get("message"), data.get("click_action"), data.get("raw_data"));
            } catch (Exception e) {
                Log.d("_debug", "exception:"+e.getMessage());
            }
        }
    }

    private void sendNotification(String title, String message, String click_action, String raw_data) {
        //Creating new intent
        Intent intent = new Intent(this, MainActivity.class);
        GeneralHelper helper = new GeneralHelper(getApplicationContext());

        try {
            // raw_data must be a JSON object string; if parsing fails, the JSONException catch
            // leaves the MainActivity intent in place.
            JSONObject jsonObject = new JSONObject(raw_data);
            // Each case replaces the intent first and then reads fields with getString, which
            // throws if a key is missing; a missing key therefore leaves the new intent holding
            // only the extras copied before it.
            if (click_action.equals("surat_masuk")) {
                intent = new Intent(this, SuratMasukDetailActivity.class);
                intent.putExtra("gambar", jsonObject.getString("gambar"));
                intent.putExtra("judul", jsonObject.getString("judul"));
                // The tanggal value goes through GeneralHelper.convertDate before it is passed on
                // as an extra.
                intent.putExtra("tanggal", helper.convertDate(jsonObject.getString("tanggal")));
                intent.putExtra("ringkasan", jsonObject.getString("ringkasan"));
                intent.putExtra("file", jsonObject.getString("file"));
                intent.putExtra("id_surat_masuk", jsonObject.getString("id_surat_masuk"));
                intent.putExtra("flag", jsonObject.getString("flag"));
            }

            else if(click_action.equals("disposisi")) {
                // Disposition messages are split by flag_disposisi: "masuk" opens the
                // incoming-letter screen, and any other value opens the outgoing-letter screen.
                if (jsonObject.getString("flag_disposisi").equals("masuk")){
                    intent = new Intent(this, SuratMasukDetailActivity.class);
                    intent.putExtra("gambar", jsonObject.getString("gambar"));
                    intent.putExtra("judul", jsonObject.getString("judul"));
                    intent.putExtra("tanggal", helper.convertDate(jsonObject.getString("tanggal")));
                    intent.putExtra("ringkasan", jsonObject.getString("ringkasan"));
                    intent.putExtra("file", jsonObject.getString("file"));
                    intent.putExtra("id_surat_masuk", jsonObject.getString("id_surat_masuk"));
                    intent.putExtra("flag", jsonObject.getString("flag"));
                    intent.putExtra("catatan", jsonObject.getString("catatan"));
                    intent.putExtra("id_disposisi", jsonObject.getString("id_disposisi"));
                    // jenis carries the flag_disposisi value here, which is always "masuk" in this
                    // branch.
                    intent.putExtra("jenis", jsonObject.getString("flag_disposisi"));
                } else {
                    intent = new Intent(this, SuratKeluarDetailActivity.class);
                    intent.putExtra("perihal", jsonObject.getString("perihal"));
                    intent.putExtra("jenis",jsonObject.getString("jenis"));
                    intent.putExtra("tanggal",helper.convertDate(jsonObject.getString("tanggal")));
                    intent.putExtra("file",jsonObject.getString("file"));
                    intent.putExtra("id_surat_keluar",jsonObject.getString("id_surat_keluar"));
                    // This payload does not supply file_verifikasi or file_draft, so empty strings
                    // are passed in their place.
                    intent.putExtra("file_verifikasi","");
                    intent.putExtra("file_draft","");
                    intent.putExtra("flag",jsonObject.getString("flag"));
                    intent.putExtra("catatan", jsonObject.getString("catatan"));
                    intent.putExtra("id_disposisi", jsonObject.getString("id_disposisi"));
                }
            }

            else if(click_action.equals("verifikasi")){
                intent = new Intent(this, SuratKeluarDetailActivity.class);
                intent.putExtra("perihal", jsonObject.getString("perihal"));
                intent.putExtra("jenis",jsonObject.getString("jenis"));
                intent.putExtra("tanggal",helper.convertDate(jsonObject.getString("tanggal")));
                intent.putExtra("file",jsonObject.getString("file"));
                intent.putExtra("id_surat_keluar",jsonObject.getString("id_surat_keluar"));
                intent.putExtra("file_verifikasi",jsonObject.getString("file_verifikasi"));
                intent.putExtra("file_draft",jsonObject.getString("file_draft"));
                // flag is fixed to the action name instead of being read from the payload; the ttd
                // and tembusan cases below do the same with their own names.
                intent.putExtra("flag","verifikasi");
                intent.putExtra("status",jsonObject.getString("status"));
            }

            else if(click_action.equals("ttd")){
                intent = new Intent(this, SuratKeluarDetailActivity.class);
                intent.putExtra("perihal", jsonObject.getString("perihal"));
                intent.putExtra("jenis", jsonObject.getString("jenis"));
                intent.putExtra("tanggal",helper.convertDate(jsonObject.getString("tanggal")));
                intent.putExtra("file",jsonObject.getString("file"));
                intent.putExtra("id_surat_keluar",jsonObject.getString("id_surat_keluar"));
                intent.putExtra("file_verifikasi",jsonObject.getString("file_verifikasi"));
                intent.putExtra("file_draft",jsonObject.getString("file_draft"));
                intent.putExtra("flag","ttd");
                intent.putExtra("status",jsonObject.getString("status"));
            }

            else if(click_action.equals("tembusan")){
                intent = new Intent(this, SuratKeluarDetailActivity.class);
                intent.putExtra("perihal", jsonObject.getString("perihal"));
                intent.putExtra("jenis", jsonObject.getString("jenis"));
                intent.putExtra("tanggal",helper.convertDate(jsonObject.getString("tanggal")));
                intent.putExtra("file",jsonObject.getString("file"));
                intent.putExtra("id_surat_keluar",jsonObject.getString("id_surat_keluar"));
                intent.putExtra("file_verifikasi",jsonObject.getString("file_verifikasi"));
                intent.putExtra("file_draft",jsonObject.getString("file_draft"));
                intent.putExtra("flag","tembusan");
                // Unlike verifikasi and ttd, this case passes the tembusan id and no status extra.
                intent.putExtra("id_surat_keluar_tembusan",jsonObject.getString("id_surat_keluar_tembusan"));
            }
        } catch (JSONException e) {
            Log.d("_debug", e.getMessage());
        }

        // If the target activity is already in the task, the activities above it are closed and it
        // is brought to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is the same for every notification, so FLAG_UPDATE_CURRENT replaces the
        // extras of any earlier pending intent with this one's, and FLAG_ONE_SHOT lets it be used
        // only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The package name is used as the channel id, so every message posts to the same channel.
        String NOTIFICATION_CHANNEL_ID = getPackageName();
        String NOTIFICATION_CHANNEL_NAME = getResources().getString(R.string.app_name);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O; creating one again with the same id does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_MAX;
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);
                notificationChannel.setDescription(NOTIFICATION_CHANNEL_NAME);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                // The pattern is delay 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms.
                notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // The channel id is needed on Android O and later, and the compat builder ignores it on
        // older versions.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // Before Android O the notification's own priority decides how prominently it is shown;
        // from O on, the channel's importance set above decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        } else {
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        }

        // Reusing one id means only the latest notification stays visible.
        notificationManager.notify(AppConfig.NOTIFICATION_ID, notificationBuilder.build());
    }
}
