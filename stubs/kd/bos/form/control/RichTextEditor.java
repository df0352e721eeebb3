package kd.bos.form.control;

/**
 * 平台替身：富文本编辑器。
 */
public class RichTextEditor {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
