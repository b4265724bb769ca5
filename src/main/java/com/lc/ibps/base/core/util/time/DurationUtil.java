/*
 * Formats the milliseconds from a start time to now as text, such as "16ms"; toMillis truncates,
 * and a future start gives a negative count.
 */
package com.lc.ibps.base.core.util.time;

import java.time.Duration;
import java.time.LocalDateTime;

/**
 * <pre>
 * 描述：耗时工具类
 * </pre>
 */
public class DurationUtil {

	/**
	 * 从开始时间到现在的耗时，如 16ms
	 */
	public static String createStr(LocalDateTime start) {
		return Duration.between(start, LocalDateTime.now()).toMillis() + "ms";
	}
}
