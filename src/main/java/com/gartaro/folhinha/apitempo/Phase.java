package com.gartaro.folhinha.apitempo;

/**
 * Place and phase of the Moon for a Julian day, after the methods in J. Meeus, "Astronomical
 * Algorithms" (chapters 25 and 47 to 49). Only the main periodic terms are summed, which puts the
 * Moon within about a hundredth of a degree and the phase instants within about a minute. The
 * phase instants come out in Dynamical Time, about one minute ahead of Universal Time in these
 * years.
 */
public class Phase {

    private static final double RAD = Math.PI / 180.0;
    private static final double SYNODIC_MONTH = 29.530588861;
    private static final double AU_KM = 149597870.7;

    /**
     * Moon keeps the phase tables of chapter 49 (mean elements, periodic terms and the additional
     * corrections) in instance fields, so one instance lends them here.
     */
    private static final Moon TABLES = new Moon(0, 0);

    /**
     * Main terms for the Moon's longitude and distance: multiples of D, M, M', F, then the sine
     * coefficient of the longitude (millionths of a degree) and the cosine coefficient of the
     * distance (metres).
     */
    private static final int[][] LR_TERMS = {
            {0, 0, 1, 0, 6288774, -20905355},
            {2, 0, -1, 0, 1274027, -3699111},
            {2, 0, 0, 0, 658314, -2955968},
            {0, 0, 2, 0, 213618, -569925},
            {0, 1, 0, 0, -185116, 48888},
            {0, 0, 0, 2, -114332, -3149},
            {2, 0, -2, 0, 58793, 246158},
            {2, -1, -1, 0, 57066, -152138},
            {2, 0, 1, 0, 53322, -170733},
            {2, -1, 0, 0, 45758, -204586},
            {0, 1, -1, 0, -40923, -129620},
            {1, 0, 0, 0, -34720, 108743},
            {0, 1, 1, 0, -30383, 104755},
            {2, 0, 0, -2, 15327, 10321},
            {0, 0, 1, 2, -12528, 0},
            {0, 0, 1, -2, 10980, 79661},
            {4, 0, -1, 0, 10675, -34782},
            {0, 0, 3, 0, 10034, -23210},
            {4, 0, -2, 0, 8548, -21636},
            {2, 1, -1, 0, -7888, 24208},
            {2, 1, 0, 0, -6766, 30824},
            {1, 0, -1, 0, -5163, -8379},
            {1, 1, 0, 0, 4987, -16675},
            {2, -1, 1, 0, 4036, -12831},
            {2, 0, 2, 0, 3994, -10445},
            {4, 0, 0, 0, 3861, -11650},
            {2, 0, -3, 0, 3665, 14403},
            {0, 1, -2, 0, -2689, -7003},
            {2, 0, -1, 2, -2602, 0},
            {2, -1, -2, 0, 2390, 10056},
            {1, 0, 1, 0, -2348, 6322},
            {2, -2, 0, 0, 2236, -9884}
    };

    /**
     * Main terms for the Moon's latitude: multiples of D, M, M', F, then the sine coefficient in
     * millionths of a degree.
     */
    private static final int[][] B_TERMS = {
            {0, 0, 0, 1, 5128122},
            {0, 0, 1, 1, 280602},
            {0, 0, 1, -1, 277693},
            {2, 0, 0, -1, 173237},
            {2, 0, -1, 1, 55413},
            {2, 0, -1, -1, 46271},
            {2, 0, 0, 1, 32573},
            {0, 0, 2, 1, 17198},
            {2, 0, 1, -1, 9266},
            {0, 0, 2, -1, 8822},
            {2, -1, 0, -1, 8216},
            {2, 0, -2, -1, 4324},
            {2, 0, 1, 1, 4200},
            {2, 1, 0, -1, -3359},
            {2, -1, -1, 1, 2463},
            {2, -1, 0, 1, 2211},
            {2, -1, -1, -1, 2065},
            {0, 1, -1, -1, -1870},
            {4, 0, -1, -1, 1828},
            {0, 1, 0, 1, -1794}
    };

