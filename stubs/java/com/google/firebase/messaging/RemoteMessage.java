package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's message: a sender, its data payload and, when it has one,
 * a notification with a body.
 */
public class RemoteMessage {

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /** Makes a message as Firebase hands it over; a null body makes a data-only message. */
    public RemoteMessage(String from, Map<String, String> data, String body) {
        this.from = from;
        this.data = data != null ? data : new HashMap<String, String>();
        this.notification = body != null ? new Notification(body) : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
