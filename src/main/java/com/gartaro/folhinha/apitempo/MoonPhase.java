package com.gartaro.folhinha.apitempo;

import java.util.Calendar;

/**
 * The Moon as the weather screen and the widget show it, for one instant. The constructor does
 * the work (through MoonCalc) and the getters return its results. The phase is the quarter of the
 * lunation the instant falls in: "Nova" from the new moon to the first quarter, "Quarto
 * crescente" up to the full moon, "Cheia" up to the last quarter and "Quarto minguante" up to the
 * next new moon.
 */
public class MoonPhase {
    private static final String[] PHASE_NAMES = {"Nova", "Quarto crescente", "Cheia", "Quarto minguante"};

    private final double percent;
    private final double ageDay;
    private final int phaseIndex;

    public MoonPhase(Calendar calendar) {
        MoonCalc moonCalc = new MoonCalc(calendar);
        this.percent = moonCalc.getPhaseDouble();
        this.ageDay = moonCalc.getAgeDay();

        // MoonCalc hunts the phases from the whole hour, so an instant in the same hour just
        // after a new moon can already be past its next new moon.
        long time = calendar.getTimeInMillis();
        if (time >= moonCalc.getCalNextNewMoon().getTimeInMillis()) {
            phaseIndex = 0;
        } else if (time >= moonCalc.getCalThirdQuarter().getTimeInMillis()) {
            phaseIndex = 3;
        } else if (time >= moonCalc.getCalFullMoon().getTimeInMillis()) {
            phaseIndex = 2;
        } else if (time >= moonCalc.getCalFirstQuarter().getTimeInMillis()) {
            phaseIndex = 1;
        } else {
            phaseIndex = 0;
        }
    }

    /**
     * Percent of the disc that is lit, 0 to 100.
     */
    public double getPhase() {
        return percent;
    }

    /**
     * Quarter of the lunation: 0 new, 1 first quarter, 2 full, 3 last quarter.
     */
    public int getPhaseIndex() {
        return phaseIndex;
    }

    /**
     * Index of the name getPhaseName gives, in the order of getPhaseIndex.
     */
    public int getPhaseNameIndex() {
        return phaseIndex;
    }

    public String getPhaseName() {
        return PHASE_NAMES[getPhaseNameIndex()];
    }

    /**
     * Whole days since the last new moon, e.g. "14 dia(s)".
     */
    public String getMoonAgeAsDays() {
        return ((int) ageDay) + " dia(s)";
    }
}
