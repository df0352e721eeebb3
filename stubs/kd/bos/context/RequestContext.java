package kd.bos.context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.lang.Lang;

/**
 * 平台替身：请求上下文。宿主以 login 让用户登录，登录过的用户即在线用户。
 */
public class RequestContext {

    private static final Set<Long> ONLINE_USER_IDS = new LinkedHashSet<>();
    /**
     * One static context serves every thread, unlike the platform, which keeps the request context
     * per thread.
     */
    private static RequestContext current = new RequestContext(0L, Lang.zh_CN);

    private final long userId;
    private final Lang lang;

    private RequestContext(long userId, Lang lang) {
        this.userId = userId;
        this.lang = lang;
    }

    public static RequestContext get() {
        return current;
    }

    public static void login(long userId, Lang lang) {
        current = new RequestContext(userId, lang);
        ONLINE_USER_IDS.add(userId);
    }

    public static List<Long> getOnlineUserIds() {
        return new ArrayList<>(ONLINE_USER_IDS);
    }

    public Lang getLang() {
        return lang;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public long getCurrUserId() {
        return userId;
    }
}
