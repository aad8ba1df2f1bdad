/*
 * Stand-in for the native long link to the backend (not served anywhere). It keeps the messages
 * the app sends (message id and body, e.g. 100 login, 105 classroom status) in the order sent, and
 * hands what the server pushes to the listener on the main thread while the link is up. It opens
 * no connection: jni_reliable_init(host) brings the link up at once (the listener hears
 * onConnectNotify(0)), jni_reliable_destroy() takes it down; the listener stays set.
 */
package com.reliable;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ReliableApi {
    private static OnReliableListener listener;
    private static byte[] token;
    private static boolean up;
    private static final List<Sent> sent = new ArrayList<>();

    public static class Sent {
        public final int msgId;
        public final String body;

        Sent(int msgId, String body) {
            this.msgId = msgId;
            this.body = body;
        }
    }

    public static synchronized void setOnReliableListener(OnReliableListener l) {
        listener = l;
    }

    public static synchronized int jni_reliable_send_message(int msgId, byte[] data) {
        sent.add(new Sent(msgId, new String(data, StandardCharsets.UTF_8)));
        return 0;
    }

    public static synchronized void jni_reliable_set_token(byte[] data) {
        token = data;
    }

    public static synchronized int jni_reliable_init(byte[] host) {
        up = true;
        deliver(l -> l.onConnectNotify(0));
        return 0;
    }

    public static synchronized int jni_reliable_destroy() {
        up = false;
        return 0;
    }

    public static synchronized byte[] getToken() {
        return token;
    }

    public static synchronized List<Sent> getSentMessages() {
        return new ArrayList<>(sent);
    }

    /**
     * A push from the server.
     */
    public static void push(int msgId, byte[] message) {
        deliver(l -> l.onMessage(msgId, message));
    }

    /**
     * An error the link reports (1: the link must be rebuilt, 2: the account logged in elsewhere).
     */
    public static void error(int errorCode) {
        deliver(l -> l.onError(errorCode));
    }

    private interface Call {
        void on(OnReliableListener l);
    }

    private static void deliver(Call call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            OnReliableListener l;
            synchronized (ReliableApi.class) {
                l = up ? listener : null;
            }
            if (l != null) {
                call.on(l);
            }
        });
    }
}