    /**
     * The Moon at Julian day jd (UT). Hands back: illumination, the lit fraction of the disc (0 to
     * 1); age, days since the last new moon; elongation, the Moon's angle from the Sun in degrees
     * (0 to 180); elevation, the Moon's height above the ecliptic (ecliptic latitude) in degrees;
     * azimuth, the position angle of the bright limb, in degrees from the north point of the disc
     * through east (0 to 360); longitude, the Moon's apparent ecliptic longitude in degrees (0 to
     * 360).
     */
    public static void phase(double jd, Jgdates.RefDouble illumination, Jgdates.RefDouble age,
                             Jgdates.RefDouble elongation, Jgdates.RefDouble elevation,
                             Jgdates.RefDouble azimuth, Jgdates.RefDouble longitude) {
        double t = (jd - 2451545.0) / 36525.0;
        double t2 = t * t;
        double t3 = t2 * t;
        double t4 = t3 * t;

        // mean elements of the Moon (degrees)
        double lp = 218.3164477 + 481267.88123421 * t - 0.0015786 * t2 + t3 / 538841.0 - t4 / 65194000.0;
        double d = 297.8501921 + 445267.1114034 * t - 0.0018819 * t2 + t3 / 545868.0 - t4 / 113065000.0;
        double m = 357.5291092 + 35999.0502909 * t - 0.0001536 * t2 + t3 / 24490000.0;
        double mp = 134.9633964 + 477198.8675055 * t + 0.0087414 * t2 + t3 / 69699.0 - t4 / 14712000.0;
        double f = 93.2720950 + 483202.0175233 * t - 0.0036539 * t2 - t3 / 3526000.0 + t4 / 863310000.0;
        // terms with the Sun's anomaly M shrink with the Earth's orbital eccentricity
        double e = 1 - 0.002516 * t - 0.0000074 * t2;
        double a1 = 119.75 + 131.849 * t;
        double a2 = 53.09 + 479264.290 * t;
        double a3 = 313.45 + 481266.484 * t;

        double sumL = 0;
        double sumR = 0;
        for (int[] term : LR_TERMS) {
            double arg = (term[0] * d + term[1] * m + term[2] * mp + term[3] * f) * RAD;
            double factor = Math.pow(e, Math.abs(term[1]));
            sumL += term[4] * factor * Math.sin(arg);
            sumR += term[5] * factor * Math.cos(arg);
        }
        double sumB = 0;
        for (int[] term : B_TERMS) {
            double arg = (term[0] * d + term[1] * m + term[2] * mp + term[3] * f) * RAD;
            sumB += term[4] * Math.pow(e, Math.abs(term[1])) * Math.sin(arg);
        }
        // Venus, Jupiter and the Earth's flattening
        sumL += 3958 * Math.sin(a1 * RAD) + 1962 * Math.sin((lp - f) * RAD) + 318 * Math.sin(a2 * RAD);
        sumB += -2235 * Math.sin(lp * RAD) + 382 * Math.sin(a3 * RAD)
                + 175 * Math.sin((a1 - f) * RAD) + 175 * Math.sin((a1 + f) * RAD)
                + 127 * Math.sin((lp - mp) * RAD) - 115 * Math.sin((lp + mp) * RAD);

        // main term of the nutation in longitude, which moves Sun and Moon alike
        double omega = 125.04452 - 1934.136261 * t;
        double nutation = -0.00478 * Math.sin(omega * RAD);

        double lambda = normalize(lp + sumL / 1000000.0 + nutation);
        double beta = sumB / 1000000.0;
        double distance = 385000.56 + sumR / 1000.0;

        // the Sun (chapter 25, low accuracy)
        double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t2;
        double ms = 357.52911 + 35999.05029 * t - 0.0001537 * t2;
        double ecc = 0.016708634 - 0.000042037 * t - 0.0000001267 * t2;
        double center = (1.914602 - 0.004817 * t - 0.000014 * t2) * Math.sin(ms * RAD)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * ms * RAD)
                + 0.000289 * Math.sin(3 * ms * RAD);
        double nu = ms + center;
        double sunDistance = 1.000001018 * (1 - ecc * ecc) / (1 + ecc * Math.cos(nu * RAD)) * AU_KM;
        // aberration and nutation give the apparent longitude
        double lambda0 = normalize(l0 + center - 0.00569 + nutation);

        // elongation, then the phase angle seen from the Moon (chapter 48)
        double cosPsi = Math.cos(beta * RAD) * Math.cos((lambda - lambda0) * RAD);
        double psi = Math.acos(cosPsi);
        double phaseAngle = Math.atan2(sunDistance * Math.sin(psi), distance - sunDistance * cosPsi);

