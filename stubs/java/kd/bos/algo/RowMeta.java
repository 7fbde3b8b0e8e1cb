package kd.bos.algo;

/**
 * Stand-in for the platform data engine's row description.
 */
public class RowMeta {

	private final Field[] fields;

	public RowMeta(Field[] fields) {
		this.fields = fields;
	}
}
