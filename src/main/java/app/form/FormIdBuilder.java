package app.form;

// An observation's form id: the name, a separator and a stamp, joined in that order.
public final class FormIdBuilder {

    public static String build(String name, String separator, String stamp) {
        return name + separator + stamp;
    }
}
