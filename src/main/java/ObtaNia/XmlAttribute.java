package ObtaNia;

/** An attribute of an XmlNode element: the name, its prefix and the value. */
public class XmlAttribute {
    /**
     * Public and mutable, so the value can change after construction; the name and prefix cannot.
     */
    public String value;
    private final String name;
    private final String prefix;

    /** The namespace is not kept: the attribute is found by name and written with its prefix. */
    public XmlAttribute(String name, String prefix, String uri, String value) {
        this.name = name;
        this.prefix = prefix;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getValue() {
        return value;
    }
}
