package app.db;

// Joins the parts of a report's file name, and any two strings.
public final class DbFileNamer {

    public static String withExtension(String name, String extension) {
        return concat(name, extension);
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
