/*
 * Stand-in for the model host's library, which is not available here: only the members that the
 * model plug-ins call.
 */
package no.priralix.vips.util;

public class InvalidAggregationTypeException extends Exception {
    public InvalidAggregationTypeException(String message) {
        super(message);
    }
}
