/*
 * Runs the Finnish cereal disease model on one day of readings. run() puts the pathogen, the
 * preceding crop, fixed Intensive tillage, Normal susceptibility, an optional accumulated risk and
 * four observation lists into a ModelConfiguration, then returns only the first result, whose
 * string values value() parses as numbers. The tests pin base, daily and accumulated risk,
 * leaf-wetness hours derived from humidity, and two failures.
 */
package fi.mivedex.vips.model.cerealmodels;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import no.priralix.vips.entity.ModelConfiguration;
import no.priralix.vips.entity.Result;
import no.priralix.vips.entity.WeatherObservation;
import no.priralix.vips.model.ConfigValidationException;
import no.priralix.vips.model.ModelExcecutionException;

import org.junit.Test;

public class FinnCerealModelsRulesTest {

	/** Readings spread evenly over 2016-05-22 GMT. */
	private List<WeatherObservation> day(double... values) {
		List<WeatherObservation> list = new ArrayList<>();
		for (int i = 0; i < values.length; i++) {
			WeatherObservation o = new WeatherObservation();
			// Multiplying before dividing, in long, spaces n readings 24 h / n apart: 24 readings
			// land on the hours, 9 come every 2 h 40 min.
			o.setTimeMeasured(new Date(1463875200000L + i * 86400000L / values.length));
			o.setValue(values[i]);
			list.add(o);
		}
		return list;
	}

	/** 10 degrees and 0.1 mm every hour. */
	private Result run(String pathogen, String precedingCrop, double[] rh, double[] wind, Object accumulatedRisk) throws Exception {
		double[] hours = new double[24];
		Arrays.fill(hours, 10);
		ModelConfiguration config = new ModelConfiguration();
		config.setConfigParameter("model", pathogen);
		config.setConfigParameter("precedingCrop", precedingCrop);
		config.setConfigParameter("tillageMethod", "Intensive");
		config.setConfigParameter("diseaseSusceptibility", "Normal");
		// Typed Object so callers can pass null, a Double or, to be rejected, an Integer.
		config.setConfigParameter("accumulatedRisk", accumulatedRisk);
		config.setConfigParameter("temperature", day(hours));
		// Refilling the same array is harmless because day() has already copied the 10s into
		// observations. Twenty-four hours of 0.1 mm make the 2.4 mm the comments refer to.
		Arrays.fill(hours, 0.1);
		config.setConfigParameter("rainfall", day(hours));
		config.setConfigParameter("rh", day(rh));
		config.setConfigParameter("windspeed", day(wind));
		FinnCerealModels model = new FinnCerealModels();
		model.setConfiguration(config);
		return model.getResult().get(0);
	}

	private double value(Result r, String pathogen, String key) {
		return Double.valueOf(r.getValue(pathogen, key));
	}

	@Test
	public void dailyRisksFromTheConstants() throws Exception {
		double[] wet = {90, 90, 90, 90};
		// The four wind readings, six hours apart, are the ones averaged in the spreading comment
		// below; a null accumulated risk is accepted.
		Result r = run("PyrenophoraTeres", "Barley", wet, new double[] {1, 4, 4, 9}, null);
		// (Barley 3 + Intensive 1) * Normal 1
		assertEquals(4.0, value(r, "PyrenophoraTeres", "BASE_RISK"), 0);
		// 24 wet hours: progress 1, development 0.8, infection 1, spreading (1 + 0.8 + 0.8 + 0.4) / 4
		assertEquals(4 * 0.8 * 0.75, value(r, "PyrenophoraTeres", "DAILY_RISK"), 1e-9);
		assertEquals(20.0, value(r, "PyrenophoraTeres", "DAILY_ACCUMULATION"), 0);
		// spreading 1 at 10 degrees and 2.4 mm
		r = run("StagonosporaNodorum", "Wheat", wet, new double[] {1}, 0.0);
		// Base 3 for this pathogen after Wheat, times development 0.8, with progress, infection
		// and spreading all 1.
		assertEquals(3 * 0.8, value(r, "StagonosporaNodorum", "DAILY_RISK"), 1e-9);
	}

	@Test
	public void leafWetnessFromRelativeHumidityScaledToTheDay() throws Exception {
		// 87 wet, a fall of 4 keeps, of 7 dries, a rise of 7 wets, 70 keeps, 69 dry: 7 of 9 wet
		Result r = run("DrechsleraTriticiRepentis", "Wheat", new double[] {87, 83, 76, 83, 79, 75, 71, 70, 69}, new double[9], null);
		// Each of the nine readings stands for 2 h 40 min, so 7 wet ones give 7 × 24 / 9 ≈ 18.67
		// hours.
		assertEquals(7 * 24.0 / 9, value(r, "DrechsleraTriticiRepentis", "LeafWet"), 1e-9);
	}

	@Test(expected = ModelExcecutionException.class)
	public void getResultBeforeConfigurationFails() throws Exception {
		new FinnCerealModels().getResult();
	}

	@Test(expected = ConfigValidationException.class)
	public void wholeNumberAccumulatedRiskIsRejected() throws Exception {
		// An Integer 10 fails validation, whereas the Double 0.0 and the null used above pass.
		run("PyrenophoraTeres", "Wheat", new double[] {90}, new double[] {1}, 10);
	}
}
