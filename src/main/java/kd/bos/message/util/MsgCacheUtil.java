/*
 * Thin static wrappers that read or delete everything stored under one message ID in the
 * sessionless distributed cache.
 */
package kd.bos.message.util;

import java.util.Map;

import kd.bos.cache.DistributeSessionlessCache;

/**
 * 消息详情页缓存：每条消息在各会话中打开的详情页（会话ID -> 关闭该页的推送内容），存于平台共享缓存。
 */
public class MsgCacheUtil {

    public static Map<String, String> getAll(String msgId) {
        return DistributeSessionlessCache.getAll(msgId);
    }

    public static void remove(String msgId) {
        DistributeSessionlessCache.remove(msgId);
    }
}
