package ObtaNia;

/** Text built by appending. */
public class TextBuffer {
    /**
     * StringBuilder is not synchronized; one thread should build a buffer.
     */
    private final StringBuilder text = new StringBuilder();

    public void append(String s) {
        text.append(s);
    }

    public String toText() {
        return text.toString();
    }
}
