/*
 * Null-tolerant string helpers built on a character-by-character search: indexOf underlies
 * contains and replace, while split, isEmpty and formatNumber stand alone.
 */
package unnamed;

public class StringUtil {
    public static int indexOf(String sourceStr, String substring) {
        return indexOf(sourceStr, substring, 0);
    }

    public static int indexOf(String sourceStr, String substring, int fromIndex) {
        if (sourceStr == null || substring == null) {
            return -1;
        }
        // An empty substring returns fromIndex unchanged, before clamping, so indexOf("abc", "",
        // 5) is 5 and a negative fromIndex comes back negative.
        if (substring.length() == 0) {
            return fromIndex;
        }
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        if (fromIndex >= sourceStr.length()) {
            return -1;
        }

        // Start positions stop where the substring would run past the end; a longer substring
        // gives a negative lastIndex and no loop.
        int lastIndex = sourceStr.length() - substring.length();
        for (int i = fromIndex; i <= lastIndex; i++) {
            boolean found = true;
            for (int j = 0; j < substring.length(); j++) {
                if (sourceStr.charAt(i + j) != substring.charAt(j)) {
                    found = false;
                    break;
                }
            }
            if (found) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean contains(String source, String substring) {
        if (source == null || substring == null) {
            return false;
        }
        // True for an empty substring on any non-null source, since indexOf then returns 0.
        return indexOf(source, substring) != -1;
    }

    public static String[] split(String sourceStr, char delimiter) {
        if (isEmpty(sourceStr)) {
            return new String[0];
        }

        // Counts delimiters first so the array has one more part than delimiters; empty parts are
        // kept, so "a,,b," on ',' gives "a", "", "b", "".
        int count = 1;
        for (int i = 0; i < sourceStr.length(); i++) {
            if (sourceStr.charAt(i) == delimiter) {
                count++;
            }
        }
        String[] result = new String[count];
        int partIndex = 0;
        int start = 0;

        for (int i = 0; i < sourceStr.length(); i++) {
            if (sourceStr.charAt(i) == delimiter) {
                result[partIndex++] = sourceStr.substring(start, i);
                start = i + 1;
            }
        }
        result[partIndex] = sourceStr.substring(start);
        return result;
    }

    public static String replace(String source, String find, String replacement) {
        // Null inputs or an empty find return source unchanged.
        if (source == null || find == null || replacement == null) {
            return source;
        }
        if (find.length() == 0) {
            return source;
        }

        StringBuilder result = new StringBuilder();
        int index = 0;
        int pos = indexOf(source, find, index);

        // Searching resumes after each match, so matches never overlap: "aaa" with find "aa" and
        // replacement "b" gives "ba".
        while (pos >= 0) {
            result.append(source.substring(index, pos));
            result.append(replacement);
            index = pos + find.length();
            pos = indexOf(source, find, index);
        }

        result.append(source.substring(index));
        return result.toString();
    }

    // Formats a number with comma thousands separators.
    public static String formatNumber(long value) {
        if (value < 0) {
            return "-" + formatNumber(-value);
        }
        if (value < 1000) {
            return String.valueOf(value);
        }

        String numStr = String.valueOf(value);
        StringBuilder result = new StringBuilder();
        int length = numStr.length();
        int count = 0;

        // Walks digits right to left, inserting a comma before every third; 1234567 becomes
        // "1,234,567".
        for (int i = length - 1; i >= 0; i--) {
            if (count > 0 && count % 3 == 0) {
                result.insert(0, ",");
            }
            result.insert(0, numStr.charAt(i));
            count++;
        }
        return result.toString();
    }
}
