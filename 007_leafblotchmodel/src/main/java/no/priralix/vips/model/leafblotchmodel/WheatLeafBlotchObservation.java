/*
 * Keeps the percentage of infected leaves as one-field JSON in the inherited observation data: the
 * setter writes it, and the getter parses it back.
 */
package no.priralix.vips.model.leafblotchmodel;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import no.priralix.vips.observation.ObservationImpl;

public class WheatLeafBlotchObservation extends ObservationImpl {

    public Double getPercentInfectedLeaves() {
        try {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode node = mapper.readTree(getObservationData());
            // A missing key makes get return null, so asDouble throws NullPointerException, which
            // is caught below and yields null.
            return node.get("percentInfectedLeaves").asDouble();
        } catch (IOException | NullPointerException e) {
            System.out.println(e.getMessage());
            return null;
        }
    }

    public void setPercentInfectedLeaves(Double percentInfectedLeaves) {
        // A null argument is written as the JSON literal null, which the getter reads back as 0.0
        // rather than null.
        setObservationData("{\"percentInfectedLeaves\": " + percentInfectedLeaves + "}");
    }

}
