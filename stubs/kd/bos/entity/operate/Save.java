package kd.bos.entity.operate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 平台替身：保存操作，新数据的 id 留在数据对象上。
 */
public class Save extends FormOperate {

    @Override
    public OperationResult invoke(DynamicObject dataEntity) {
        // Saves without the platform's validation, and the result is always success.
        SaveServiceHelper.save(new DynamicObject[] {dataEntity});
        return super.invoke(dataEntity);
    }
}
