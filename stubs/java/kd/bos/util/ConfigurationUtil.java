package kd.bos.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Stand-in for the platform's configuration centre: values start from system properties and
 * change through set(), which tells every listener of the key.
 */
public class ConfigurationUtil {

	private static final Map<String, List<Consumer<String>>> listeners = new ConcurrentHashMap<>();

	public static void observeBoolean(String key, boolean def, Consumer<Object> l) {
		observe(key, def, Boolean::valueOf, l);
	}

	public static void observeInteger(String key, int def, Consumer<Object> l) {
		observe(key, def, Integer::valueOf, l);
	}

	public static void observeString(String key, String def, Consumer<Object> l) {
		observe(key, def, s -> s, l);
	}

	private static void observe(String key, Object def, Function<String, Object> parser, Consumer<Object> l) {
		Consumer<String> listener = value -> {
			Object parsed;
			try {
				parsed = parser.apply(value.trim());
			} catch (RuntimeException e) {
				parsed = def;
			}
			l.accept(parsed);
		};
		listeners.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
		String value = System.getProperty(key);
		if (value != null) {
			listener.accept(value);
		}
	}

	public static void set(String key, String value) {
		System.setProperty(key, value);
		listeners.getOrDefault(key, List.of()).forEach(l -> l.accept(value));
	}
}
