package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 平台替身：日志，交给 java.util.logging 输出。
 */
public class Log {

    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void info(String message, Throwable e) {
        logger.log(Level.INFO, message, e);
    }
}
