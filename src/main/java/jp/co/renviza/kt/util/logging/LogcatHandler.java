package jp.co.renviza.kt.util.logging;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

import jp.co.renviza.kt.util.Mappable;
import jp.co.renviza.kt.util.Utils;

/**
 * Logging to logcat, implements extend {@link java.util.logging.Handler}<br/>
 * <br/>
 * Following definitions.
 * <table border="1">
 * <tr>
 * <th>level</th>
 * <th>android log level</th>
 * </tr>
 * <tr>
 * <td>{@link Level#FINEST Level.FINEST}</td>
 * <td>{@link Log#d(String, String) Log.d(String, String)}</td>
 * </tr>
 * <tr>
 * <td>{@link Level#FINER Level.FINER}</td>
 * <td>{@link Log#d(String, String) Log.d(String, String)}</td>
 * </tr>
 * <tr>
 * <td>{@link Level#FINE Level.FINE}</td>
 * <td>{@link Log#d(String, String) Log.d(String, String)}</td>
 * </tr>
 * <tr>
 * <td>{@link Level#CONFIG Level.CONFIG}</td>
 * <td>{@link Log#i(String, String) Log.i(String, String)}</td>
 * </tr>
 * <tr>
 * <td>{@link Level#INFO Level.INFO}</td>
 * <td>{@link Log#i(String, String) Log.i(String, String)}</td>
 * </tr>
 * <tr>
 * <td>{@link Level#WARNING Level.WARNING}</td>
 * <td>{@link Log#w(String, String) Log.w(String, String)}</td>
 * </tr>
 * <tr>
 * <td>{@link Level#SEVERE Level.SEVERE}</td>
 * <td>{@link Log#e(String, String) Log.e(String, String)}</td>
 * </tr>
 * </table>
 *
 * println(tag, msg) method, tag is maked by
 * {@link LogRecord LogRecord#getLoggerName()}.<br/>
 * <br/>
 * <attribute value> is written to logging.properties.<br/>
 * <br/>
 * Attribute definition
 * <TABLE border="1">
 * <TR>
 * <TH width="192pt" align="left">property name</TH>
 * <TH width="192pt" align="left">default value</TH>
 * <TH width="192pt" align="left">description</TH>
 * </TR>
 * <TR>
 * <TD width="192pt">class name of LogcatHandler.level</TD>
 * <TD width="192pt">WARNING</TD>
 * <TD width="192pt">log level</TD>
 * </TR>
 * <TR>
 * <TD width="192pt">class name of LogcatHandler.filter</TD>
 * <TD width="192pt">null</TD>
 * <TD width="192pt">unspecified</TD>
 * </TR>
 * <TR>
 * <TD width="192pt">class name of LogcatHandler.formatter</TD>
 * <TD width="192pt">{@link LogFormatter}</TD>
 * <TD width="192pt">log formatter</TD>
 * </TR>
 * <TR>
 * <TD width="192pt">class name of LogcatHandler.encoding</TD>
 * <TD width="192pt">platform encoding</TD>
 * <TD width="192pt">log message encoding</TD>
 * </TR>
 * </TABLE>
 *
 */
public class LogcatHandler extends java.util.logging.Handler {

    /**
     * Maps each standard Level to the matching android Log call. OFF maps to NOP, and any level
     * without an entry here, such as ALL or a custom level, also ends up at NOP, so such records
     * are dropped even when they pass isLoggable.
     */
    private static enum Handler implements Mappable<Level> {

        /**
         * do nothing.
         *
         */
        NOP(Level.OFF) {

            /**
             * {@inheritDoc}
             *
             * do nothing.
             */
            @Override
            void handle(String tag, String msg) {

            }
        },

        /**
         * should call {@link Log#d(String, String) Log.d(String, String)}.
         *
         */
        FINEST(Level.FINEST) {

            /**
             *
             * {@inheritDoc}
             *
             * call
             * {@link Log#d(String, String) Log.d(String, String)}.
             */
            @Override
            void handle(String tag, String msg) {
                Log.d(tag, msg);
            }
        },

        /**
         * should call {@link Log#d(String, String) Log.d(String, String)}.
         *
         */
        FINER(Level.FINER) {

            /**
             *
             * {@inheritDoc}
             *
             * call
             * {@link Log#d(String, String) Log.d(String, String)}.
             */
            @Override
            void handle(String tag, String msg) {
                Log.d(tag, msg);
            }
        },

        /**
         * should call {@link Log#d(String, String) Log.d(String, String)}.
         *
         */
        FINE(Level.FINE) {

            /**
             *
             * {@inheritDoc}
             *
             * call
             * {@link Log#d(String, String) Log.d(String, String)}.
             */
            @Override
            void handle(String tag, String msg) {
                Log.d(tag, msg);
            }
        },

        /**
         * should call {@link Log#i(String, String) Log.i(String, String)}.
         *
         */
        CONFIG(Level.CONFIG) {

            /**
             *
             * {@inheritDoc}
             *
             * call
             * {@link Log#i(String, String) Log.i(String, String)}.
             */
            @Override
            void handle(String tag, String msg) {
                Log.i(tag, msg);
            }
        },

        /**
         * should call {@link Log#i(String, String) Log.i(String, String)}.
         *
         */
        INFO(Level.INFO) {

            /**
             *
             * {@inheritDoc}
             *
             * call
             * {@link Log#i(String, String) Log.i(String, String)}.
             */
            @Override
            void handle(String tag, String msg) {
                Log.i(tag, msg);
            }
        },

