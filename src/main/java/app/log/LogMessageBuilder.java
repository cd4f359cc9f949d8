package app.log;

// Builds a log line from a fixed prefix and the text appended to it.
public final class LogMessageBuilder {
    private final StringBuilder text;

    private LogMessageBuilder(String prefix) {
        this.text = new StringBuilder(prefix);
    }

    public static LogMessageBuilder begin(String prefix) {
        return new LogMessageBuilder(prefix);
    }

    public LogMessageBuilder append(String part) {
        text.append(part);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
