package kd.bos.servicehelper.notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 平台替身：通知服务，发给各用户的忽略通知留在这里（用户ID -> 通知ID）。
 */
public class NotificationServiceHelper {

    private static final Map<String, List<String>> IGNORED = new HashMap<>();

    public static void sendIgnoreNotification(String userId, String notificationId) {
        getIgnoreNotifications(userId).add(notificationId);
    }

    public static List<String> getIgnoreNotifications(String userId) {
        return IGNORED.computeIfAbsent(userId, k -> new ArrayList<>());
    }
}
