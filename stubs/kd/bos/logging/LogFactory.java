package kd.bos.logging;

/**
 * 平台替身：日志工厂。
 */
public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new Log(clazz.getName());
    }
}
