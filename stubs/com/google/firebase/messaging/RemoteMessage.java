// Stand-in for Firebase's RemoteMessage: the message FCM hands to FirebaseMessagingService,
// built here by the host's side with its sender, notification payload (or null) and data.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Notification notification;
    private final Map<String, String> data;

    public RemoteMessage(String from, Notification notification, Map<String, String> data) {
        this.from = from;
        this.notification = notification;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {

        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
