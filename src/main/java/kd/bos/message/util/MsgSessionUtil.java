/*
 * Returns the online user ids straight from RequestContext, with no filtering.
 */
package kd.bos.message.util;

import java.util.List;

import kd.bos.context.RequestContext;

/**
 * 在线会话工具
 */
public class MsgSessionUtil {

    /**
     * 获取在线用户ID
     */
    public static List<Long> getOnLineUserIds() {
        return RequestContext.getOnlineUserIds();
    }
}
