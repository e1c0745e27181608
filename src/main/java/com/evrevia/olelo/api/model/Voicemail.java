/*
 * Voicemail entry read from JSON with every value held as a string. Entries order by start time,
 * parsed from a decimal seconds string into milliseconds.
 */
package com.evrevia.olelo.api.model;

import timber.log.Timber;

public class Voicemail implements Comparable<Voicemail> {

    private String from;
    private String cnam;
    private String ani;
    private String attribute;
    private String duration;
    private String type;
    private String id;
    private String isnew;
    private String start;
    private String text;

    @Override
    public int compareTo(Voicemail another) {
        // A null argument sorts before this one. Otherwise the sign of the start difference
        // decides, so equal starts compare as 0.
        if (another == null) return 1;
        long delta = this.getStart() - another.getStart();
        return delta > 0 ? 1 : (delta < 0 ? -1 : 0);
    }

    public String getAni() {
        return ani;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getCnam() {
        return cnam;
    }

    public String getDuration() {
        return duration;
    }

    public String getFrom() {
        return from;
    }

    public String getId() {
        return id;
    }

    public long getStart() {
        double start = 0;
        try {
            // A missing or non-numeric start is logged and treated as 0, so it orders before any
            // positive start.
            start = Double.parseDouble(this.start);
        } catch (NumberFormatException | NullPointerException e) {
            Timber.e(e);
        }
        // Converts seconds to milliseconds and truncates, so "1700000000.25" gives 1700000000250.
        // The float factor is promoted to double before multiplying.
        return (long) (start * 1000f);
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public boolean isNew() {
        // Only the exact lowercase string "true" counts as new; null or "True" give false.
        return "true".equals(isnew);
    }
}
