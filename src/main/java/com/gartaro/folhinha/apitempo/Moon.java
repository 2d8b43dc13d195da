/*
 * Computes the instant of a chosen lunar phase near a given Julian day, and also offers a
 * calendar-to-Julian-day converter and a test run over one year. eventBeginPastJulianDay first
 * derives a cycle count. It has evaluateMoonPhaseData turn that count into a base time and fill
 * moonAngles, then adds the table-driven sums of correctMoon, evalW for the quarter phases and the
 * moonPhaseExtras terms, and stores the result as a Date. moonAngles belongs to each instance and
 * must be filled before correctMoon or evalW read it. eventBegin is static, so all instances write
 * one field and a caller must read it before the next computation. testar runs this for phases 0
 * to 3 of lunations 1 to 13 in 2020.
 */
package com.gartaro.folhinha.apitempo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class Moon {

    /**
     * Whole cycles added to the count derived from the start day; testar passes 1 to 13.
     */
    int lunation = 0;
    /**
     * Index 0 to 3 into eventNames; it also adds phase/4 to the cycle count and picks the
     * correction column.
     */
    int phase = 0;
    /**
     * Shared by every instance; each eventBeginPastJulianDay call overwrites it.
     */
    static Date eventBegin = new Date();
    /**
     * Negative sentinel until setEpochTime caches its millisecond offset here.
     */
    static long IOSOFFSET = -1L;
    String localizedEventBegin = "";
    String eventName = "";
    String[] eventNames = {"Lua nova", "Crescente", "Cheia", "Minguante"};
    /**
     * Radian angles from rows 1 to 4 of moonPhaseData, appended by evaluateMoonPhaseData;
     * correctMoon and evalW read indices 0 to 3, so a second evaluation on the same instance
     * leaves the first values in use.
     */
    private List<Double> moonAngles = new ArrayList<Double>();

    /**
     * Each row is evaluated by Horner's scheme in t from the last column down; column 1, the rate
     * per cycle, is multiplied by the cycle count and column 0 is added last as the constant term.
     * Row 0 gives the base time; rows 1 to 4 become moonAngles.
     */
    double[][] moonPhaseData = {
            //Base, Period, a, b, c
            {2451550.09766 , 29.530588861, 0.00015437, -0.00000015, 0.00000000073},
            {2.5534, 29.10535669, -0.000001400, -0.00000011, 0.00000000000},
            {201.5643, 385.81693528, 0.0107582, 0.00001238, -0.000000058 },
            {160.7108, 390.67050284, -0.0016118, -0.00000227, 0.000000011},
            {124.7746, -1.56375588, 0.0020672, 0.00000215,  0.0 }
    };

    /**
     * Rows pair one to one with moonPhaseFactors; correctMoon takes column 0 for phase 0, column 1
     * for phase 2 and column 2 for phases 1 and 3.
     */
    double[][] moonPhaseCoeffs = {
            { -0.40720,  -0.40614,  -0.62801   },
            {  0.17241 ,            0.17302 ,   0.17172 },
            {  0.01608 ,            0.01614 ,   0.00862 },
            {  0.01039 ,            0.01043 ,   0.00804 },
            {  0.00739 ,            0.00734 ,   0.00454 },
            { -0.00514 ,           -0.00515 ,  -0.01183 },
            {  0.00208 ,            0.00209 ,   0.00204 },
            { -0.00111 ,           -0.00111 ,  -0.00180 },
            { -0.00057 ,           -0.00057 ,  -0.00070 },
            {  0.00056 ,            0.00056 ,   0.00027 },
            { -0.00042 ,           -0.00042 ,  -0.00040 },
            {  0.00042 ,            0.00042 ,   0.00032 },
            {  0.00038 ,            0.00038 ,   0.00032 },
            { -0.00024 ,           -0.00024 ,  -0.00034 },
            { -0.00007 ,           -0.00007 ,  -0.00028 },
            {  0.00004 ,            0.00004 ,   0.00002 },
            {  0.00004 ,            0.00004 ,   0.00003 },
            {  0.00003 ,            0.00003 ,   0.00003 },
            {  0.00003 ,            0.00003 ,   0.00004 },
            { -0.00003 ,           -0.00003 ,  -0.00004 },
            {  0.00003 ,            0.00003 ,   0.00002 },
            { -0.00002 ,           -0.00002 ,  -0.00005 },
            { -0.00002 ,           -0.00002 ,  -0.00002 },
            {  0.00002 ,            0.00002 ,   0.00000 },
            {  0.00000 ,            0.00000 ,   0.00004 }
    };

    /**
     * Columns 0 to 2 multiply moonAngles 0 to 2 inside one sine; column 3 is 0, 1 or 2 and chooses
     * the power of t that scales it.
     */
    int[][] moonPhaseFactors = {
            {  0 ,  1 ,  0 ,  0 },
            {  1 ,  0 ,  0 ,  1 },
            {  0 ,  2 ,  0 ,  0 },
            {  0 ,  0 ,  2 ,  0 },
            { -1 ,  1 ,  0 ,  1 },
            {  1 ,  1 ,  0 ,  1 },
            {  2 ,  0 ,  0 ,  2 },
            {  0 ,  1 , -2 ,  0 },
            {  0 ,  1 ,  2 ,  0 },
            {  1 ,  2 ,  0 ,  1 },
            {  0 ,  3 ,  0 ,  0 },
            {  1 ,  0 ,  2 ,  1 },
            {  1 ,  0 , -2 ,  1 },
            { -1 ,  2 ,  0 ,  1 },
            {  2 ,  1 ,  0 ,  0 },
            {  0 ,  2 , -2 ,  0 },
            {  3 ,  0 ,  0 ,  0 },
            {  1 ,  1 , -2 ,  0 },
            {  0 ,  2 ,  2 ,  0 },
            {  1 ,  1 ,  2 ,  0 },

            { -1 ,  1 ,  2 ,  1 },
            { -1 ,  1 , -2 ,  0 },
            {  1 ,  3 ,  0 ,  0 },
            {  0 ,  4 ,  0 ,  0 },
            { -2 ,  1 ,  0 ,  0 }
    };

    /**
     * Each row holds a base angle and a per-cycle rate, both in degrees, and an amplitude in days
     * added after taking the sine.
     */
    double[][] moonPhaseExtras = {
            { 299.77 ,  0.107408 ,  0.000325 },
            { 251.88 ,  0.016321 ,  0.000165 },
            { 251.83 , 26.651886 ,  0.000164 },
            { 349.42 , 36.412478 ,  0.000126 },
            {  84.66 , 18.206239 ,  0.000110 },
            { 141.74 , 53.303771 ,  0.000062 },
            { 207.14 ,  2.153732 ,  0.000060 },
            { 154.84 ,  7.306860 ,  0.000056 },
            {  34.52 , 27.261239 ,  0.000047 },
            { 207.19 ,  0.121824 ,  0.000042 },
            { 291.34 ,  1.844379 ,  0.000040 },
            { 161.72 , 24.198154 ,  0.000037 },
            { 239.56 , 25.513099 ,  0.000035 },
            { 331.55 ,  3.592518 ,  0.000023 }
    };

    /**
     * Degrees-to-radians factor used for every angle before Math.sin or Math.cos.
     */
    double rads = (Math.PI/180.0);


    /**
     * Indexing eventNames throws ArrayIndexOutOfBoundsException for a phase outside 0 to 3, so a
     * constructed instance starts with a valid phase.
     */
    public Moon(int lunation, int phase) {
        this.lunation = lunation;
        this.phase = phase;
        eventName = eventNames[phase];

    }

    /**
     * Both dates are set on a cleared calendar in the default time zone; with equal offsets on the
     * two dates the cached difference is 11323 days, 978307200000 ms.
     */
    static long setEpochTime() {

        if (IOSOFFSET < 0) {
            Calendar epoch = Calendar.getInstance();
            epoch.clear();
            epoch.set(1970, 0, 1);
            long epochTime = epoch.getTimeInMillis();
            epoch.set(2001, 0, 1);
            IOSOFFSET = epoch.getTimeInMillis() - epochTime;
        }
        return IOSOFFSET;
    }

    private boolean sortDatesAscending(Moon moonPhase) {
        if (eventBegin.compareTo(eventBegin) == -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns row 0 of moonPhaseData as the base time and, as a side effect, appends rows 1 to 4
     * in radians to moonAngles; l is the cycle count and t the scaled count.
     */
    private double evaluateMoonPhaseData(double l, double t) {


        List<Double> moonData = new ArrayList<>();
        double bt = 0.0;
        double result = 0.0;
        for (double[] dar: moonPhaseData) {
            for (int i=dar.length-1; i>=0; i--) {
                switch(i) {
                    case 0:
                        bt += dar[i];
                        break;
                    case 1:
                        // This extra multiply lifts column 2 to t squared, so each row yields c0 +
                        // c1*l + c2*t² + c3*t³ + c4*t⁴ with no linear t term.
                        bt *= t;
                        bt += dar[i] * l;
                        break;
                    default:
                        bt += dar[i];
                        bt *= t;
                }
            }
            moonData.add(bt);
            bt = 0;
        }

        for (int i=1; i<=4; i++) {
            moonAngles.add(moonData.get(i) * rads);
        }
        result = moonData.get(0);
        return result;

    }

    /**
     * Sums a lead term on moonAngles[3] and one sine term per moonPhaseFactors row, weighted by
     * the phasedatatype column of moonPhaseCoeffs; eventBeginPastJulianDay passes aa as t.
     */
    double correctMoon(int phasedatatype, double t) {
        double t2 = t * t;
        double fac = 0;
        double result = 0.0;
        List<Double> phaseCorr = new ArrayList<>();

        fac = -0.000170 * Math.sin(moonAngles.get(3));
        phaseCorr.add(fac);

        for( int row=0; row<moonPhaseFactors.length; row++) {
            fac = 0.0;
            for (int col=0; col<moonPhaseFactors[row].length; col++) {
                if (moonPhaseFactors[row][col] != 0) {
                    fac += moonPhaseFactors[row][col] * moonAngles.get(col);
                }
                // The break keeps column 3, the power selector, out of the angle sum.
                if (col == 2) {
                    break;
                }
            }
            fac = Math.sin(fac);
            // Value 1 scales the sine by t, 2 by t squared, 0 leaves it alone; e.g. row {-1,1,0,1}
            // adds coeff * sin(angle1 - angle0) * t.
            switch (moonPhaseFactors[row][3]) {
                case 1:
                    fac *= t;
                    break;
                case 2:
                    fac *= t2;
                    break;
            }
            phaseCorr.add(moonPhaseCoeffs[row][phasedatatype] * fac);
        }
        for (Double pcd : phaseCorr) {
            result += pcd;
        }
        return result;
    }

    /**
     * Sums 0.00306 and five cosine terms whose arguments combine moonAngles 0 to 2 by the rows of
     * wfactors; only the first cosine term is then scaled by a.
     */
    private double evalW(Double a) {
        //W = 0.00306 - 0.00038*a*cos(M) + 0.00026*cos(M') - 0.00002*cos(M'-M) + 0.00002*cos(M'+M) + 0.00002*cos(2F)
        double result = 0.0;
        double[] wconsts = {-0.00038,  0.00026, -0.00002,  0.00002,  0.00002};
        double[][] wfactors = {
                {  1.0,  0.0,  0.0 },
                {  0.0,  1.0,  0.0 },
                { -1.0,  1.0,  0.0 },
                {  1.0,  1.0,  0.0 },
                {  0.0,  0.0,  2.0 }
        };

        List<Double> wterms = new ArrayList<>();
        wterms.add(0.00306);
        int i=0;
        double fac = 0;
        for(double[] d : wfactors) {
            for (int j=0; j<d.length; j++) {
                if (d[j] != 0) {
                    fac += d[j] * moonAngles.get(j);
                }
                if (j==2) {
                    break;
                }
            }
            wterms.add(wconsts[i++] * Math.cos(fac));
            fac = 0;
        }
        // Index 1 holds the first cosine term because index 0 is the constant.
        wterms.set(1, wterms.get(1) * a);

        for (double d : wterms) {
            result += d;
        }
        return result;
    }

    /**
     * The date's fields are read in the default time zone before conversion.
     */
    public static double calendarToJD(final Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return(calendarToJD(calendar));
    }

    public static double calendarToJD(final Calendar calendar) {
        double jdate;

        long year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // Gregorian correction from October 1582 on (month still zero-based here)
        boolean gregorian = year > 1582 || (year == 1582 && (month > 9 || (month == 9 && day >= 5)));

        // need to know month number starting at 1
        month++;
// step (2)
        if(month <= 2) {
            // January and February count as months 13 and 14 of the previous year, which puts any
            // leap day at the end of the counted year.
            year--;
            month += 12;
        }
// step (3)
        int b = 0 ;
        if(gregorian) {
            int a = (int)(year/100);
            b = 2 - a + a/4;
        }

        // E.g. 2000-01-01 12:00:00 gives year 1999, month 13, b = -13, so 2452653 + 428 + 1 - 13 =
        // 2453069, then +0.5 and -1524.5 give 2451545.0.
        jdate = ((long) (365.25 * (year+4716))) + (int) (30.6001 * (month+1)) + day + b;
        jdate += (second + 60L * ( minute + 60L * hour)) / (24.0 * 60.0 * 60.0);


        jdate -= 1524.5;

        return(jdate);
    }

    /**
     * Computes phases 0 to 3 for lunations 1 to 13 from 1 January 2020 and keeps, with
     * GMT-formatted text, those strictly inside that year in a local list.
     */
    public static void testar() throws ParseException {
        setEpochTime();
        int year = 2020;
        int decade = 1;
        Calendar startCal = new GregorianCalendar(year, 0,1);

        List<Moon> moonPhaseData = new ArrayList<>();
        if (moonPhaseData.size() > 0) {
            moonPhaseData.clear();
        }

        
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss +0000");
        // These are parsed before the zone is set to GMT below, so the bounds use the default
        // zone; the +0000 in the pattern is literal text, not a zone field.
        Date testStart = sdf1.parse(year+"-01-01 00:00:00 +0000");
        Date testEnd = sdf1.parse(year + "-12-31 23:59:59 +0000");

        double tStart = testStart.getTime();
        // Milliseconds since the Unix epoch become days, then a Julian day through the Jgdates
        // constants.
        double d = tStart/Jgdates.MS_PER_DAY;
        double julianDateStart = d + Jgdates.JD_UNIX_EPOCH;

        sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));

        for (int li=decade; li<14; li++) {
            for (int ki=0; ki<4; ki++) {
                Moon moon = new Moon(li, ki);
                // eventBegin is static, so the checks below must read it before the next Moon
                // overwrites it.
                moon.eventBeginPastJulianDay(year, julianDateStart);

                if (moon.eventBegin.getTime()-testStart.getTime() > 0) {
                    if (moon.eventBegin.getTime()-testEnd.getTime()< 0) {
                        moon.localizedEventBegin = sdf1.format(moon.eventBegin);
                        moonPhaseData.add(moon);
                    }
                }
            }
        }
    }

    /**
     * Fills eventBegin with the instant of this instance's phase by summing the base time, the
     * phase-specific corrections and the extra sine terms, then converting the Julian day to Unix
     * milliseconds.
     */
    private void eventBeginPastJulianDay(int year, double julianDay) {
        double event_tt = 0.0;
        double d = 0.0;

        double kt = 0;
        // The two constants are close to row 0's base and rate; e.g. a floor of 250 with lunation
        // 1 and phase 2 gives kt = 251.5, the quarter step selecting the phase within the cycle.
        kt = Math.floor((julianDay - 2451550.09765) / 29.530588853) + lunation + 0.25 * phase;

        double lfc = (kt/1236.85);
        double lfc2 = lfc * lfc;
        // aa is passed to correctMoon as its t and to evalW as its a.
        double aa = 1 - (0.002516 *lfc) - (0.0000074 * lfc2);

        // Base time approximates the desired phase
        event_tt = evaluateMoonPhaseData(kt, lfc);
        double wterm = 0.0;

        // Phase 0 uses coefficient column 0 and phase 2 column 1; phases 1 and 3 share column 2,
        // with W added for 1 and subtracted for 3; any other phase adds no correction.
        switch (phase) {
            case 0:
                wterm = correctMoon(0, aa);
                event_tt += wterm;
                break;
            case 1:
            case 3:
                wterm = correctMoon(2,aa);
                event_tt += ((phase == 1 ? evalW(aa) : -evalW(aa)) + wterm);
                break;
            case 2:
                wterm = correctMoon(1, aa);
                event_tt += wterm;
                break;
            default:
                break;
        }

        List<Double> epc = new ArrayList<>();
        for(double[] moonPhaseExtra: moonPhaseExtras) {
            // Each angle is c0 + c1*kt degrees converted to radians; only the first also gets
            // -0.009173*lfc² degrees below.
            d = moonPhaseExtra[0] + (moonPhaseExtra[1] * kt);
            epc.add(d * rads);
        }
        d = epc.get(0);
        d -= (0.009173 * lfc * lfc) * rads;
        epc.set(0, d);

        for(int i=0; i<moonPhaseExtras.length; i++) {
            // Each row adds its amplitude times the sine of its angle, in days.
            d = moonPhaseExtras[i][2] * Math.sin( epc.get(i));
            event_tt += d;
        }


        final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss +0000";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

        Date jan1DateAtRefYear;
        try {
            jan1DateAtRefYear = sdf.parse(year+"-01-01 00:00:00 +0000");
        } catch (Exception e) {
            jan1DateAtRefYear = new Date();
        }
        // Julian day of the Unix epoch
        final double refJD = 2440587.5;
        // Days after the Unix epoch's Julian day become seconds; e.g. event_tt 2440588.5 gives
        // 86400 s, 1970-01-02 00:00 UTC.
        double secs = 24.0 * 60.0 * 60.0 * (event_tt - refJD);

        // The long cast drops fractional milliseconds, truncating toward zero.
        this.eventBegin = new Date((long) (secs * 1000.0));
    }
}
