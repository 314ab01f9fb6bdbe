/*
 * Stand-in for the model host's library, which is not available here: only the members that the
 * model plug-ins call.
 */
package no.priralix.vips.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * One weather reading; sorts by the time it was measured.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WeatherObservation implements Comparable<WeatherObservation> {
    private Date timeMeasured;
    private String elementMeasurementTypeId;
    private Integer logIntervalId;
    private Double value;

    public Date getTimeMeasured() {
        return timeMeasured;
    }

    public void setTimeMeasured(Date timeMeasured) {
        this.timeMeasured = timeMeasured;
    }

    public String getElementMeasurementTypeId() {
        return elementMeasurementTypeId;
    }

    public void setElementMeasurementTypeId(String elementMeasurementTypeId) {
        this.elementMeasurementTypeId = elementMeasurementTypeId;
    }

    public Integer getLogIntervalId() {
        return logIntervalId;
    }

    public void setLogIntervalId(Integer logIntervalId) {
        this.logIntervalId = logIntervalId;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    @Override
    public int compareTo(WeatherObservation other) {
        return timeMeasured.compareTo(other.timeMeasured);
    }
}
