/*
 * Stand-in for the model host's library, which is not available here: only the members that the
 * model plug-ins call.
 */
package no.priralix.vips.model;

public class ModelId {
    private final String id;

    public ModelId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
