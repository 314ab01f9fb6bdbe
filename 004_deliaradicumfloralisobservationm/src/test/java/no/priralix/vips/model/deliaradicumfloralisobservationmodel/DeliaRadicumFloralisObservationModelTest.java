/*
 * Tests an egg-count observation model and its two fixed-threshold variants. config() parses a
 * JSON configuration with two observations and an end date. statuses() runs a model from a growth
 * start of 2016-04-01 and joins each day's warning status into a digit string, and expected()
 * builds the string it must match. Further tests read stored averages and thresholds, parse the
 * sample config and check that startDateGrowth is required and must be a date.
 */
package no.priralix.vips.model.deliaradicumfloralisobservationmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import no.priralix.vips.entity.ModelConfiguration;
import no.priralix.vips.entity.Result;
import no.priralix.vips.model.ConfigValidationException;

import org.junit.Test;

public class DeliaRadicumFloralisObservationModelTest {

    private static final String NS = "DELIARFOBS";

    /**
     * Growth from 2016-04-01 to 2016-05-15; 20 eggs on average on 2016-04-05 (crop young) and on
     * 2016-05-01 (crop older than 28 days).
     */
    private ModelConfiguration config(String startDateGrowth) throws Exception {
        // Ten counts of 20 each, so every observation averages 20.
        String counts = "{\"counting01\":20,\"counting02\":20,\"counting03\":20,\"counting04\":20,\"counting05\":20,"
                + "\"counting06\":20,\"counting07\":20,\"counting08\":20,\"counting09\":20,\"counting10\":20}";
        // Passing null leaves the key out altogether, which setConfiguration must reject.
        String startDate = startDateGrowth == null ? "" : "\"startDateGrowth\":\"" + startDateGrowth + "\",";
        // The May observation is listed first, yet the expected statuses show each observation
        // applied to its own date.
        return new ObjectMapper().readValue("{\"modelId\":\"" + NS + "\",\"configParameters\":{\"timeZone\":\"Europe/Oslo\","
                + startDate + "\"endDateCalculation\":\"2016-05-15\",\"pestObservations\":["
                + "{\"timeOfObservation\":\"2016-05-01T09:00:00+02:00\",\"observationData\":" + counts + "},"
                + "{\"timeOfObservation\":\"2016-04-05T09:00:00+02:00\",\"observationData\":" + counts + "}]}}",
                ModelConfiguration.class);
    }

    /** The status of each day from 2016-04-01, as a string of digits. */
    private String statuses(DeliaRadicumFloralisObservationModel model) throws Exception {
        // The results run from 2016-04-01 to 2016-05-15, which is 45 days and one digit each.
        model.setConfiguration(config("2016-04-01"));
        StringBuilder statuses = new StringBuilder();
        for (Result r : model.getResult()) {
            statuses.append(r.getWarningStatus());
        }
        return statuses.toString();
    }

    /**
     * The digits are Result's codes: 0 no warning, 1 missing data, 2 no risk, 4 high risk. The
     * parts are 4 days before the first observation, 9 days from 04-05, 17 missing days to 04-30,
     * 9 days from 05-01 and 6 days to 05-15, 45 in all.
     */
    private String expected(int aprilFifthToThirteenth, int mayFirstToNinth) {
        return "0000" + String.valueOf(aprilFifthToThirteenth).repeat(9) + "1".repeat(17)
                + String.valueOf(mayFirstToNinth).repeat(9) + "1".repeat(6);
    }

    @Test
    public void thresholdFollowsCropAge() throws Exception {
        // No warning before the first observation; high risk against 14 while young, no risk
        // against 40 later; each observation valid nine days, then missing data
        assertEquals(expected(4, 2), statuses(new DeliaRadicumFloralisObservationModel()));
    }

    @Test
    public void oldCropVariantAlwaysUses40() throws Exception {
        // Both observations are compared with 40, so both nine-day blocks are 2.
        assertEquals(expected(2, 2), statuses(new DeliaRadicumFloralisObservationModelOldCrop()));
    }

    @Test
    public void youngCropVariantAlwaysUses14() throws Exception {
        // Both observations are compared with 14, so both blocks are 4.
        assertEquals(expected(4, 4), statuses(new DeliaRadicumFloralisObservationModelYoungCrop()));
    }

    @Test
    public void averageOnlyOnObservationDaysAndThresholdValues() throws Exception {
        DeliaRadicumFloralisObservationModel model = new DeliaRadicumFloralisObservationModel();
        model.setConfiguration(config("2016-04-01"));
        List<Result> results = model.getResult();
        // Index 4 is 2016-04-05, the first observation day, and its average is written without
        // decimals. Index 5 has no observation and gets no value.
        assertEquals("20", results.get(4).getValue(NS, "OBS_AVG"));
        assertNull(results.get(5).getValue(NS, "OBS_AVG"));
        // The base model stores both thresholds even at index 0, 04-01, before any observation.
        assertEquals("14", results.get(0).getValue(NS, "THRESHOLD_YOUNG"));
        assertEquals("40", results.get(0).getValue(NS, "THRESHOLD_OLD"));

        model = new DeliaRadicumFloralisObservationModelOldCrop();
        model.setConfiguration(config("2016-04-01"));
        Result oldCrop = model.getResult().get(0);
        assertEquals("40", oldCrop.getValue(NS, "THRESHOLD_OLD"));
        // Each variant stores only the threshold it compares with.
        assertNull(oldCrop.getValue(NS, "THRESHOLD_YOUNG"));

        model = new DeliaRadicumFloralisObservationModelYoungCrop();
        model.setConfiguration(config("2016-04-01"));
        Result youngCrop = model.getResult().get(0);
        assertEquals("14", youngCrop.getValue(NS, "THRESHOLD_YOUNG"));
        assertNull(youngCrop.getValue(NS, "THRESHOLD_OLD"));
    }

    @Test
    public void sampleConfigIsReadable() throws Exception {
        ModelConfiguration sample = new ObjectMapper().readValue(new DeliaRadicumFloralisObservationModel().getSampleConfig(),
                ModelConfiguration.class);
        // The sample config parses back into a ModelConfiguration holding two pest observations.
        assertEquals(2, ((List<?>) sample.getConfigParameter("pestObservations")).size());
    }

    @Test(expected = ConfigValidationException.class)
    public void missingStartDateGrowthIsRejected() throws Exception {
        // The check happens in setConfiguration, before any getResult.
        new DeliaRadicumFloralisObservationModel().setConfiguration(config(null));
    }

    @Test(expected = ConfigValidationException.class)
    public void badStartDateGrowthIsRejected() throws Exception {
        // A free-text date is refused as well.
        new DeliaRadicumFloralisObservationModel().setConfiguration(config("1st of April"));
    }
}
