/*
 * Pairs a call id with its rating and a start value in seconds, all set through the one
 * constructor.
 */
package com.evrevia.olelo.api.model;

public class CallRating {

    public CallRating(String callId, float rating, long startSeconds) {
        this.callId = callId;
        this.rating = rating;
        this.startSeconds = startSeconds;
    }

    public String callId;
    public float rating;
    public long startSeconds;
}
