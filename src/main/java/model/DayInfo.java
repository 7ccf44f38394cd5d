/*
 * One day's display text for the widgets, plus the weekday names; the tests show naal2 and thidhi2
 * stay null unless the day has exactly two entries.
 */
package model;

/** The day that both widgets render. */
public class DayInfo {
    public String engDate;
    public String engMonthName;
    public String engYear;
    public String malDate;
    public String malMonthName;
    public String specialHead;
    public String naal;
    public String naal2;
    public String thidhi;
    public String thidhi2;
    public String rahuTime;
    public String guliTime;
    /** The Malayalam weekday names, Sunday first, indexed by Calendar.DAY_OF_WEEK - 1. */
    public String[] weekdays = {"ഞായർ", "തിങ്കൾ", "ചൊവ്വ", "ബുധൻ", "വ്യാഴം", "വെള്ളി", "ശനി"};
}
