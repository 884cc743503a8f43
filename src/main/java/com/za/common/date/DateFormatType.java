/*
 * Pairs each date pattern with a flag that keeps it out of detection; only the single-digit month
 * and day pattern carries the flag.
 */
package com.za.common.date;

/**
 * The date patterns DateUtils formats and detects. A pattern excluded from detection still
 * formats; it is left out of detectFormat because it reads the same strings as another pattern.
 */
public enum DateFormatType {
	YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss", false),
	YYYY_MM_DD_EN("yyyy-MM-dd", false),
	YYYY_MM_DD_DOT("yyyy.MM.dd", false),
	YYYYMMDD("yyyyMMdd", false),
	YYYY_MM_DD_HH_MM_SS_DOT("yyyy.MM.dd HH:mm:ss", false),
	/**
	 * Single letters M and d also read two-digit fields, so "2020.01.05 10:00:00" matches both
	 * this pattern and the one above.
	 */
	YYYY_M_D_HH_MM_SS_DOT("yyyy.M.d HH:mm:ss", true);

	private final String pattern;
	private final boolean excludedFromDetection;

	DateFormatType(String pattern, boolean excludedFromDetection) {
		this.pattern = pattern;
		this.excludedFromDetection = excludedFromDetection;
	}

	public String getPattern() {
		return pattern;
	}

	public boolean isExcludedFromDetection() {
		return excludedFromDetection;
	}
}
