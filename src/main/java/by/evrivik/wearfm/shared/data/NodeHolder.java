package by.evrivik.wearfm.shared.data;

/**
 * Holds a WearRequest or a WearResponse as node. The constructor stores whatever it is given, null
 * included.
 */
public class NodeHolder<T> {

    public final T node;

    public NodeHolder(T node) {
        this.node = node;
    }
}
