package app.core;

import android.net.Uri;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import o.ScheduledEvent;

/**
 * A scheduled call (a calendar event with a number to dial), as the older screens use it.
 */
public class ConferenceInfo2 {
    private final String title;
    private final Date startDate;
    private final String zoomLink;

    public ConferenceInfo2(String title, Date startDate, String zoomLink) {
        this.title = title;
        this.startDate = startDate;
        this.zoomLink = zoomLink;
    }

    public String getTitle() {
        return title;
    }

    public Date getStartDate() {
        return startDate;
    }

    /** The video-meeting link of the event, or null for a plain call. */
    public String getZoomLink() {
        return zoomLink;
    }

    private String subtitle;
    private List<String> phoneNumbers = Collections.emptyList();

    /** A calendar call: its title, start, link and, below the title, its time or all-day label. */
    public ConferenceInfo2(ScheduledEvent event) {
        this(event.getTitle(), event.getStartTime(), event.getUrl().isEmpty() ? null : event.getUrl());
        subtitle = event.getAllDay() ? event.getAllDayLabel()
                : DateFormat.getTimeInstance(DateFormat.SHORT).format(event.getStartTime());
        phoneNumbers = event.getPhoneNumbers();
    }

    /** The numbers found in the event, dialable from the phone network. */
    public List<String> phoneNumbers() {
        return phoneNumbers;
    }

    /** The tel: address of the number at that place in phoneNumbers(). */
    public Uri dialAddress(int index) {
        return Uri.fromParts("tel", phoneNumbers.get(index), null);
    }

    public String getSubtitle() {
        return subtitle;
    }

    /** Tells one calendar call from another: its title and start. */
    String key() {
        return title + "@" + startDate.getTime();
    }
}
