// Stand-in for the host platform's kd.bos.logging.Log, handed on to slf4j: it fills the {} and
// logs a trailing exception.
package kd.bos.logging;

import org.slf4j.Logger;

public class Log {

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void debug(String format, Object... args) {
        logger.debug(format, args);
    }

    public void warn(String format, Object... args) {
        logger.warn(format, args);
    }
}
