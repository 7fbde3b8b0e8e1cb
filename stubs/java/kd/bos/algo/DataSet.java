package kd.bos.algo;

/**
 * Stand-in for the platform data engine's data set.
 */
public interface DataSet {
}
