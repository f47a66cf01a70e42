package ObtaNia;

/** A namespace declaration: the prefix ("xmlns" for the default namespace) and the URI. */
public class XmlNamespace {
    private final String prefix;
    private final String uri;

    /**
     * Both values are kept as given, with no null check.
     */
    public XmlNamespace(String prefix, String uri) {
        this.prefix = prefix;
        this.uri = uri;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getUri() {
        return uri;
    }
}
