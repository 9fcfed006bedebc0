/*
 * Returns the current wall-clock time in milliseconds since the epoch, read through Calendar.
 */
package eu.valriza.health.enumbers.tools;

import java.util.Calendar;

public class TimeUtils {

    public static long nowMillis(){

        Calendar calendar = Calendar.getInstance();

        return calendar.getTimeInMillis();
    }

}
