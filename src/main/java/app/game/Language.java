/*
 * Reads /strings.txt into lines on each call. loadNames collects the language header names. select
 * re-reads the file and fills the shared strings table with the chosen language's entries, and get
 * returns them, or an empty string for an unset id.
 */
package app.game;

// The game's strings from /strings.txt: a line "#Name" starts a language, then "id text" lines
public final class Language {
    public static int count;
    public static String[] names;
    private static String[] strings = new String[80];

    private static String[] lines() {
        String all = ByteUtil.readText("/strings.txt");
        int n = 0;
        // Counts newline characters, so a last line with no trailing newline is never returned,
        // because substring needs its end.
        for (int i = all.indexOf('\n'); i >= 0; i = all.indexOf('\n', i + 1)) {
            n++;
        }
        String[] result = new String[n];
        int start = 0;
        for (int i = 0; i < n; i++) {
            int end = all.indexOf('\n', start);
            result[i] = all.substring(start, end);
            start = end + 1;
        }
        return result;
    }

    public static void loadNames() {
        String[] lines = lines();
        count = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("#")) {
                count++;
            }
        }
        names = new String[count];
        count = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("#")) {
                names[count++] = lines[i].substring(1);
            }
        }
    }

    // Load the strings of language i
    public static void select(int i) {
        if (names == null) {
            loadNames();
        }
        // An index past the known languages falls back to the first.
        if (i >= count) {
            i = 0;
        }
        ByteUtil.language = i;
        String[] lines = lines();
        // Starts at -1 so the first header makes it 0, matching the index into names.
        int language = -1;
        for (int k = 0; k < lines.length; k++) {
            if (lines[k].startsWith("#")) {
                language++;
            } else if (language == i && lines[k].indexOf(' ') > 0) {
                int space = lines[k].indexOf(' ');
                // Ids must be below 80. The table is not cleared, so an id absent from this
                // language keeps the text of an earlier selection.
                strings[Integer.parseInt(lines[k].substring(0, space))] =
                        replace(lines[k].substring(space + 1));
            }
        }
    }

    // Backslash-n in the file stands for a line break
    private static String replace(String s) {
        int i = s.indexOf("\\n");
        // Recurses on the remainder so every occurrence is replaced, and a\nb\nc yields three
        // lines.
        return i < 0 ? s : s.substring(0, i) + "\n" + replace(s.substring(i + 2));
    }

    public static String get(int id) {
        return strings[id] == null ? "" : strings[id];
    }
}
