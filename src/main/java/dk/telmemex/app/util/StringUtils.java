/*
 * Null-tolerant string helpers for blank checks, comparisons, lengths, display text and reading
 * EditText contents. Blank means null or only whitespace after trim; empty means null or length
 * zero. The EditText helpers take the widget's text, optionally trimmed, and route it through the
 * same checks, and toDisplayString builds readable text for mixed objects.
 */
package dk.telmemex.app.util;

import android.widget.EditText;

public class StringUtils {

    public static boolean isBlank(String value) {
        return isBlankOrEmpty(value, true);
    }

    public static boolean isBlankOrEmpty(String value, boolean consideredBlank) {
        boolean result;

        if (consideredBlank) {
            // For example "  " is blank here but not empty in the branch below.
            result = value == null || value.trim().isEmpty();
        } else {
            result = value == null || value.isEmpty();
        }

        return result;
    }

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isBlank(EditText textbox) {
        return isBlank(textbox, true);
    }

    public static boolean isBlank(EditText textbox, boolean consideredBlank) {
        return isBlankOrEmpty(textbox.getText().toString(), consideredBlank);
    }

    public static boolean equalsNullSafe(String a, String b) {
        boolean result;

        if (a == null && b == null) {
            result = true;
        } else if (a == null) {
            result = false;
        } else {
            result = a.equals(b);
        }

        return result;
    }

    public static boolean equalsIgnoreCaseNullSafe(String a, String b) {
        boolean result;

        if (a == null && b == null) {
            result = true;
        } else if (a == null) {
            result = false;
        } else {
            result = a.equalsIgnoreCase(b);
        }

        return result;
    }

    public static boolean equalsNullSafe(CharSequence a, CharSequence b) {
        boolean result;

        if (a == null && b == null) {
            result = true;
        } else if (a == null) {
            result = false;
        } else {
            // When only b is null, a.equals(null) gives false.
            result = StringUtils.equalsNullSafe(a.toString(), b == null ? null : b.toString());
        }

        return result;
    }

    public static int length(String s) {
        // Null gives -1, so callers can tell it apart from an empty string's 0.
        return s == null ? -1 : s.length();
    }

    public static int length(CharSequence cs) {
        return cs == null ? -1 : length(cs.toString());
    }

    public static int length(EditText textBox) {
        return length(textBox.getText());
    }

    /**
     * A null array gives "null"; otherwise items are joined with ", ", for example ("a", 3, null)
     * gives "a, 3, null".
     */
    public static String toDisplayString(Object ... objects) {
        String result;

        if (objects == null) {
            result = "null";
        } else {
            final StringBuilder sb = new StringBuilder();
            final int len = objects.length;
            for (int i=0; i < len; ++i) {
                final Object o = objects[i];
                sb.append(describe(o));
                if (i < len - 1) {
                    sb.append(", ");
                }
            }

            result = sb.toString();
        }

        return result;
    }

    private static String describe(Object o) {
        String result;

        if (o == null) {
            result = "null";
        } else if (o instanceof CharSequence) {
            result = o.toString();
        } else if (o instanceof Number) {
            result = o.toString();
        } else if (o instanceof Enum) {
            result = o.toString();
        } else {
            Class clazz = o.getClass();
            // Other types show their simple class name and hash code in hex, for example a hash of
            // 255 gives "@ff" after the name.
            result = clazz.getSimpleName() + "@" + Integer.toHexString(o.hashCode());
        }

        return result;
    }

    public static String getTrimmedText(EditText textBox) {
        return getText(textBox, true);
    }

    public static String getText(EditText textBox, boolean trimmed) {
        return getTextOr(textBox, null, trimmed);
    }

    public static String getTextOr(EditText textBox, String defaultValue) {
        return getTextOr(textBox, defaultValue, true);
    }

    /**
     * consideredBlank only decides whether the text is trimmed; the blank check below always
     * trims, so text of only spaces returns defaultValue either way.
     */
    public static String getTextOr(EditText textBox, String defaultValue, boolean consideredBlank) {
        String value;

        if (consideredBlank) {
            value = textBox.getText().toString().trim();
        } else {
            value = textBox.getText().toString();
        }

        // Empty or whitespace-only text is replaced by defaultValue, which is null when reached
        // through getText.
        if (isBlank(value)) {
            value = defaultValue;
        }

        return value;
    }
}
