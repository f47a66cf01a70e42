package ObtaNia;

import java.util.Vector;

/** The base of a feed item: it takes the namespaces declared on its element and can be cloned. */
public abstract class FeedItemBase implements Cloneable {
    /**
     * Implementations decide what the raw Vector holds.
     */
    public abstract void setNamespaces(Vector namespaces);
}
