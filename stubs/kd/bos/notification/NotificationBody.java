package kd.bos.notification;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台替身：通知的内容。
 */
public class NotificationBody {

    private String appId;
    private String title;
    private String content;
    private String notificationId;
    private String iconType;
    private final List<ButtonInfo> buttons = new ArrayList<>();

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public void addButtonInfo(ButtonInfo buttonInfo) {
        buttons.add(buttonInfo);
    }

    /**
     * 通知上的按钮
     */
    public static class ButtonInfo {

        private String key;
        private String text;

        public void setKey(String key) {
            this.key = key;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
