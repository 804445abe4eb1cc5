package jp.co.renviza.kt.util.logging;

import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

import jp.co.renviza.kt.util.Utils;

/**
 * log formatter implements using {@link Formatter}.<br/>
 * <br/>
 * This formatter passes the following arguments to the format pattern.<br/>
 * <br/>
 * Attribute definition
 * <TABLE border="1">
 * <TR>
 * <TH width="192pt" align="left">value type</TH>
 * <TH width="192pt" align="left">placeholder</TH>
 * <TH width="192pt" align="left">value</TH>
 * </TR>
 * <TR>
 * <TD width="192pt">any</TD>
 * <TD width="192pt">the first format specifiers</TD>
 * <TD width="192pt">{@link Level Level}</TD>
 * </TR>
 * <TR>
 * <TD width="192pt">any</TD>
 * <TD width="192pt">the second format specifiers</TD>
 * <TD width="192pt">logger name</TD>
 * </TR>
 * <TR>
 * <TD width="192pt">String or any</TD>
 * <TD width="192pt">the third format specifiers</TD>
 * <TD width="192pt">log message</TD>
 * </TR>
 * <TR>
 * <TD width="192pt">Date</TD>
 * <TD width="192pt">the forth format specifiers</TD>
 * <TD width="192pt">log record time</TD>
 * </TR>
 * <TR>
 * <TD width="192pt">Long</TD>
 * <TD width="192pt">the fifth format specifiers</TD>
 * <TD width="192pt">sequence number</TD>
 * </TR>
 * <TR>
 * <TD width="192pt">String</TD>
 * <TD width="192pt">the sixth format specifiers</TD>
 * <TD width="192pt">source class name</TD>
 * </TR>
 * <TR>
 * <TD width="192pt">String</TD>
 * <TD width="192pt">the seventh format specifiers</TD>
 * <TD width="192pt">source method name</TD>
 * </TR>
 * <TR>
 * <TD width="192pt">Integer</TD>
 * <TD width="192pt">the eighth format specifiers</TD>
 * <TD width="192pt">thread id</TD>
 * </TR>
 * <TR>
 * <TD width="192pt">Object or {@link Throwable Throwable} or any</TD>
 * <TD width="192pt">the ninth format specifiers</TD>
 * <TD width="192pt">{@link Throwable#getMessage() Throwable.getMessage()}</TD>
 * </TR>
 * </TABLE>
 *<br/>
 * <attribute value> is written to logging.properties.
 * <ul>
 *     <li>jp.co.renviza.kt.util.logging.LogFormatter.pattern = <attribute value> ([%1$s][%2$s] %3$s [date:%4$tF-%4$tT:%4$tL no:%5$s source:%6$s.%7$s threadid:%8$s])</li>
 * </ul>
 *
 */
public class LogFormatter extends Formatter {

    /** pattern attribute key. */
    private static final String PROPERTY_PATTERN = ".pattern";

    /** default pattern. */
    private static final String DEFAULT_PATTERN = "[%1$s][%2$s] %3$s [date:%4$tF-%4$tT:%4$tL no:%5$s source:%6$s.%7$s threadid:%8$s]";

    /** pattern. */
    private String pattrn = DEFAULT_PATTERN;

    /**
     * constructor.
     */
    public LogFormatter() {

        // The pattern is read once at construction; later property changes do not affect an
        // existing formatter.
        LogManager manager = LogManager.getLogManager();

        String name = this.getClass().getName() + PROPERTY_PATTERN;

        // Only an absent property keeps the default; any value that is present, including an empty
        // one, becomes the pattern.
        pattrn = Utils.replaceIfNull(manager.getProperty(name), pattrn);
    }

    /**
     *
     * {@inheritDoc}
     *
     * <br/>
     * <br/>
     * Attribute definition
     * <TABLE border="1">
     * <TR>
     * <TH width="192pt" align="left">value type</TH>
     * <TH width="192pt" align="left">placeholder</TH>
     * <TH width="192pt" align="left">value</TH>
     * </TR>
     * <TR>
     * <TD width="192pt">any</TD>
     * <TD width="192pt">the first format specifiers</TD>
     * <TD width="192pt">{@link Level Level}</TD>
     * </TR>
     * <TR>
     * <TD width="192pt">any</TD>
     * <TD width="192pt">the second format specifiers</TD>
     * <TD width="192pt">logger name</TD>
     * </TR>
     * <TR>
     * <TD width="192pt">String or any</TD>
     * <TD width="192pt">the third format specifiers</TD>
     * <TD width="192pt">log message</TD>
     * </TR>
     * <TR>
     * <TD width="192pt">Date</TD>
     * <TD width="192pt">the forth format specifiers</TD>
     * <TD width="192pt">log record time</TD>
     * </TR>
     * <TR>
     * <TD width="192pt">Long</TD>
     * <TD width="192pt">the fifth format specifiers</TD>
     * <TD width="192pt">sequence number</TD>
     * </TR>
     * <TR>
     * <TD width="192pt">String</TD>
     * <TD width="192pt">the sixth format specifiers</TD>
     * <TD width="192pt">source class name</TD>
     * </TR>
     * <TR>
     * <TD width="192pt">String</TD>
     * <TD width="192pt">the seventh format specifiers</TD>
     * <TD width="192pt">source method name</TD>
     * </TR>
     * <TR>
     * <TD width="192pt">Integer</TD>
     * <TD width="192pt">the eighth format specifiers</TD>
     * <TD width="192pt">thread id</TD>
     * </TR>
     * <TR>
     * <TD width="192pt">Object or {@link Throwable Throwable} or any</TD>
     * <TD width="192pt">the ninth format specifiers</TD>
     * <TD width="192pt">{@link Throwable#getMessage() Throwable.getMessage()}</TD>
     * </TR>
     * </TABLE>
     *
     * <attribute value> is written to logging.properties.
     * <ul>
     *     <li>jp.co.renviza.kt.util.logging.LogFormatter.pattern = <format></li>
     * </ul>
     *
     */
    @Override
    public String format(LogRecord record) {

        // Arguments are positional: %1$ to %9$ in the pattern refer to this order, so reordering
        // the arguments changes every configured pattern.
        Level level = record.getLevel();

        String loggerName = Utils.emptyIfNull(record.getLoggerName());

        // This is the raw message, so {0}-style parameters are not substituted, and a % inside it
        // is printed literally because it is an argument, not part of the pattern.
        String message = Utils.emptyIfNull(record.getMessage());

        // The %t conversions need a date type; with the default pattern %4$tF-%4$tT:%4$tL prints
        // yyyy-MM-dd-HH:mm:ss:SSS, where the last part is milliseconds 000 to 999.
        Date date = new Date(record.getMillis());

        Long seq = record.getSequenceNumber();

        String sourceClassName = Utils.emptyIfNull(record.getSourceClassName());

        String sourceMethodName = Utils
                .emptyIfNull(record.getSourceMethodName());

        Integer threadid = record.getThreadID();

        // Only the throwable's message is passed, never its stack trace, and the default pattern
        // has no %9$, so it is not printed unless a configured pattern uses it.
        Throwable throwable = record.getThrown();

        String thrown = "";

        if (Utils.isNotNull(throwable)) {
            thrown = Utils.emptyIfNull(throwable.getMessage());
        }

        // A pattern that does not match the argument types throws an IllegalFormatException from
        // this call.
        return String
                .format(pattrn, level, loggerName, message, date, seq,
                        sourceClassName, sourceMethodName, threadid, thrown);
    }

    /**
     * Attributes for format string.
     *
     * @return the pattern
     */
    public String getPattern() {
        return pattrn;
    }
}
