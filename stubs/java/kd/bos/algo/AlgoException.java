package kd.bos.algo;

/**
 * Stand-in for the platform data engine's unchecked exception.
 */
public class AlgoException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AlgoException(Throwable cause) {
		super(cause);
	}
}
