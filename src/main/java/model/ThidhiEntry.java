/*
 * Holds one thidhi name as read from the THIDHI table.
 */
package model;

/** One thidhi of a day. */
public class ThidhiEntry {
    public String name;
}
