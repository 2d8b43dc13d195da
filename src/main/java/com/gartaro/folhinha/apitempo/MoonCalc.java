/*
 * Reports moon data for one instant. The constructor copies the calendar and passes its year,
 * month, day and hour to calc. calc gets a Julian day from Jgdates, reads illumination and age
 * back from Phase.phase, gets five phase times from Phase.phasehunt5, and stores them as strings
 * and Calendars. It then sets phaseActive from the interval that contains the copied calendar. The
 * getters only return what calc stored, so values change only when calc runs again.
 */
package com.gartaro.folhinha.apitempo;

import java.util.Calendar;
import java.util.Formatter;

public class MoonCalc {
	private Calendar calendar;
	private String newMoon;
	private String firstQuarter;
	private String fullMoon;
	private String thirdQuarter;
	private String nextNewMoon;
	private String julianDate;
	private String phase;
	private String age;
	private double ageDay;
	private double phaseDouble;
	private Calendar calNewMoon;
	private Calendar calFirstQuarter;
	private Calendar calFullMoon;
	private Calendar calThirdQuarter;
	private Calendar calNextNewMoon;
	private boolean stCrescente;
	private int phaseActive;

	public MoonCalc(Calendar calendar) {
		// calc compares phase intervals against this copy, even when it is called later with other
		// date values.
		this.calendar = (Calendar) calendar.clone();
		// HOUR_OF_DAY is passed as a whole number, so minutes and seconds do not reach the Julian
		// day.
		calc(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.HOUR_OF_DAY));
	}

	public void calc(int year, int month, int day, double hour) {
		double[] phases = new double[5];
		Formatter formatter = new Formatter();
		Jgdates.RefDouble ilumination = new Jgdates.RefDouble();
		Jgdates.RefDouble age = new Jgdates.RefDouble();
		Jgdates.RefDouble anguloelongation = new Jgdates.RefDouble();
		Jgdates.RefDouble anguloelevation = new Jgdates.RefDouble();
		Jgdates.RefDouble azimute = new Jgdates.RefDouble();
		Jgdates.RefDouble longitude = new Jgdates.RefDouble();

		double jd = Jgdates.jDay(year, month, day, hour);
		Phase.phase(jd, ilumination, age, anguloelongation, anguloelevation, azimute, longitude);
		
		this.ageDay = age.val;

		// E.g. an age of 3.75 days gives 3 days, 0.75*24 = 18 hours and 1080 % 60 = 0 minutes.
		int dia = ((int) age.val);
		int hora = ((int) ((age.val - (Math.floor(age.val))) * 24));
		int min = ((int) ((age.val - (Math.floor(age.val))) * 1440)) % 60;

		this.julianDate = String.valueOf(jd); 
		// Scaled by 100 and truncated for the text, e.g. 0.876 gives "87%", while phaseDouble
		// keeps 87.6.
		this.phase = ((int) (ilumination.val * 100)) + "%";
		this.phaseDouble = ilumination.val * 100;

		formatter.format("%02d dia(s), %02d h(s), %02d m(s)", dia, hora, min);
		this.age = formatter.out().toString();
		
		// Indices 0 to 4 are read below as new moon, first quarter, full moon, third quarter and
		// next new moon.
		Phase.phasehunt5(jd, phases);
		
		this.newMoon = Jgdates.strGdate(phases[0], 0);
		this.firstQuarter = Jgdates.strGdate(phases[1], 0);
		this.fullMoon = Jgdates.strGdate(phases[2], 0);
		this.thirdQuarter = Jgdates.strGdate(phases[3], 0);
		this.nextNewMoon = Jgdates.strGdate(phases[4], 0);

		calNewMoon = Jgdates.calendarGdate(phases[0]);
		calFirstQuarter = Jgdates.calendarGdate(phases[1]);
		calFullMoon = Jgdates.calendarGdate(phases[2]);
		calThirdQuarter = Jgdates.calendarGdate(phases[3]);
		calNextNewMoon = Jgdates.calendarGdate(phases[4]);

		// the new moon of this cycle comes before its full moon
		if (calNewMoon.getTimeInMillis() < calFullMoon.getTimeInMillis())  {
			// Each interval includes its start and excludes its end; an instant in none of them
			// leaves phaseActive unchanged, 0 on the first call.
			if (calendar.getTimeInMillis()>= calNewMoon.getTimeInMillis() && calendar.getTimeInMillis() < calFirstQuarter.getTimeInMillis()) {
				phaseActive = 0;
			} else if (calendar.getTimeInMillis()>= calFirstQuarter.getTimeInMillis() && calendar.getTimeInMillis() < calFullMoon.getTimeInMillis()) {
				phaseActive = 1;
			} else if (calendar.getTimeInMillis()>= calFullMoon.getTimeInMillis() && calendar.getTimeInMillis() < calThirdQuarter.getTimeInMillis()) {
				phaseActive = 2;
			} else if (calendar.getTimeInMillis()>= calThirdQuarter.getTimeInMillis() && calendar.getTimeInMillis()< calNextNewMoon.getTimeInMillis()) {
				phaseActive = 3;
			}
		} else {
			// In this branch the interval from first quarter to full moon maps to 3, and the one
			// from third quarter to next new moon maps to 0.
			if (calendar.getTimeInMillis()>= calNewMoon.getTimeInMillis() && calendar.getTimeInMillis() < calFirstQuarter.getTimeInMillis()) {
				phaseActive = 0;
			} else if (calendar.getTimeInMillis()>= calFirstQuarter.getTimeInMillis() && calendar.getTimeInMillis() < calFullMoon.getTimeInMillis()) {
				phaseActive = 3;
			} else if (calendar.getTimeInMillis()>= calFullMoon.getTimeInMillis() && calendar.getTimeInMillis() < calThirdQuarter.getTimeInMillis()) {
				phaseActive = 2;
			} else if (calendar.getTimeInMillis()>= calThirdQuarter.getTimeInMillis() && calendar.getTimeInMillis()< calNextNewMoon.getTimeInMillis()) {
				phaseActive = 0;
			}
		}
	}

	public String getNewMoon() {
		return newMoon;
	}

	public String getFirstQuarter() {
		return firstQuarter;
	}

	public String getFullMoon() {
		return fullMoon;
	}

	public String getThirdQuarter() {
		return thirdQuarter;
	}

	public String getNextNewMoon() {
		return nextNewMoon;
	}
	
	public String getJulianDate() {
		return julianDate;
	}
	
	public String getPhase() {
		return phase;
	}
	
	public String getAge() {
		return age;
	}
	
	/**
	 * Returns the same field as getAgeDay.
	 */
	public double getAgeJul() {
		return ageDay;
	}
	
	public Calendar getCalNewMoon() {
		return calNewMoon;
	}

	public Calendar getCalFirstQuarter() {
		return calFirstQuarter;
	}

	public Calendar getCalFullMoon() {
		return calFullMoon;
	}

	public Calendar getCalThirdQuarter() {
		return calThirdQuarter;
	}

	public Calendar getCalNextNewMoon() {
		return calNextNewMoon;
	}
	public double getPhaseDouble() {
		return phaseDouble;
	}

	public double getAgeDay() {
		return ageDay;
	}
	
	public String getAgeDayName () {
		// The bounds are one, two and three quarters of 29.53058868 days. A negative age falls
		// through to the last branch.
		if (ageDay >= 0 && ageDay < 7.38264717) {
			return "Nova";
		} else if (ageDay >= 7.38264717 && ageDay < 14.76529434){
			// E.g. an age of 10 days falls here.
			return "Crescente";
		} else if (ageDay >= 14.76529434 && ageDay < 22.14794151){
			return "Cheia";
		} else {
			return "Minguante";
		}
	}

	public int getIndex() {
		return this.phaseActive;	
	}	

	/**
	 * Every index other than 0, 1 or 2, including 3, returns Quarto minguante.
	 */
	public String getPhaseName() {

		if (this.getIndex()==0) {
			return "Nova";
		} else if (this.getIndex()==1) {
			return "Quarto crescente";
		} else if (this.getIndex()==2) {
			return "Cheia";
		} else {
			return "Quarto minguante";
		}

	}

}
