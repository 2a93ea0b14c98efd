package com.ralnonor.smartliving.utility;

/**
 * A person's age in years, months and days.
 */
public class Age {

	private int days;
	private int months;
	private int years;

	public Age(int days, int months, int years) {
		this.days = days;
		this.months = months;
		this.years = years;
	}

	@Override
	public String toString() {
		return years + " Years, " + months + " Months, " + days + " Days";
	}
}
