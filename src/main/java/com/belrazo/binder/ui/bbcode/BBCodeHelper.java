package com.belrazo.binder.ui.bbcode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How a typed message becomes markup: each key is a regular expression, its value the replacement (applied in
 * order). Bold *text*, italic _text_ and web addresses become BBCode tags.
 */
public final class BBCodeHelper {
    private static final Map<String, String> REPLACEMENTS = new LinkedHashMap<>();

    static {
        // Applied in insertion order. Bold and italic run before links, which stop at whitespace
        // or "[", so a tag right after an address is not swallowed.
        REPLACEMENTS.put("\\*([^*\\n]+)\\*", "[b]$1[/b]");
        // The lookarounds keep underscores inside words, as in my_file_name, from turning italic.
        REPLACEMENTS.put("(?<![\\w])_([^_\\n]+)_(?![\\w])", "[i]$1[/i]");
        REPLACEMENTS.put("(https?://[^\\s\\[]+)", "[url]$1[/url]");
    }

    private BBCodeHelper() {
    }

    public static Map<String, String> getTagReplacements() {
        // The shared map itself, so a change made to it reaches every caller.
        return REPLACEMENTS;
    }
}
