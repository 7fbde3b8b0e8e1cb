/*
 * Wraps the shard result sets in a ResultSetsOrderBy that interleaves them by the SELECT's ORDER
 * BY, and hands that to MergeGroupBy.
 */
package kd.bos.xdb.mergeengine.groupby.segmerge;

import java.sql.ResultSet;

import kd.bos.xdb.merge.feature.SelectFeature;
import kd.bos.xdb.mergeengine.orderby.segmerge.ResultSetsOrderBy;

/**
 * Merges the groups of sorted result sets.
 */
public class ResultSetsGroupBy extends MergeGroupBy {

    public ResultSetsGroupBy(ResultSet[] resultSets, SelectFeature sf) {
        // The merge order is the same OrderByInfo that isGroupbyAndOrderbySame compares with the
        // group keys.
        super(new ResultSetsOrderBy(resultSets, sf.getOrderByInfo()), sf);
    }
}
