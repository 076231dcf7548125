/*
 * Stand-in for an obfuscated duration helper the code calls: a length of time formatted by a pattern of "H", "m"
 * and "s" fields (e.g. "m:ss" gives 1:05 for 65000 ms).
 */
package d.a.a.a.a.g;

public final class a_2 {

    private a_2() {
    }

    public static String b(long millis, String pattern) {
        long seconds = millis / 1000, minutes = seconds / 60, hours = minutes / 60;
        boolean withHours = pattern.contains("H");
        long[] values = {hours, withHours ? minutes % 60 : minutes, seconds % 60};
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < pattern.length(); ) {
            char c = pattern.charAt(i);
            int run = 1;
            while (i + run < pattern.length() && pattern.charAt(i + run) == c) {
                run++;
            }
            int field = "Hms".indexOf(c);
            out.append(field < 0 ? pattern.substring(i, i + run)
                    : String.format("%0" + run + "d", values[field]));
            i += run;
        }
        return out.toString();
    }
}
