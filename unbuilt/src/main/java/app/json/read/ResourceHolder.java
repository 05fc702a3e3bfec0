/*
 * Node subclass wrapping one ResourceValue; the field is final, so getResource always returns the
 * constructor argument.
 */
package app.json.read;

public final class ResourceHolder extends Node {
    private final ResourceValue resource;
    public ResourceHolder(ResourceValue resource) {
        this.resource = resource;
    }
    public ResourceValue getResource() {
        return resource;
    }
}
