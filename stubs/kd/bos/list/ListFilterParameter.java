package kd.bos.list;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 平台替身：列表的过滤条件。
 */
public class ListFilterParameter {

    private final List<QFilter> qFilters;

    public ListFilterParameter(List<QFilter> qFilters, String orderBy) {
        // orderBy is dropped here, while the platform's parameter keeps the sort order.
        this.qFilters = qFilters;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
