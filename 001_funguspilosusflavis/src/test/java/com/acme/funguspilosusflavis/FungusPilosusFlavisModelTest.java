/*
 * Checks a day-degree model that sums daily mean temperatures above a base. days() builds one TM
 * observation per day at UTC midnight, and the tests put them into a ModelConfiguration with a UTC
 * time zone, call setConfiguration before getResult, and read back each day's running sum, warning
 * status and start time. getDateWhenDayDegreeLimitHasPassed is called straight on an observation
 * list, with no configuration.
 */
package com.acme.funguspilosusflavis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.priralix.vips.entity.ModelConfiguration;
import no.priralix.vips.entity.Result;
import no.priralix.vips.entity.WeatherObservation;
import no.priralix.vips.model.ModelExcecutionException;

import org.junit.Test;

public class FungusPilosusFlavisModelTest {

    /**
     * Milliseconds in a day, 24 × 3600 × 1000; being long, it makes i * DAY long arithmetic, so it
     * cannot overflow int.
     */
    private static final long DAY = 86400000L;

    /** Daily means from 2020-05-01 00:00 UTC; above the base of 5 they add 40, 0, 55 and 10. */
    private List<WeatherObservation> days(double... means) {
        List<WeatherObservation> observations = new ArrayList<>();
        for (int i = 0; i < means.length; i++) {
            WeatherObservation o = new WeatherObservation();
            o.setTimeMeasured(new Date(1588291200000L + i * DAY));
            o.setElementMeasurementTypeId("TM");
            o.setValue(means[i]);
            observations.add(o);
        }
        return observations;
    }

    @Test
    public void dailySumsTurnToHighRiskOnTheDayTheLimitIsPassed() throws Exception {
        FungusPilosusFlavisModel model = new FungusPilosusFlavisModel();
        ModelConfiguration config = new ModelConfiguration();
        config.setConfigParameter("timeZone", "UTC");
        config.setConfigParameter("observations", days(45, 2, 60, 15));
        model.setConfiguration(config);
        List<Result> results = model.getResult();
        assertEquals(4, results.size());
        // The third result starts at 2020-05-03 00:00 UTC, so there is one result per day in input
        // order.
        assertEquals(new Date(1588291200000L + 2 * DAY), results.get(2).getValidTimeStart());
        // The running sums are 40, then 40 again because 2 is under the base, then 95 and 105.
        // They are compared as text, so the "40.0" form matters.
        String[] sums = {"40.0", "40.0", "95.0", "105.0"};
        // High risk comes only on the fourth day: 95 has not passed the limit and 105 has.
        Integer[] statuses = {Result.WARNING_STATUS_NO_RISK, Result.WARNING_STATUS_NO_RISK,
                Result.WARNING_STATUS_NO_RISK, Result.WARNING_STATUS_HIGH_RISK};
        for (int i = 0; i < 4; i++) {
            assertEquals(sums[i], results.get(i).getValue("FUNGUSPILO", "DAY_DEGREES"));
            assertEquals(statuses[i], results.get(i).getWarningStatus());
        }
    }

    @Test
    public void dateWhenDayDegreeLimitHasPassed() {
        FungusPilosusFlavisModel model = new FungusPilosusFlavisModel();
        // The sum reaches 105 on the fourth day, index 3, so that date is returned; the fifth day
        // does not move it.
        assertEquals(new Date(1588291200000L + 3 * DAY), model.getDateWhenDayDegreeLimitHasPassed(days(45, 2, 60, 15, 30)));
        // A series whose sum stops at 95 never passes the limit and gives null.
        assertNull(model.getDateWhenDayDegreeLimitHasPassed(days(45, 2, 60)));
    }

    @Test(expected = ModelExcecutionException.class)
    public void getResultBeforeConfigurationFails() throws Exception {
        new FungusPilosusFlavisModel().getResult();
    }
}
