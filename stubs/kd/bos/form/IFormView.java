package kd.bos.form;

import kd.bos.entity.datamodel.DataModel;

/**
 * 平台替身：表单视图。
 */
public interface IFormView {

    FormShowParameter getFormShowParameter();

    DataModel getModel();

    <T> T getControl(String key);

    PageCache getPageCache();

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    <T> T getService(Class<T> type);

    void showForm(FormShowParameter parameter);
}
