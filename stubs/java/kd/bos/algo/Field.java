package kd.bos.algo;

/**
 * Stand-in for the platform data engine's column description.
 */
public class Field {

	private final String name;
	private final DataType dataType;
	private final boolean nullable;

	public Field(String name, DataType dataType, boolean nullable) {
		this.name = name;
		this.dataType = dataType;
		this.nullable = nullable;
	}
}
