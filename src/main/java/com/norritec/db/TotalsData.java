/*
 * Holds summed workout duration and distance, both starting at zero.
 */
package com.norritec.db;

public class TotalsData {
    public double duration = 0;
    public double distance = 0;
}
