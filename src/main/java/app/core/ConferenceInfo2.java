package app.core;

import java.util.Date;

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
}
