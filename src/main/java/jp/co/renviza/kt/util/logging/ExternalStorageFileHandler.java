package jp.co.renviza.kt.util.logging;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.logging.ConsoleHandler;
import java.util.logging.ErrorManager;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

import jp.co.renviza.kt.util.Utils;

/**
 * logging handler on external storage, implements using {@link StreamHandler} and {@link FileHandler}.<br/>
 * Falls back to {@link ConsoleHandler} when external storage is not usable.<br/>
 * <br/>
 * <attribute value> is written to logging.properties.
 * <ul>
 *     <li>jp.co.renviza.kt.util.logging.ExternalStorageFileHandler.pattern = <attribute value> (%h/java%u.log)</li>
 *     <li>jp.co.renviza.kt.util.logging.ExternalStorageFileHandler.limit = <attribute value> (0)</li>
 *     <li>jp.co.renviza.kt.util.logging.ExternalStorageFileHandler.count = <attribute value> (1)</li>
 *     <li>jp.co.renviza.kt.util.logging.ExternalStorageFileHandler.append = <attribute value> (false)</li>
 * </ul>
 *
 */
public class ExternalStorageFileHandler extends StreamHandler {

    /** pattern attribute key. */
    private static final String PROPERTY_PATTERN = ".pattern";

    /** limit attribute key. */
    private static final String PROPERTY_LIMIT = ".limit";

    /** count attribute key. */
    private static final String PROPERTY_COUNT = ".count";

    /** append attribute key. */
    private static final String PROPERTY_APPEND = ".append";

    /** default pattern. */
    private static final String DEFAULT_PATTERN = "%h/java%u.log";

    /** inner handler. */
    private StreamHandler delegator = null;

    /**
     * Picks one delegate handler for the whole lifetime of this object, and every overridden
     * Handler method forwards to it, so the StreamHandler state this class inherits is never used
     * for output. Only an IOException from FileHandler escapes; any other setup problem yields a
     * console delegate.
     */
    public ExternalStorageFileHandler() throws IOException {

        LogManager manager = LogManager.getLogManager();

        String pattern = manager.getProperty(getClass().getName()
                + PROPERTY_PATTERN);
        // A missing or empty property falls back to the default; the pattern is later handed to
        // FileHandler, which expands the % tokens of its file name itself.
        if (Utils.isNullOrEmpty(pattern)) {
            pattern = DEFAULT_PATTERN;
        }

        // Only MEDIA_MOUNTED is accepted, so read-only or removed storage also leads to the
        // console fallback.
        String state = Environment.getExternalStorageState();
        if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            Log.e("kt.util.logging", "external storage not found.");
            delegator = new ConsoleHandler();
            delegator.setFormatter(new LogFormatter());
            Log.i("kt.util.logging", "logging started [console]");
            return;
        }

        // the pattern is resolved relative to the external storage directory
        File logfile = new File(Environment.getExternalStorageDirectory(),
                pattern);
        File logdir = logfile.getParentFile();
        // The mkdirs result is not used; the exists check also accepts a directory that was
        // already there.
        logdir.mkdirs();
        if (!logdir.exists()) {
            Log.e("kt.util.logging", "logfile directory mkdir failed.");
            delegator = new ConsoleHandler();
            delegator.setFormatter(new LogFormatter());
            Log.i("kt.util.logging", "logging started [console]");
            return;
        }

        // Zero means FileHandler never rotates by size; a non-numeric value keeps zero.
        // FileHandler throws IllegalArgumentException for a negative limit.
        int limit = 0;
        String vLimit = manager.getProperty(getClass().getName()
                + PROPERTY_LIMIT);
        if (Utils.isNotNull(vLimit)) {
            try {
                limit = Integer.parseInt(vLimit);
            } catch (NumberFormatException e) {
            }
        }

        // A non-numeric value keeps one file; FileHandler throws IllegalArgumentException for a
        // count below one.
        int count = 1;
        String vCount = manager.getProperty(getClass().getName()
                + PROPERTY_COUNT);
        if (Utils.isNotNull(vCount)) {
            try {
                count = Integer.parseInt(vCount);
            } catch (NumberFormatException e) {
            }
        }

