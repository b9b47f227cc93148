/*
 * Holds one calendar event's id, title, description, start and end dates and flags, and turns the
 * start date into display strings. Each format method builds its SimpleDateFormat on first use and
 * keeps it in a field for later calls; the Context is read only on that first call, to take the
 * locale of its current configuration.
 */
package app.calendar;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarEvent {
    /**
     * -1 is the id reported by an event built with the no-argument constructor.
     */
    private long id = -1;
    private String title = "";
    private String description = "";
    /**
     * Left null by the no-argument constructor, which leaves every format method without a date to
     * format.
     */
    private Date date = null;
    private Date endDate = null;
    private int flags = 0;

    /**
     * Created lazily and cached per instance, so a locale change after the first call does not
     * reach an existing formatter.
     */
    private SimpleDateFormat shortDateFormat, fullDateFormat, timeFormat, yearFormat;

    public CalendarEvent() {
    }

    public String getDescription() {
        return description;
    }

    public Date getDate() {
        return this.date;
    }

    public String formatShortDate(Context context) {
        if (shortDateFormat == null) {
            Locale locale = context.getResources().getConfiguration().locale;
            shortDateFormat = new SimpleDateFormat("MM.dd", locale);
        }
        return shortDateFormat.format(this.date);
    }

    public String formatFullDate(Context context) {
        if (fullDateFormat == null) {
            Locale locale = context.getResources().getConfiguration().locale;
            fullDateFormat = new SimpleDateFormat("yyyy EEE MMM dd HH:mm", locale);
        }
        return fullDateFormat.format(this.date);
    }

    public String formatTime(Context context) {
        if (timeFormat == null) {
            Locale locale = context.getResources().getConfiguration().locale;
            timeFormat = new SimpleDateFormat("HH:mm", locale);
        }
        return timeFormat.format(this.date);
    }

    public String getTitle() {
        return this.title;
    }

    public long getId() {
        return id;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Uses the default locale, not a Context's; both full constructors create this formatter up
     * front.
     */
    public String formatYear() {
        if (yearFormat == null) {
            yearFormat = new SimpleDateFormat("yyyy");
        }
        return yearFormat.format(this.date);
    }


    public CalendarEvent(long id, Date date, String title, String description, int flags) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.date = date;
        this.flags = flags;
        yearFormat = new SimpleDateFormat("yyyy");
    }

    public CalendarEvent(long id, Date date, Date endDate, String title, String description, int flags) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.date = date;
        this.endDate = endDate;
        this.flags = flags;
        yearFormat = new SimpleDateFormat("yyyy");
    }
}
