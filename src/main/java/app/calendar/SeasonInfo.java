/*
 * Plain holder for one race row; SeasonLoader fills it from the service's JSON, where status reads
 * 0 when the service leaves it out, before the row is stored.
 */
package app.calendar;

/**
 * One race as stored in the seasons table; dateTime is "yyyy-MM-dd HH:mm:ss" in UTC.
 */
public class SeasonInfo {
    public String dateTime;
    public String grandPrix;
    public String city;
    public int status;

    public SeasonInfo(String dateTime, String grandPrix, String city, int status) {
        this.dateTime = dateTime;
        this.grandPrix = grandPrix;
        this.city = city;
        this.status = status;
    }
}
