package com.fenrodor.emergencyandsafety.Notifications;

import java.util.Map;

/**
 * Body of a legacy Firebase Cloud Messaging send: the message's data and the token it goes to.
 */
public class Sender {
    /**
     * Field order gives the JSON order APIServiceTest compares: data, then to.
     */
    public Map<String, String> data;
    public String to;

    public Sender(Map<String, String> data, String to) {
        this.data = data;
        this.to = to;
    }
}
