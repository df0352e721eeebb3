package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * 平台替身：业务数据对象的集合，多选基础资料字段的值。
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
