package kd.bos.form;

/**
 * 平台替身：表单的打开样式。
 */
public class OpenStyle {

    private ShowType showType;

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
