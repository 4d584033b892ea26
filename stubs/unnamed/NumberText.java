// Stand-in for the game client's number formatter: digits grouped by three with '.'.
package unnamed;

public class NumberText {
    public static String format(long n) {
        String s = String.valueOf(Math.abs(n));
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            if (i > 0 && (s.length() - i) % 3 == 0) sb.append('.');
            sb.append(s.charAt(i));
        }
        return n < 0 ? "-" + sb : sb.toString();
    }
}
