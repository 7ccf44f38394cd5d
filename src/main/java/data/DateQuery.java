package data;

/** The day that the calendar queries of CalendarQueries ask for. */
public class DateQuery {
    /** The day's key, yyyy-MM-dd. */
    public String date;
}
