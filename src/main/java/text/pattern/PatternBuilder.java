package text.pattern;

import java.text.DateFormatSymbols;

import text.util.StringUtils;

public class PatternBuilder {

    public DateFormatSymbols symbols = DateFormatSymbols.getInstance();

    /**
     * Builds ".{min,max}" from the lengths of the non-empty words. For example, "ab", "" and
     * "abcd" give ".{2,4}". The array and its elements must not be null.
     */
    public final String buildLengthPattern(String[] words) {
        int min = Integer.MAX_VALUE;
        int max = 0;
        for (String word : words) {
            int len = word.length();
            if (len != 0) {
                min = Math.min(min, len);
                max = Math.max(max, len);
            }
        }
        // With no non-empty word the quantifier is {0,0}
        int[] bounds = new int[] {max == 0 ? 0 : min, max};
        // Quantifier covering the lengths of all non-empty words
        return StringUtils.appendIntString(StringUtils.startBuilder(".{").append(bounds[0]).append(","), bounds[1], "}");
    }
}
