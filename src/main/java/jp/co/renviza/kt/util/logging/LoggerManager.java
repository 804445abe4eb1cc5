package jp.co.renviza.kt.util.logging;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.MemoryHandler;

import jp.co.renviza.kt.util.Utils;

/**
 * logger (java.util.logging.) helper methods implements.
 *
 */
public class LoggerManager {

    /** logging properties filename. */
    private static final String LOGGING_PROPERTY_FILE_NAME = "logging.properties";

    /** default logging level. */
    private static final Level LEVEL_DEFAULT = Level.WARNING;

    /** global logging level. */
    private static Level globalLevel = LEVEL_DEFAULT;

    /** logger's map for using. */
    private static final Map<String, Logger> LOGGERS = new HashMap<String, Logger>();

    /**
     * static initializer.
     *
     * <code>logging.properties</code> will be loaded.
     */
    static {

        // A relative resource name, so the file is looked up in this class's package directory on
        // the classpath.
        InputStream in = LoggerManager.class.getResourceAsStream(LOGGING_PROPERTY_FILE_NAME);

        try {
            LogManager manager = LogManager.getLogManager();

            // load logging properties.
            manager.reset();
            // Creating the configured handlers runs their constructors, for example
            // ExternalStorageFileHandler, so their IOExceptions can surface while this class is
            // initialised.
            manager.readConfiguration(in);

            // following code "handler.setLevel(globalLevel);" need after
            // readConfiguration(v).

            Logger root = Logger.getLogger("");
            LOGGERS.put("", root);

            // Each root handler's level is overwritten with globalLevel, so a .level set for these
            // handlers in logging.properties does not survive this loop.
            for (Handler handler : root.getHandlers()) {

                // initialize the level of handler.

                if (handler instanceof MemoryHandler) {
                    setMemoryHandlerLevel(MemoryHandler.class.cast(handler), globalLevel);
                } else {
                    handler.setLevel(globalLevel);
                }
            }

        } catch (IOException e) {
            // A failed load makes this class unusable; later uses fail with NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);

        } finally {
            Utils.closeQuietly(in);
        }
    }

    /**
     * Find or create a specified logger instance. <p> If a logger has already
     * been created with the given name it is returned. Otherwise a new logger
     * instance is created.
     * <P>
     * If a new logger is created its handler levels are set to the global
     * level and it is configured to use the parent handlers.
     *
     * @param name
     *            A name for the logger. This should be a dot-separated name and
     *            should normally be based on the package name or class name of
     *            the subsystem, such as java.net or javax.swing.
     * @return a suitable Logger
     */
    public static synchronized Logger getLogger(String name) {

        // Loggers are cached by name, and synchronized guards the non-thread-safe HashMap shared
        // with setLevel.
        Logger logger = LOGGERS.get(name);

        if (Utils.isNull(logger)) {

            logger = createLogger(name);

            // Only handlers attached directly to this logger are adjusted; a new logger usually
            // has none and writes through the root handlers set in the static block.
            for (Handler handler : logger.getHandlers()) {

                if (handler instanceof MemoryHandler) {
                    setMemoryHandlerLevel(MemoryHandler.class.cast(handler), globalLevel);
                } else {
                    handler.setLevel(globalLevel);
                }
            }

            LOGGERS.put(name, logger);
        }

        return logger;
    }

    /**
     * Set the log level of the handlers of all managed loggers. Message
     * levels lower than this value will be discarded by those handlers. <br>
     * <br>
     * Setting the level to {@link Level#ALL} can enable all Loggings.
     *
     * @param level
     *            the new value for the log level (may be
     *            {@code Level.ALL ~ Level.OFF})
     * @throws SecurityException
     *             if a security manager exists and if the caller does not have
     *             LoggingPermission("control").
     */
    public static synchronized void setLevel(Level level) {

        // Only handler levels are changed; logger levels are left as configured.
        globalLevel = level;

        for (Logger logger : LOGGERS.values()) {

            for (Handler handler : logger.getHandlers()) {

                if (handler instanceof MemoryHandler) {

                    setMemoryHandlerLevel(MemoryHandler.class.cast(handler), globalLevel);

                } else {
                    handler.setLevel(globalLevel);
                }
            }
        }
    }

    /**
     * reset logger levels.
     */
    public static synchronized void resetLevel() {
        setLevel(LEVEL_DEFAULT);
    }

    /**
     * create new Logger instance.
     *
     * @param name
     *            logger identify name and category name.
     * @return a logger instance.
     * @see Logger#getLogger(String)
     * @see Logger#setUseParentHandlers(boolean)
     */
    private static Logger createLogger(String name) {

        Logger logger = Logger.getLogger(name);

        // default : true
        logger.setUseParentHandlers(true);

        return logger;
    }

    /**
     * set logging level for MemoryHandler.
     *
     * @param handler
     *            memory handler.
     * @param level
     *            log level.
     */
    private static void setMemoryHandlerLevel(MemoryHandler handler, Level level) {

        // For a MemoryHandler the global level becomes the push level, which triggers a dump to
        // the target, while the handler level decides what is buffered. For example, FINE gives
        // push FINE with ALL buffered; WARNING gives push WARNING with INFO and above buffered.
        handler.setPushLevel(level);

        // Compares the integer values; INFO is 800 and WARNING is 900.
        if (level.intValue() <= Level.INFO.intValue()) {
            handler.setLevel(Level.ALL);
        } else if (level.intValue() <= Level.WARNING.intValue()) {
            handler.setLevel(Level.INFO);
        } else {
            handler.setLevel(Level.INFO);
        }
    }

    /**
     * @return the globalLevel
     */
    public static Level getLevel() {
        return globalLevel;
    }
}
