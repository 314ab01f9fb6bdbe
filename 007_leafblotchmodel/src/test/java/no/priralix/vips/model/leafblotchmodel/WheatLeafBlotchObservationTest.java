/*
 * Checks that Jackson fills percentInfectedLeaves from inside observationData and that the setter
 * changes what the getter returns.
 */
package no.priralix.vips.model.leafblotchmodel;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

public class WheatLeafBlotchObservationTest {

    @Test
    public void percentInfectedLeavesInObservationData() throws Exception {
        WheatLeafBlotchObservation read = new ObjectMapper().readValue(
                "{\"timeOfObservation\":\"2020-06-15T10:00:00+02:00\",\"observationData\":{\"percentInfectedLeaves\":12.5}}",
                WheatLeafBlotchObservation.class);
        assertEquals(12.5, read.getPercentInfectedLeaves(), 0);

        read.setPercentInfectedLeaves(40.0);
        assertEquals(40.0, read.getPercentInfectedLeaves(), 0);
    }
}
