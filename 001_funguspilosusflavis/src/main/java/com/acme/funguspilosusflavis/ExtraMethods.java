/*
 * Declares a single operation that finds, from a list of weather observations, the date a
 * day-degree limit is passed.
 */
package com.acme.funguspilosusflavis;

import java.util.Date;
import java.util.List;

import no.priralix.vips.entity.WeatherObservation;

public interface ExtraMethods {
    public Date getDateWhenDayDegreeLimitHasPassed(List<WeatherObservation> wos);
}
