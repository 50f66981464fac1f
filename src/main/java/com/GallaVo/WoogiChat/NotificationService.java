/*
 * Runs a repeating poll on its own HandlerThread. Each start reads the server address and the
 * user_id, app_version and app_key form fields from the UserInfomation preferences, posts them,
 * and schedules the next poll a minute later. A non-empty reply is committed under chat_data.
 * Unless the isRunning preference is true, it is also posted as a notification whose tap opens
 * RootActivity with the reply as its ChatData extra. mPoll marks the one current poll, so a
 * restart replaces the loop instead of adding a second one, and onDestroy quits the thread to end
 * polling.
 */
package com.GallaVo.WoogiChat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.GallaVo.WoogiChat.tools.HttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Polls the chat server; new chat data is stored for GetNotificationData and, while the app isn't
 * running, notified.
 */
public class NotificationService extends Service {

    private static final long POLL_INTERVAL_MS = 60 * 1000;

    private HandlerThread mPollThread;
    private Handler mPollHandler;
    /**
     * onStartCommand writes it on the main thread and the poll thread reads it, hence volatile.
     */
    private volatile Runnable mPoll;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences pre = getSharedPreferences("UserInfomation", MODE_PRIVATE);
        final String serverIp = pre.getString("server_ip", "");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", pre.getString("user_id", ""));
        params.put("app_version", pre.getString("app_version", ""));
        params.put("app_key", pre.getString("app_key", ""));

        if (mPollThread == null) {
            mPollThread = new HandlerThread("NotificationService");
            mPollThread.start();
            mPollHandler = new Handler(mPollThread.getLooper());
        }
        // A new start replaces the poll of the previous one.
        mPollHandler.removeCallbacksAndMessages(null);
        mPoll = new Runnable() {
            public void run() {
                // An unset server_ip reads as "" and skips the request, but the loop still
                // reschedules itself.
                if (!serverIp.equals("")) {
                    String reply = HttpRequest.sendPost(serverIp, params);
                    // sendPost returns "" on any failure, so a failed request stores and notifies
                    // nothing.
                    if (!reply.equals(""))
                        receivedChatData(reply);
                }
                // A poll under way when the service was started again stops here.
                if (mPoll == this)
                    mPollHandler.postDelayed(this, POLL_INTERVAL_MS);
            }
        };
        mPollHandler.post(mPoll);
        return START_STICKY;
    }

    private void receivedChatData(String chatData) {
        SharedPreferences pre = getSharedPreferences("UserInfomation", MODE_PRIVATE);
        pre.edit().putString("chat_data", chatData).commit();
        if (pre.getBoolean("isRunning", false))
            return;

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent open = new Intent(this, RootActivity.class);
        open.putExtra("ChatData", chatData);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT swaps in this intent's extras when a PendingIntent with request code
        // 0 already exists, so a tap always carries the newest reply.
        PendingIntent tap = PendingIntent.getActivity(this, 0, open,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("chat", "Chat", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, "chat");
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.sym_action_chat)
            .setContentTitle(pre.getString("app_name", ""))
            .setContentText(chatData)
            .setContentIntent(tap)
            .setAutoCancel(true);
        // The fixed id 1 makes each new reply replace the previous notification rather than add
        // another one.
        manager.notify(1, builder.build());
    }

    @Override
    public void onDestroy() {
        // Quitting the looper drops the pending delayed poll; the thread is null if no start ever
        // came.
        if (mPollThread != null)
            mPollThread.quit();
        super.onDestroy();
    }
}
