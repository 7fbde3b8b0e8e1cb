package kd.bos.xdb.xpm.metrics.collector;

/**
 * Collects the metrics of the SQL the current thread runs.
 */
public class MetricsCollector {

    private static final ThreadLocal<MetricsCollector> current = ThreadLocal.withInitial(MetricsCollector::new);

    private final SQLFeature sqlFeature = new SQLFeature();

    public static MetricsCollector getCurrent() {
        return current.get();
    }

    public SQLFeature sqlFeature() {
        return sqlFeature;
    }
}
