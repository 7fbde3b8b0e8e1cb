/*
 * Holds the SelectFeature of the current SQL, reached per thread through MetricsCollector; the
 * merge-feature visitor sets it, as its test checks.
 */
package kd.bos.xdb.xpm.metrics.collector;

import kd.bos.xdb.merge.feature.SelectFeature;

public class SQLFeature {

    private SelectFeature selectFeature;

    public SelectFeature getSelectFeature() {
        return selectFeature;
    }

    public void setSelectFeature(SelectFeature selectFeature) {
        this.selectFeature = selectFeature;
    }
}
