package app.core;

/** Placeholder: told when a PathEvent node is removed. */
public abstract class NodeRemovalHandler {
    public abstract void dispatch(PathEvent node);
}
