/*
 * Tests a fall armyworm risk model in Java against two adapter models with other model ids.
 * config() sets a location, a planting date counted back from today, an intercropping type and
 * observation counts within 10 and 25 km. run() applies the config and expects 11 results.
 * assertSameAsJava() compares status, start time, daily risk and accumulated risk day by day.
 * Other tests pin how planting age, observations and intercropping change the daily risk, how
 * missing counts are filled in and that a bad planting date is refused.
 */
package no.priralix.vips.model.fallarmywormmodel;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import no.priralix.vips.entity.ModelConfiguration;
import no.priralix.vips.entity.Result;
import no.priralix.vips.model.ConfigValidationException;
import no.priralix.vips.model.Model;

import org.junit.Assume;
import org.junit.Test;

public class FallArmywormModelTest {

    private static final String ZONE = "Africa/Nairobi";

    private ModelConfiguration config(int plantedDaysAgo, String intercroppingType, Integer within10km, Integer within25km) {
        ModelConfiguration config = new ModelConfiguration();
        config.setModelId("FAWMODEL01");
        config.setConfigParameter("longitude", "36.8");
        config.setConfigParameter("latitude", "-1.3");
        config.setConfigParameter("timeZone", ZONE);
        // Counting back from today in the model's own zone keeps the crop age the same on whatever
        // day the tests run.
        config.setConfigParameter("plantingDate", LocalDate.now(ZoneId.of(ZONE)).minusDays(plantedDaysAgo).toString());
        config.setConfigParameter("intercroppingType", intercroppingType);
        config.setConfigParameter("observations10kmLast3Months", within10km);
        // Integers, so a test can leave the counts null for the model to fill in.
        config.setConfigParameter("observations25kmLast3Months", within25km);
        return config;
    }

    private List<Result> run(Model model, ModelConfiguration config) throws Exception {
        model.setConfiguration(config);
        List<Result> results = model.getResult();
        assertEquals(11, results.size());
        return results;
    }

    private double daily(List<Result> results, int day, String modelId) {
        return Double.parseDouble(results.get(day).getValue(modelId, "dailyRisk"));
    }

    private void assertSameAsJava(Model javaScriptModel, String modelId) throws Exception {
        // Each run gets its own configuration because the model writes into the one it is given,
        // as missingObservationCountsAreFilledIn shows.
        List<Result> java = run(new FallArmywormModel(), config(5, "OTHER", 0, 5));
        List<Result> javaScript = run(javaScriptModel, config(5, "OTHER", 0, 5));
        for (int day = 0; day < 11; day++) {
            assertEquals(java.get(day).getWarningStatus(), javaScript.get(day).getWarningStatus());
            assertEquals(java.get(day).getValidTimeStart(), javaScript.get(day).getValidTimeStart());
            // Each implementation stores its values under its own id: FAWMODEL01 for Java, 02 and
            // 03 for the adapters.
            assertEquals(daily(java, day, "FAWMODEL01"), daily(javaScript, day, modelId), 1e-9);
            assertEquals(Double.parseDouble(java.get(day).getValue("FAWMODEL01", "accumulatedRisk")),
                    Double.parseDouble(javaScript.get(day).getValue(modelId, "accumulatedRisk")), 1e-9);
        }
    }

    @Test
    public void graalVMAdapterAgreesWithJava() throws Exception {
        assertSameAsJava(new FallArmywormModelGraalVMAdapter(), "FAWMODEL02");
    }

    @Test
    public void j2v8AdapterAgreesWithJava() throws Exception {
        String arch = System.getProperty("os.arch");
        // On other architectures Assume skips the test instead of failing it.
        Assume.assumeTrue("J2V8 is served for x86_64 only", arch.equals("amd64") || arch.equals("x86_64"));
        assertSameAsJava(new FallArmywormModelJ2V8Adapter(), "FAWMODEL03");
    }

    @Test
    public void noRiskUntilPlantingIsMoreThanSevenDaysBack() throws Exception {
        // With planting 5 days before today, the risk is 0 at index 2 and 100 at index 3, where
        // planting becomes more than seven days back.
        List<Result> results = run(new FallArmywormModel(), config(5, "NONE", 3, 3));
        assertEquals(0.0, daily(results, 2, "FAWMODEL01"), 0);
        assertEquals(Result.WARNING_STATUS_NO_RISK, results.get(2).getWarningStatus());
        assertEquals(100.0, daily(results, 3, "FAWMODEL01"), 1e-9);
        // an accumulated 100 is past 50
        assertEquals(Result.WARNING_STATUS_HIGH_RISK, results.get(3).getWarningStatus());
    }

    @Test
    public void observationsAndIntercroppingReduceTheRisk() throws Exception {
        // With planting 30 days back the first day already counts. NONE with 0 and 5 observations
        // gives 90, with none at all 30, and OTHER with 3 within 10 km gives 90 again.
        assertEquals(90.0, daily(run(new FallArmywormModel(), config(30, "NONE", 0, 5)), 0, "FAWMODEL01"), 1e-9);
        assertEquals(30.0, daily(run(new FallArmywormModel(), config(30, "NONE", 0, 0)), 0, "FAWMODEL01"), 1e-9);
        assertEquals(90.0, daily(run(new FallArmywormModel(), config(30, "OTHER", 3, 0)), 0, "FAWMODEL01"), 1e-9);
        List<Result> results = run(new FallArmywormModel(), config(30, "BEANS/DESMODIUM", 0, 0));
        // 21 is 0.7 of the 30 that NONE gets with the same zero counts.
        assertEquals(21.0, daily(results, 0, "FAWMODEL01"), 1e-9);
        // 21 and 42 are minor, 63 high
        assertEquals(Result.WARNING_STATUS_MINOR_RISK, results.get(1).getWarningStatus());
        assertEquals(Result.WARNING_STATUS_HIGH_RISK, results.get(2).getWarningStatus());
    }

    @Test
    public void missingObservationCountsAreFilledIn() throws Exception {
        ModelConfiguration config = config(30, "NONE", null, null);
        // Null counts give the same 90 as 0 within 10 km and 5 within 25 km.
        assertEquals(90.0, daily(run(new FallArmywormModel(), config), 0, "FAWMODEL01"), 1e-9);
        // The filled-in counts, 0 and 40 as Integers, are written back into the caller's own
        // configuration.
        assertEquals(0, config.getConfigParameter("observations10kmLast3Months"));
        assertEquals(40, config.getConfigParameter("observations25kmLast3Months"));
    }

    @Test(expected = ConfigValidationException.class)
    public void badPlantingDateIsRejected() throws Exception {
        ModelConfiguration config = config(30, "NONE", 0, 0);
        // A slash-separated date, unlike the yyyy-MM-dd form that LocalDate.toString gives above,
        // fails validation.
        config.setConfigParameter("plantingDate", "02/02/2019");
        new FallArmywormModel().setConfiguration(config);
    }
}
