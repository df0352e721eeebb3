package kd.bos.entity.operate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/**
 * 平台替身：表单操作，本身不做事。
 */
public class FormOperate {

    public OperationResult invoke(DynamicObject dataEntity) {
        // Does nothing and always succeeds, unlike platform operations.
        return new OperationResult(true);
    }
}
