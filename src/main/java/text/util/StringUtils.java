package text.util;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import ch.qos.logback.classic.db.names.ColumnName;
import ch.qos.logback.classic.db.names.DBNameResolver;

/**
 * Small string and arithmetic helpers. Methods that take a builder change it in place and return
 * its whole text.
 */
public class StringUtils {

    /**
     * Linear mapping. For example, value 5, fromLow 2, scale 10 and toLow 1 give 31.
     */
    public static float mapRange(float value, float fromLow, float scale, float toLow) {
        return (value - fromLow) * scale + toLow;
    }

    /**
     * The multiply happens before the truncating integer division, and num * range can overflow.
     * For example, 7, 10, 4 and 1 give 70 / 4 = 17, plus 1 = 18.
     */
    public static int scaleInt(int num, int range, int denom, int toLow) {
        final int fraction = num * range / denom;
        return fraction + toLow;
    }

    /**
     * Returns the builder's whole text, including anything it already held.
     */
    public static String joinThree(StringBuilder builder, String head, String sep, String tail) {
        builder.append(head);
        builder.append(sep);
        builder.append(tail);
        return builder.toString();
    }

    public static StringBuilder startBuilder(String chunk) {
        return new StringBuilder().append(chunk);
    }

    public static StringBuilder buildWithInt(String prefix, int num, String suffix) {
        return new StringBuilder().append(prefix).append(num).append(suffix);
    }

    public static StringBuilder buildWithInts(String prefix, int num1, String middle, int num2, String suffix) {
        return new StringBuilder().append(prefix).append(num1).append(middle).append(num2).append(suffix);
    }

    public static StringBuilder concatBuilder(String head, String tail) {
        return new StringBuilder().append(head).append(tail);
    }

    public static StringBuilder concat3Builder(String head, String middle, String tail) {
        return new StringBuilder().append(head).append(middle).append(tail);
    }

    /**
     * Appends the resolved column name, then the given separator.
     */
    public static void appendColumn(DBNameResolver resolver, ColumnName column, StringBuilder builder, String comma) {
        builder.append(resolver.getColumnName(column));
        builder.append(comma);
    }

    /**
     * Logs the builder's entire content at warn level, not only the three appended parts.
     */
    public static void logAppend(StringBuilder builder, String first, String second, String third, String tag) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        Log.w(tag, builder.toString());
    }

    /**
     * Puts the view, its adapter, layout manager and context on one line. Any null part prints as
     * "null".
     */
    public static String appendViewText(RecyclerView view, StringBuilder builder) {
        builder.append(" ").append(view).append(", adapter:").append(view.getAdapter()).append(", layout:").append(view.getLayoutManager()).append(", context:").append(view.getContext());
        return builder.toString();
    }

    public static String concatWithInt(String header, int tail) {
        return header + tail;
    }

    public static String concatWithIntSuffix(String header, int middle, String tail) {
        return header + middle + tail;
    }

    public static String concatWithObject(String header, Fragment tail, String suffix) {
        return header + tail + suffix;
    }

    public static String concat2(String header, String tail) {
        return header + tail;
    }

    public static String concat3(String header, String middle, String tail) {
        return header + middle + tail;
    }

    /**
     * Returns the full builder text after appending. PatternBuilder uses it to close the
     * quantifier with "}".
     */
    public static String appendIntString(StringBuilder builder, int num, String tail) {
        builder.append(num);
        builder.append(tail);
        return builder.toString();
    }

    public static String appendTwo(StringBuilder builder, String head, String tail) {
        builder.append(head);
        builder.append(tail);
        return builder.toString();
    }
}
