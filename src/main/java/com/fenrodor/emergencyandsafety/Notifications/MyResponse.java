package com.fenrodor.emergencyandsafety.Notifications;

/**
 * Reply to a legacy Firebase Cloud Messaging send; success counts the messages taken.
 */
public class MyResponse {
    /**
     * Only success is read; Gson skips the reply's other fields.
     */
    public int success;
}
