/*
 * Stand-in for the model host's library, which is not available here: only the members that the
 * model plug-ins call.
 */
package no.priralix.vips.observation;

import java.util.Date;

/**
 * Sorts by time of observation.
 */
public interface Observation extends Comparable<Observation> {
    public Date getTimeOfObservation();

    /**
     * The observation's data as JSON text.
     */
    public String getObservationData();
}
