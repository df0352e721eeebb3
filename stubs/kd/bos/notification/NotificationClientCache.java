package kd.bos.notification;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 平台替身：各用户客户端缓存的通知（用户ID -> 通知ID）。
 */
public class NotificationClientCache {

    private static final Map<String, Set<String>> CACHE = new HashMap<>();

    public static void addNotification(String userId, String notificationId) {
        CACHE.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(notificationId);
    }

    public static void removeNotification(String userId, String notificationId) {
        getNotifications(userId).remove(notificationId);
    }

    public static Set<String> getNotifications(String userId) {
        return CACHE.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }
}
