/*
 * Stand-in for the model host's library, which is not available here: only the members that the
 * model plug-ins call.
 */
package no.priralix.vips.observation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Date;

/**
 * An observation at a time; its data is held as JSON text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ObservationImpl implements Observation {
    private Date timeOfObservation;
    private String observationData;

    @Override
    public Date getTimeOfObservation() {
        return timeOfObservation;
    }

    public void setTimeOfObservation(Date timeOfObservation) {
        this.timeOfObservation = timeOfObservation;
    }

    @Override
    public String getObservationData() {
        return observationData;
    }

    public void setObservationData(String observationData) {
        this.observationData = observationData;
    }

    /**
     * Jackson hands the data in as it stands in the JSON: an object keeps its text, a string is taken as that text.
     */
    @JsonSetter("observationData")
    private void setObservationData(JsonNode observationData) {
        this.observationData = observationData.isTextual() ? observationData.asText() : observationData.toString();
    }

    @Override
    public int compareTo(Observation other) {
        return timeOfObservation.compareTo(other.getTimeOfObservation());
    }
}
