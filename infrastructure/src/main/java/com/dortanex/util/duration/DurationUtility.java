package com.dortanex.util.duration;

import java.time.Duration;

/**
 * Reads ISO-8601 durations such as PT30S, PT1M or P4D.
 */
public class DurationUtility {

	/**
	 * Converts the text of an ISO-8601 duration into milliseconds.
	 */
	public static long asMilliseconds(Object isoDuration) {
		return Duration.parse(String.valueOf(isoDuration)).toMillis();
	}
}
