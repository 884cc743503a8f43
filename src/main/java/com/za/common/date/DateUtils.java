/*
 * Date helpers built on SimpleDateFormat, which return null instead of throwing when parsing or
 * formatting fails. getFormat keeps one non-lenient formatter per thread and reapplies the
 * requested pattern on each call. detectFormat parses the whole string with every DateFormatType
 * not excluded from detection, then pickDateFromTimestamps chooses one result. convertToFormat
 * chains that detection with reformatDate.
 */
package com.za.common.date;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DateUtils {
	/**
	 * 日期时间格式化的便捷工具类
	 */

	private static final ThreadLocal<SimpleDateFormat> formatCache = new ThreadLocal<SimpleDateFormat>();

	private static final Object lock = new Object();

	/**
	 * The returned instance is the one reused by every later call on the same thread, so a caller
	 * must finish with it before calling getFormat again.
	 */
	private static SimpleDateFormat getFormat(String pattern) throws RuntimeException {
		SimpleDateFormat sdf = formatCache.get();
		if (sdf == null) {
			synchronized (lock) {
				if (sdf == null) {
					sdf = new SimpleDateFormat(pattern);
					sdf.setLenient(false); // 对于日期时间周部分设置它们的行为是否必须是很精确的
					formatCache.set(sdf);
				}
			}
		}
		// Needed on every call because the cached formatter may still hold the previous caller's
		// pattern.
		sdf.applyPattern(pattern);
		return sdf;
	}

	/**
	 * Finds the pair of candidates closest together and returns the member with the larger
	 * absolute value. For 100, 105 and 300 the distances are 5, 200 and 195, so the pair {100,105}
	 * gives 105. An empty or null list, or exactly two candidates, yields null. A single candidate
	 * is returned as is.
	 */
	private static Date pickDateFromTimestamps(List<Long> timestamps) {
		long t = 0;
		Map<Long, long[]> pairByDistance = new HashMap<Long, long[]>();
		List<Long> distances = new ArrayList<Long>();
		if (timestamps != null && timestamps.size() > 0) {
			if (timestamps.size() > 1) {
				for (int i = 0; i < timestamps.size(); i++) {
					for (int j = i + 1; j < timestamps.size(); j++) {
						long diff = Math.abs(timestamps.get(i) - timestamps.get(j));
						distances.add(diff);
						long[] pair = new long[] { timestamps.get(i), timestamps.get(j) };
						// Equal distances overwrite each other, so the last pair with that
						// distance is the one kept.
						pairByDistance.put(diff, pair);
					}
				}
				long minDis = -1;
				if (!distances.isEmpty()) {
					minDis = distances.get(0);
					for (int i = 1; i < distances.size(); i++) {
						if (minDis > distances.get(i)) {
							minDis = distances.get(i);
						}
					}
				}
				if (minDis != -1) {
					long[] result = pairByDistance.get(minDis);
					t = result[0];
					if (distances.size() > 1) {
						if (Math.abs(result[0]) <= Math.abs(result[1])) {
							t = result[1];
						}
					} else {
						// 只有两个候选时无法确定，不返回日期
						t = 0;
					}
				}
			} else {
				t = timestamps.get(0);
			}
		}
		// A chosen time of exactly 0 (the epoch) is indistinguishable from no result and also
		// gives null.
		if (t != 0) {
			return new Date(t);
		} else {
			return null;
		}
	}

	/**
	 * 日期格式
	 * 
	 * @param dateString
	 * @return
	 */
	public static DateFormatType detectFormat(String dateString) {
		Map<Long, DateFormatType> formatByTime = new HashMap<Long, DateFormatType>();
		List<Long> timestamps = new ArrayList<Long>();
		for (DateFormatType df : DateFormatType.values()) {
			if (df.isExcludedFromDetection()) {
				continue;
			}
			Date date = null;
			try {
				ParsePosition pos = new ParsePosition(0);
				date = getFormat(df.getPattern()).parse(dateString, pos);

				// Rejects partial matches: a pattern that parses only a prefix of the string is
				// not counted.
				if (date == null || pos.getIndex() != dateString.length()) {
					date = null;
				}
			} catch (Exception e) {
				date = null;
			}
			if (date != null) {
				timestamps.add(date.getTime());
				// Formats that parse to the same time overwrite each other, so the later one in
				// enum order is returned.
				formatByTime.put(date.getTime(), df);
			}
		}
		Date result = pickDateFromTimestamps(timestamps);
		if (result != null) {
			return formatByTime.get(result.getTime());
		} else {
			return null;
		}
	}

	/**
	 * 日期按照到format格式转化为日期格式
	 * 
	 * @param dateString
	 * @param format
	 * @return
	 */
	public static Date parseDate(String dateString, String format) {
		if (dateString != null) {
			try {
				// Unlike detectFormat, this parse accepts trailing text after the date; a
				// ParseException is swallowed and gives null.
				return getFormat(format).parse(dateString);
			} catch (Exception e) {
				// ignore
			}
		}
		return null;
	}

	/**
	 * 按照format格式，转化为string格式日期
	 * 
	 * @param date
	 * @param format
	 * @return
	 */
	public static String formatDate(Date date, String format) {
		if (date != null) {
			try {
				return getFormat(format).format(date);
			} catch (Exception e) {
				// ignore
			}
		}
		return null;
	}

	/**
	 * 日期格式化成对应的string类型
	 * 
	 * @param date
	 * @param df
	 * @return
	 */
	public static String formatDate(Date date, DateFormatType df) {
		if (df != null) {
			return formatDate(date, df.getPattern());
		}
		return null;
	}

	public static String formatNow(DateFormatType df) {
		return formatDate(new Date(), df);
	}

	public static Date now() {
		return new Date();
	}

	/**
	 * 将dateString的方法转化为df类型
	 * 
	 * @param dateString
	 * @param df
	 * @return
	 */
	public static String convertToFormat(String dateString, DateFormatType df) {
		return reformatDate(dateString, detectFormat(dateString), df);
	}

	/**
	 * 将日期从DateFromat转化为DateToFormat
	 * 
	 * @param dateString
	 * @param fFormat
	 * @param tFormat
	 * @return
	 */
	public static String reformatDate(String dateString, String fFormat, String tFormat) {
		Date date = DateUtils.parseDate(dateString, fFormat);
		return formatDate(date, tFormat);
	}

	/**
	 * 将日期从DateFromat转化为DateToFormat
	 * 
	 * @param dateString
	 * @param fFormat
	 * @param tFormat
	 * @return
	 */
	public static String reformatDate(String dateString, DateFormatType fFormat, DateFormatType tFormat) {
		if (fFormat != null && tFormat != null) {
			return reformatDate(dateString, fFormat.getPattern(), tFormat.getPattern());
		}
		return null;
	}

	/**
	 * 以yyyy-MM-dd HH:mm:ss.SSS格式输出相应的
	 * 
	 * @param timestamp
	 * @return
	 */
	public static String formatTimestamp(long timestamp) {
		return formatTimestamp(timestamp, "yyyy-MM-dd HH:mm:ss.SSS");
	}

	/**
	 * 将timestamp转化为format格式
	 * 
	 * @param timestamp
	 * @param format
	 * @return
	 */
	public static String formatTimestamp(long timestamp, String format) {
		// A fresh formatter outside the cache, so it keeps SimpleDateFormat's default lenient
		// mode.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(timestamp));
	}
}
