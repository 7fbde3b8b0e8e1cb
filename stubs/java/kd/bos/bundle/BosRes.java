package kd.bos.bundle;

import java.text.MessageFormat;

/**
 * Stand-in for the platform's resource bundle: every key answers its default message.
 */
public class BosRes {

	public static String get(String project, String key, String defaultMessage, Object... args) {
		return MessageFormat.format(defaultMessage, args);
	}
}
