package kd.bos.base;

import kd.bos.form.FormShowParameter;

/**
 * 平台替身：打开一条已有数据的参数。
 */
public class BaseShowParameter extends FormShowParameter {

    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}
