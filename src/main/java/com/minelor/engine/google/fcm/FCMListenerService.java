package com.minelor.engine.google.fcm;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.minelor.engine.utils.network.NetUtils;
import com.minelor.engine.utils.notification.NotificationUtils;

import java.util.Map;

import org.json.JSONObject;

public class FCMListenerService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        Log.i("FCMListener", "onNewToken");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Reads "message" and "url" from the data payload; a missing key gives null.
        Map<String, String> data = message.getData();
        JSONObject jsonObject = new JSONObject(data);
        Log.i("FCMListener", "onMessageReceived " + jsonObject.toString());
        String content = data.get("message");
        String url = data.get("url");
        showNotification(content, url);
    }

    /**
     * URL-decodes the text, then turns spaces back into '+', since URL decoding turns '+' into a
     * space and that breaks Base64. The result is read as UTF-8. Any failure yields "".
     */
    private String decodeMessage(String encoded) {
        String value = "";
        try {
            byte[] data = Base64.decode(NetUtils.urlDecode(encoded).replace(" ", "+"), Base64.DEFAULT);
            value = new String(data, "UTF-8");
        } catch (Exception e) {
            Log.e("FCMListener", e.getMessage());
        }
        return value;
    }

    private void showNotification(String content, String url) {
        Log.d("FCMListener","FCM receive:" + content);
        // Empty or absent content shows nothing. A null url stays null instead of being decoded.
        if (!TextUtils.isEmpty(content)) {
            String message = decodeMessage(content);
            if (url == null) {
                url = null;
            } else {
                url = decodeMessage(url);
            }
            Log.d("FCMListener","FCM receive after decode message:" + message);
            Log.d("FCMListener","FCM receive after decode url:" + url);
            NotificationUtils.showNotification(this, message, url);
        }
    }
}
