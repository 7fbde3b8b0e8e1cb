package kd.bos.xdb.exception;

import java.util.concurrent.ExecutionException;

public class ExceptionUtil {

	/**
	 * Unwraps an ExecutionException, then returns the cause as T, wrapped in a new T when it is
	 * not one already.
	 */
	public static <T extends Exception> T as(Class<T> type, Throwable e) {
		if (e instanceof ExecutionException && e.getCause() != null) {
			e = e.getCause();
		}
		if (type.isInstance(e)) {
			return type.cast(e);
		}
		try {
			return type.getConstructor(Throwable.class).newInstance(e);
		} catch (ReflectiveOperationException re) {
			throw wrap(e);
		}
	}

	public static RuntimeException wrap(Throwable e) {
		return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
	}
}
