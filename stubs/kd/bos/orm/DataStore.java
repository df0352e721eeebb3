package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 平台替身：内存中的业务数据库，按实体保存 DynamicObject 的副本，供各数据服务读写。
 */
public class DataStore {

    private static final Map<String, Map<Long, DynamicObject>> TABLES = new HashMap<>();
    private static long sequence = 100000L;

    public static List<DynamicObject> query(String entityName, QFilter[] filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : table(entityName).values()) {
            if (matches(row, filters)) {
                rows.add(row.copy());
            }
        }
        return rows;
    }

    /**
     * 保存，新对象（id 为空或 0）先取得新 id
     */
    public static void save(DynamicObject object) {
        if (object.getLong("id") == 0L) {
            object.set("id", ++sequence);
        }
        table(object.getEntityName()).put(object.getLong("id"), object.copy());
    }

    public static void delete(String entityName, QFilter[] filters) {
        table(entityName).values().removeIf(row -> matches(row, filters));
    }

    public static void clear() {
        TABLES.clear();
    }

    private static boolean matches(DynamicObject row, QFilter[] filters) {
        return filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(row));
    }

    private static Map<Long, DynamicObject> table(String entityName) {
        return TABLES.computeIfAbsent(entityName, key -> new LinkedHashMap<>());
    }
}
