/*
 * Stand-in for the model host's library, which is not available here: only the members that the
 * model plug-ins call.
 */
package no.priralix.vips.model;

public class ModelExcecutionException extends Exception {
    public ModelExcecutionException(String message) {
        super(message);
    }
}