        /**
         * should call {@link Log#w(String, String) Log.w(String, String)}.
         *
         */
        WARNING(Level.WARNING) {

            /**
             *
             * {@inheritDoc}
             *
             * call
             * {@link Log#w(String, String) Log.w(String, String)}.
             */
            @Override
            void handle(String tag, String msg) {
                Log.w(tag, msg);
            }
        },

        /**
         * should call {@link Log#e(String, String) Log.e(String, String)}.
         *
         */
        SEVERE(Level.SEVERE) {

            /**
             *
             * {@inheritDoc}
             *
             * call
             * {@link Log#e(String, String) Log.e(String, String)}.
             */
            @Override
            void handle(String tag, String msg) {
                Log.e(tag, msg);
            }
        };

        /**
         * level key.
         *
         */
        private final Level key;

        /**
         * constructor.
         *
         * @param key
         *            level key.
         */
        private Handler(Level key) {
            this.key = key;
        }

        /**
         * logging execute method.
         *
         * @param tag
         *            log tag.
         * @param msg
         *            log message.
         */
        abstract void handle(String tag, String msg);

        /**
         * get level key.
         *
         * @return level key.
         */
        @Override
        public Level getKey() {
            return key;
        }

    };

    /** LogcatHandler.level attribute key. */
    private static final String PROPERTY_LEVEL = ".level";

    /** LogcatHandler.filter attribute key. */
    private static final String PROPERTY_FILTER = ".filter";

    /** LogcatHandler.formatter attribute key. */
    private static final String PROPERTY_FORMATTER = ".formatter";

    /** LogcatHandler.encoding attribute key. */
    private static final String PROPERTY_ENCODING = ".encoding";

    /** mapping for {@link Level Level} and {@link Handler Handler}. */
    private Map<Level, Handler> handlers = null;

    /**
     * constructor.
     */
    public LogcatHandler() {

        // The map is built from values() and keyed by getKey(), so a lookup only hits when the
        // record level equals one of these constants.
        handlers = Utils.mapping(Handler.values());

        LogManager manager = LogManager.getLogManager();

        String name = this.getClass().getName();

        // logging level

        String levelname = Utils.replaceIfNull(
                manager.getProperty(name + PROPERTY_LEVEL),
                Level.WARNING.toString());

        // Level.parse accepts a level name or an integer value; an unknown value throws
        // IllegalArgumentException and falls back to WARNING.
        try {
            // execute parent class method.
            super.setLevel(Level.parse(levelname));
        } catch (IllegalArgumentException e) {
            super.setLevel(Level.WARNING);
        }

        // logging filter

        String filtername = manager.getProperty(name + PROPERTY_FILTER);
        Filter filter = null;
        // The filter class is created through its public no-arg constructor. A class that loads
        // but is not a Filter causes a ClassCastException, which is not caught here and escapes
        // the constructor.
        try {
            if (Utils.isNotNull(filtername)) {
                // execute parent class method.
                super.setFilter(filter = Filter.class.cast(Class.forName(
                        filtername).newInstance()));
            } else {
                super.setFilter(null);
            }
        } catch (InstantiationException e) {
            super.setFilter(null);
        } catch (IllegalAccessException e) {
            super.setFilter(null);
        } catch (ClassNotFoundException e) {
            super.setFilter(null);
        }

        // logging formatter

        String formattername = manager
                .getProperty(name + PROPERTY_FORMATTER);
        Formatter formatter = null;
        // Same rules as for the filter, except that an absent or unloadable class falls back to
        // LogFormatter instead of null.
        try {
            if (Utils.isNotNull(formattername)) {
                // execute parent class method.
                super.setFormatter(formatter = Formatter.class.cast(Class
                        .forName(formattername).newInstance()));
            } else {
                super.setFormatter(new LogFormatter());
            }
        } catch (InstantiationException e) {
            super.setFormatter(new LogFormatter());
        } catch (IllegalAccessException e) {
            super.setFormatter(new LogFormatter());
        } catch (ClassNotFoundException e) {
            super.setFormatter(new LogFormatter());
        }

        // logging encoding

        String encode = manager.getProperty(name + PROPERTY_ENCODING);
        // A null name selects the platform default encoding. An unsupported name resets to that
        // default, and setEncoding(null) does not throw.
        try {
            // execute parent class method.
            super.setEncoding(encode);
        } catch (UnsupportedEncodingException e) {
            try {
                super.setEncoding(null);
            } catch (UnsupportedEncodingException e1) {
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     *
     * do nothing.
     */
    @Override
    public void close() {

    }

    /**
     * {@inheritDoc}
     *
     *
     * do nothing.
     */
    @Override
    public void flush() {

    }

    /**
     * {@inheritDoc}
     * <br/>
     * <br/>
     * call {@link Log#d(String, String) Log.x(String, String)}.
     *
     */
    @Override
    public void publish(LogRecord record) {

        // Handler.isLoggable rejects a null record and applies the level and filter set in the
        // constructor.
        if (isLoggable(record)) {

            Handler h = handlers.get(record.getLevel());

            h = Utils.replaceIfNull(h, Handler.NOP);

            // The tag is the logger name, empty for the root logger. The message already includes
            // whatever the formatter adds, such as the level and logger name with LogFormatter.
            h.handle(Utils.emptyIfNull(record.getLoggerName()), getFormatter()
                    .format(record));
        }
    }
}