        // right ascension and declination of both, for the bright limb
        double eps = (23.4392911 - 0.0130042 * t) * RAD;
        double lam = lambda * RAD;
        double bet = beta * RAD;
        double lam0 = lambda0 * RAD;
        double alpha = Math.atan2(Math.sin(lam) * Math.cos(eps) - Math.tan(bet) * Math.sin(eps), Math.cos(lam));
        double delta = Math.asin(Math.sin(bet) * Math.cos(eps) + Math.cos(bet) * Math.sin(eps) * Math.sin(lam));
        double alpha0 = Math.atan2(Math.cos(eps) * Math.sin(lam0), Math.cos(lam0));
        double delta0 = Math.asin(Math.sin(eps) * Math.sin(lam0));
        double chi = Math.atan2(Math.cos(delta0) * Math.sin(alpha0 - alpha),
                Math.sin(delta0) * Math.cos(delta) - Math.cos(delta0) * Math.sin(delta) * Math.cos(alpha0 - alpha));

        illumination.val = (1 + Math.cos(phaseAngle)) / 2;
        age.val = jd - truePhase(lunation(jd), 0);
        elongation.val = psi / RAD;
        elevation.val = beta;
        azimuth.val = normalize(chi / RAD);
        longitude.val = lambda;
    }

    /**
     * Fills phases (at least 5 long) with the Julian days of the last new moon at or before jd,
     * the first quarter, full moon and last quarter after it, and the next new moon.
     */
    public static void phasehunt5(double jd, double[] phases) {
        double k = lunation(jd);
        phases[0] = truePhase(k, 0);
        phases[1] = truePhase(k + 0.25, 1);
        phases[2] = truePhase(k + 0.5, 2);
        phases[3] = truePhase(k + 0.75, 3);
        phases[4] = truePhase(k + 1, 0);
    }

    /**
     * Number of the lunation (0 is the new moon of 6 January 2000) whose new moon is the last at
     * or before jd.
     */
    private static double lunation(double jd) {
        double k = Math.floor((jd - TABLES.moonPhaseData[0][0]) / SYNODIC_MONTH);
        while (truePhase(k, 0) > jd) {
            k--;
        }
        while (truePhase(k + 1, 0) <= jd) {
            k++;
        }
        return k;
    }

    /**
     * Julian day of a phase: k is the lunation plus 0, 0.25, 0.5 or 0.75, and phase is 0 (new),
     * 1 (first quarter), 2 (full) or 3 (last quarter).
     */
    private static double truePhase(double k, int phase) {
        double t = k / 1236.85;
        double[][] data = TABLES.moonPhaseData;
        double jde = mean(data[0], k, t);
        double m = mean(data[1], k, t) * RAD;
        double mp = mean(data[2], k, t) * RAD;
        double f = mean(data[3], k, t) * RAD;
        double omega = mean(data[4], k, t) * RAD;
        double e = 1 - 0.002516 * t - 0.0000074 * t * t;

        // column of the coefficients: new moon, full moon, quarters
        int column = phase == 0 ? 0 : (phase == 2 ? 1 : 2);
        double correction = -0.00017 * Math.sin(omega);
        for (int row = 0; row < TABLES.moonPhaseFactors.length; row++) {
            int[] factor = TABLES.moonPhaseFactors[row];
            double arg = factor[0] * m + factor[1] * mp + factor[2] * f;
            correction += TABLES.moonPhaseCoeffs[row][column] * Math.pow(e, factor[3]) * Math.sin(arg);
        }
        if (phase == 1 || phase == 3) {
            double w = 0.00306 - 0.00038 * e * Math.cos(m) + 0.00026 * Math.cos(mp)
                    - 0.00002 * Math.cos(mp - m) + 0.00002 * Math.cos(mp + m)
                    + 0.00002 * Math.cos(2 * f);
            correction += phase == 1 ? w : -w;
        }

        // additional corrections, the same for all phases
        double[][] extras = TABLES.moonPhaseExtras;
        for (int i = 0; i < extras.length; i++) {
            double a = extras[i][0] + extras[i][1] * k;
            if (i == 0) {
                a -= 0.009173 * t * t;
            }
            correction += extras[i][2] * Math.sin(a * RAD);
        }
        return jde + correction;
    }

    /**
     * One row of Moon.moonPhaseData: base + rate·k + a·t² + b·t³ + c·t⁴.
     */
    private static double mean(double[] row, double k, double t) {
        double t2 = t * t;
        return row[0] + row[1] * k + row[2] * t2 + row[3] * t2 * t + row[4] * t2 * t2;
    }

    private static double normalize(double degrees) {
        double value = degrees % 360.0;
        return value < 0 ? value + 360.0 : value;
    }
}
