/*
 * Stand-in for the model host's library, which is not available here: only the members that the
 * model plug-ins call.
 */
package no.priralix.vips.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import no.priralix.vips.entity.WeatherObservation;

public class WeatherUtil {
    private static final int AGGREGATION_TYPE_AVERAGE = 1;
    private static final int AGGREGATION_TYPE_SUM = 2;

    /**
     * Local midnight of the date in the time zone.
     */
    public Date normalizeToExactDate(Date timeStamp, TimeZone timeZone) {
        Calendar cal = Calendar.getInstance(timeZone);
        cal.setTime(timeStamp);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * One observation a day, at local midnight, in date order: the mean (type 1) or the sum (type 2)
     * of that day's values. Days with fewer than minimumObservationsPerDay readings are left out.
     */
    public List<WeatherObservation> getAggregatedDailyValues(List<WeatherObservation> observations, TimeZone timeZone,
            int minimumObservationsPerDay, int aggregationType)
            throws WeatherObservationListException, InvalidAggregationTypeException {
        if (observations == null || observations.isEmpty()) {
            throw new WeatherObservationListException("No weather observations to aggregate");
        }
        if (aggregationType != AGGREGATION_TYPE_AVERAGE && aggregationType != AGGREGATION_TYPE_SUM) {
            throw new InvalidAggregationTypeException("Unknown aggregation type: " + aggregationType);
        }
        Map<Date, List<Double>> valuesByDay = new TreeMap<>();
        for (WeatherObservation observation : observations) {
            valuesByDay.computeIfAbsent(normalizeToExactDate(observation.getTimeMeasured(), timeZone), d -> new ArrayList<>())
                    .add(observation.getValue());
        }
        List<WeatherObservation> dailyValues = new ArrayList<>();
        for (Map.Entry<Date, List<Double>> day : valuesByDay.entrySet()) {
            if (day.getValue().size() < minimumObservationsPerDay) {
                continue;
            }
            double sum = 0.0;
            for (Double value : day.getValue()) {
                sum += value;
            }
            WeatherObservation daily = new WeatherObservation();
            daily.setTimeMeasured(day.getKey());
            daily.setElementMeasurementTypeId(observations.get(0).getElementMeasurementTypeId());
            daily.setValue(aggregationType == AGGREGATION_TYPE_AVERAGE ? sum / day.getValue().size() : sum);
            dailyValues.add(daily);
        }
        return dailyValues;
    }
}
