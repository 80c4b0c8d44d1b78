// Stand-in server for the app's backend (used by the build's tests and the start command):
// a tiny JSON writer and reader. Objects are Maps, arrays Lists, numbers Long or Double.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

    private Json() {}

    /** An ordered object from key, value, key, value ... */
    static Map<String, Object> obj(Object... keysAndValues) {
        // Takes the arguments two at a time, key then value, keeping insertion order, so obj("a",
        // 1, "b", 2) writes as {"a":1,"b":2}. A repeated key keeps its first position but takes
        // the later value; an odd count fails with an index error on the last key, and a key that
        // is not a String fails the cast.
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** JSON text in plain ASCII (other characters as \\u escapes). */
    static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(value, sb);
        return sb.toString();
    }

    /**
     * Picks by type in this order: null, Map, List, then Number and Boolean appended through their
     * toString (Long 3 gives 3, Double 0.5 gives 0.5), and anything else as the quoted text of its
     * toString. Map keys go through String.valueOf, so a non-String key still becomes a JSON
     * string.
     */
    private static void write(Object value, StringBuilder sb) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Map<?, ?> map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeString(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
            }
            sb.append('}');
        } else if (value instanceof List<?> list) {
            sb.append('[');
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) sb.append(',');
                write(list.get(i), sb);
            }
            sb.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else {
            writeString(value.toString(), sb);
        }
    }

    private static void writeString(String s, StringBuilder sb) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }

    /** Parses JSON text; throws IllegalArgumentException on bad input. */
    static Object parse(String text) {
        Reader r = new Reader(text);
        Object value = r.value();
        r.skipSpace();
        if (r.pos != text.length()) throw r.error();
        return value;
    }

    private static final class Reader {
        final String s;
        int pos;

        Reader(String s) { this.s = s; }

        IllegalArgumentException error() {
            return new IllegalArgumentException("bad JSON at " + pos);
        }

        void skipSpace() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
        }

        /**
         * Peeks past whitespace without consuming; callers move pos on once they accept the
         * character. Running out of text throws, which is how an unclosed [ or { is refused.
         */
        char next() {
            skipSpace();
            if (pos >= s.length()) throw error();
            return s.charAt(pos);
        }

        void expect(char c) {
            if (next() != c) throw error();
            pos++;
        }

        /**
         * Objects and arrays check for an immediate closing bracket first, so {} and [] come back
         * empty; after that each comma must be followed by a value, so [1,] fails when the ] falls
         * through to number scanning with nothing to read.
         */
        Object value() {
            char c = next();
            if (c == '{') {
                pos++;
                Map<String, Object> map = new LinkedHashMap<>();
                if (next() == '}') { pos++; return map; }
                while (true) {
                    if (next() != '"') throw error();
                    String key = string();
                    expect(':');
                    map.put(key, value());
                    if (next() == ',') { pos++; continue; }
                    expect('}');
                    return map;
                }
            }
            if (c == '[') {
                pos++;
                List<Object> list = new ArrayList<>();
                if (next() == ']') { pos++; return list; }
                while (true) {
                    list.add(value());
                    if (next() == ',') { pos++; continue; }
                    expect(']');
                    return list;
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", pos)) { pos += 4; return Boolean.TRUE; }
            if (s.startsWith("false", pos)) { pos += 5; return Boolean.FALSE; }
            if (s.startsWith("null", pos)) { pos += 4; return null; }
            // A number is the longest run of sign, digit, dot and exponent characters, checked
            // only by the parse afterwards, so "1-2" is taken whole and fails. Whole numbers
            // become Long and the rest Double: "1e3" gives 1000.0, "+5" gives 5.0 as the pattern
            // allows only a leading minus, and an integer too large for a long fails instead of
            // becoming a Double.
            int start = pos;
            while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) pos++;
            String num = s.substring(start, pos);
            if (num.isEmpty()) throw error();
            try {
                if (num.matches("-?\\d+")) return Long.parseLong(num);
                return Double.parseDouble(num);
            } catch (NumberFormatException e) {
                throw error();
            }
        }

        /**
         * Expects pos on the opening quote and leaves it just past the closing one. Any escaped
         * character other than those listed stands for itself, so \x gives x; raw control
         * characters are kept as they are.
         */
        String string() {
            pos++; // opening quote
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (pos >= s.length()) throw error();
                char c = s.charAt(pos++);
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                if (pos >= s.length()) throw error();
                char e = s.charAt(pos++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        if (pos + 4 > s.length()) throw error();
                        sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                        pos += 4;
                        break;
                    default: sb.append(e); // \" \\ \/
                }
            }
        }
    }
}
