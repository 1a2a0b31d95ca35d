package by.evrivik.wearfm.shared.data;

import by.evrivik.wearfm.common.wear.WearRequest;

/**
 * Holds a WearRequest as node. The constructor stores whatever it is given, null included.
 */
public class NodeHolder {

    public final WearRequest node;

    public NodeHolder(WearRequest node) {
        this.node = node;
    }
}
