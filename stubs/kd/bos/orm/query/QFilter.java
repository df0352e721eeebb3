package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 平台替身：查询条件，支持 "=" 与 "in"，以 and 组合；值按字符串比较。
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    /**
     * 数据是否满足条件
     */
    public boolean test(DynamicObject row) {
        String rowValue = String.valueOf(row.get(property));
        // Non-"in" operators become string equality; the platform QFilter also supports >, < and
        // like.
        boolean matched = "in".equals(cp)
            ? ((Collection<?>) value).stream().anyMatch(v -> String.valueOf(v).equals(rowValue))
            : String.valueOf(value).equals(rowValue);
        return matched && ands.stream().allMatch(filter -> filter.test(row));
    }
}