        boolean append = false;
        String vAppend = manager.getProperty(getClass().getName()
                + PROPERTY_APPEND);
        if (Utils.isNotNull(vAppend)) {
            // Only "true" in any letter case gives true; every other value gives false.
            append = Boolean.parseBoolean(vAppend);
        }

        logfile = new File(Environment.getExternalStorageDirectory(),
                pattern);

        // % in the directory part is escaped, so FileHandler opens the directory made above
        // (%h or %t would otherwise leave external storage).
        String filename = logdir.getAbsolutePath().replace("%", "%%") + File.separator
                + logfile.getName();
        // The log file is opened here, and an IOException propagates out of the constructor.
        delegator = new FileHandler(filename, limit, count, append);
        Log.i("kt.util.logging", "logging started [" + filename + "]");
    }

    /**
     *
     * {@inheritDoc}
     *
     * delegation only.
     */
    @Override
    public void close() {
        // Every forwarding method relies on delegator being non-null, which holds once the
        // constructor has returned; only the setters the superclass constructor calls before
        // that skip it (the delegate configures itself).
        delegator.close();
    }

    /**
     *
     * {@inheritDoc}
     *
     * delegation only.
     */
    @Override
    public boolean equals(Object o) {
        return o == this || delegator.equals(o);
    }

    /**
     *
     * {@inheritDoc}
     *
     * delegation only.
     */
    @Override
    public void flush() {
        delegator.flush();
    }

    /**
     *
     * {@inheritDoc}
     *
     * delegation only.
     */
    @Override
    public String getEncoding() {
        return delegator.getEncoding();
    }

    /**
     *
     * {@inheritDoc}
     *
     * delegation only.
     */
    @Override
    public ErrorManager getErrorManager() {
        return delegator.getErrorManager();
    }

    /**
     *
     * {@inheritDoc}
     *
     * delegation only.
     */
    @Override
    public Filter getFilter() {
        return delegator.getFilter();
    }

    /**
     *
     * {@inheritDoc}
     *
     * delegation only.
     */
    @Override
    public Formatter getFormatter() {
        return delegator.getFormatter();
    }

    /**
     *
     * {@inheritDoc}
     *
     * delegation only.
     */
    @Override
    public Level getLevel() {
        return delegator.getLevel();
    }

    /**
     *
     * {@inheritDoc}
     *
     * delegation only.
     */
    @Override
    public int hashCode() {
        return delegator.hashCode();
    }

    /**
     *
     * {@inheritDoc}
     *
     * delegation only.
     */
    @Override
    public boolean isLoggable(LogRecord record) {
        return delegator.isLoggable(record);
    }

    /**
     *
     * {@inheritDoc}
     *
     * delegation only.
     */
    @Override
    public void publish(LogRecord record) {
        // Level and filter checks are those of the delegate, not of this object.
        delegator.publish(record);
    }

    /**
     *
     * {@inheritDoc}
     *
     * delegation only.
     */
    @Override
    public void setEncoding(String encoding) throws UnsupportedEncodingException {
        delegator.setEncoding(encoding);
    }

    /**
     *
     * {@inheritDoc}
     *
     * delegation only.
     */
    @Override
    public void setErrorManager(ErrorManager em) {
        delegator.setErrorManager(em);
    }

    /**
     *
     * {@inheritDoc}
     *
     * delegation only.
     */
    @Override
    public void setFilter(Filter newFilter) {
        if (Utils.isNotNull(delegator)) {
            delegator.setFilter(newFilter);
        }
    }

    /**
     *
     * {@inheritDoc}
     *
     * delegation only.
     */
    @Override
    public void setFormatter(Formatter newFormatter) {
        if (Utils.isNotNull(delegator)) {
            delegator.setFormatter(newFormatter);
        }
    }

    /**
     *
     * {@inheritDoc}
     *
     * delegation only.
     */
    @Override
    public void setLevel(Level newLevel) {
        if (Utils.isNotNull(delegator)) {
            delegator.setLevel(newLevel);
        }
    }

    /**
     *
     * {@inheritDoc}
     *
     * delegation only.
     */
    @Override
    public String toString() {
        return delegator.toString();
    }
}
