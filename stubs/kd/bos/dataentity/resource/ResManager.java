package kd.bos.dataentity.resource;

/**
 * 平台替身：多语言资源，只有源文本（简体中文）。
 */
public class ResManager {

    public static String loadKDString(String text, String resourceId, String projectName, Object... args) {
        // Returns text unchanged and ignores resourceId and args, unlike the platform's
        // per-language lookup.
        return text;
    }
}
