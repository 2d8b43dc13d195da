package com.gartaro.folhinha.apitempo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Julian days and the Gregorian dates they stand for. A Julian day here is always counted in
 * Universal Time; the local date and time are turned into UT through the default time zone.
 */
public class Jgdates {

    /**
     * Julian day of the Unix epoch, 1970-01-01 00:00 UT.
     */
    static final double JD_UNIX_EPOCH = 2440587.5;
    static final double MS_PER_DAY = 86400000.0;

    /**
     * Holds a double that a method hands back through a parameter.
     */
    public static class RefDouble {
        public double val;
    }

    /**
     * Julian day of a local date and time. month counts from 0 (January), as Calendar.MONTH does,
     * and hour may carry a fraction (12.5 is 12:30). The fields are read in the default time zone,
     * so in a zone three hours behind UT, 2000-01-01 09:00 gives 2451545.0 (12:00 UT).
     */
    public static double jDay(int year, int month, int day, double hour) {
        long ms = Math.round(hour * 3600000.0);
        Calendar local = Calendar.getInstance();
        local.clear();
        // the calendar is lenient, so 24 hours or more roll on into the next days
        local.set(year, month, day, (int) (ms / 3600000L), (int) (ms / 60000L % 60), (int) (ms / 1000L % 60));
        local.set(Calendar.MILLISECOND, (int) (ms % 1000L));

        Calendar ut = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        ut.setTimeInMillis(local.getTimeInMillis());
        // Moon.calendarToJD reads the fields as they are, so a UT calendar gives the JD in UT; it
        // drops the milliseconds, which are added back here.
        return Moon.calendarToJD(ut) + ut.get(Calendar.MILLISECOND) / MS_PER_DAY;
    }

    /**
     * The instant of a Julian day, in the default time zone, to the nearest millisecond.
     */
    public static Calendar calendarGdate(double jd) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Math.round((jd - JD_UNIX_EPOCH) * MS_PER_DAY));
        return calendar;
    }

    /**
     * Date and time of a Julian day as "dd/MM/yyyy HH:mm", in Universal Time moved by zoneHours
     * (0 gives UT, -3 the time of Brasília). Seconds are rounded to the nearest minute.
     */
    public static String strGdate(double jd, int zoneHours) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long ms = Math.round((jd - JD_UNIX_EPOCH) * MS_PER_DAY) + zoneHours * 3600000L;
        return format.format(new Date(Math.round(ms / 60000.0) * 60000L));
    }
}
