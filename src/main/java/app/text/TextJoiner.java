package app.text;

import androidx.fragment.app.Fragment;

// Concatenates a prefix, a fragment's string form and a suffix.
public final class TextJoiner {

    public static String join(String front, Fragment fragment, String back) {
        // The fragment goes through string conversion, so a null fragment adds the text "null".
        return front + fragment + back;
    }
}
