/*
 * Holds one naal name as read from the NAAL table.
 */
package model;

/** One naal (nakshatra) of a day. */
public class DayEvent {
    public String name;
}
