/*
 * Tests a generic infection model fed hourly TM, RR and BT readings and six configured limits, BT
 * being the wetness digit. config() writes one reading of each type per hour from the epoch, in
 * that order. run() configures a fresh model and returns its hourly results. The tests check when
 * a wet spell counts as infection and which observation lists setConfiguration refuses.
 */
package no.priralix.vips.model.genericpathogenplantinfectionmodel;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import no.priralix.vips.entity.ModelConfiguration;
import no.priralix.vips.entity.Result;
import no.priralix.vips.entity.WeatherObservation;
import no.priralix.vips.model.ConfigValidationException;

import org.junit.Test;

public class GenericPathogenPlantInfectionModelTest {

	private void add(List<WeatherObservation> list, String type, int hour, double value) {
		WeatherObservation o = new WeatherObservation();
		// Hour 0 is the epoch, and the long literal keeps the product from overflowing int.
		o.setTimeMeasured(new Date(hour * 3600000L));
		o.setElementMeasurementTypeId(type);
		o.setValue(value);
		list.add(o);
	}

	/** Hourly readings, wet where wet has a 1. */
	private ModelConfiguration config(double tm, String wet) {
		List<WeatherObservation> observations = new ArrayList<>();
		for (int hour = 0; hour < wet.length(); hour++) {
			add(observations, "TM", hour, tm);
			add(observations, "RR", hour, 0);
			// A digit character minus '0' is its numeric value, so BT is 0.0 or 1.0.
			add(observations, "BT", hour, wet.charAt(hour) - '0');
		}
		ModelConfiguration config = new ModelConfiguration();
		String[] names = {"Tmin", "Topt", "Tmax", "Wmin", "Wmax", "D50"};
		for (int i = 0; i < 6; i++) {
			// Tmin 15, Topt 25, Tmax 35, Wmin 22, Wmax 96 and D50 10, all passed as Integers.
			config.setConfigParameter(names[i], new int[] {15, 25, 35, 22, 96, 10}[i]);
		}
		config.setConfigParameter("observations", observations);
		return config;
	}

	private List<Result> run(double tm, String wet) throws Exception {
		GenericPathogenPlantInfectionModel model = new GenericPathogenPlantInfectionModel();
		model.setConfiguration(config(tm, wet));
		return model.getResult();
	}

	private String inf(double tm, String wet, int hour) throws Exception {
		return run(tm, wet).get(hour).getValue("GPATHPLAMO", "INF");
	}

	@Test
	public void longWarmWetSpellInfects() throws Exception {
		// One dry hour, then 24 wet hours at 25 degrees, then 11 dry hours: 36 hours in all.
		List<Result> results = run(25, "0" + "1".repeat(24) + "0".repeat(11));
		assertEquals("0", results.get(0).getValue("GPATHPLAMO", "INF"));
		// The spell is reported at its first wet hour, index 1. WD counts its 24 hours, and WDT at
		// the Topt of 25 equals the Wmin of 22.
		assertEquals(Result.WARNING_STATUS_HIGH_RISK, results.get(1).getWarningStatus());
		assertEquals("24", results.get(1).getValue("GPATHPLAMO", "WD"));
		assertEquals("22.0", results.get(1).getValue("GPATHPLAMO", "WDT"));
	}

	@Test
	public void wetSpellRules() throws Exception {
		// too short from hour 4, too cold at 20
		assertEquals("0", inf(25, "0" + "1".repeat(24) + "0".repeat(11), 4));
		// At 20 degrees the same 24 wet hours fall short, whereas at 25 they exceed the 22 needed.
		assertEquals("0", inf(20, "0" + "1".repeat(24) + "0".repeat(11), 1));
		// a dry gap of D50 hours, not 11
		assertEquals("1", inf(25, "1".repeat(12) + "0".repeat(10) + "1".repeat(12) + "0".repeat(11), 0));
		assertEquals("0", inf(25, "1".repeat(12) + "0".repeat(11) + "1".repeat(12) + "0".repeat(11), 0));
		// wet hours running off the end
		assertEquals(25, run(25, "0".repeat(25) + "1".repeat(5)).size());
	}

	@Test
	public void badWeatherDataIsRejected() {
		// extra TM; RR starts or ends off; 23 hours; none
		for (int i = 0; i < 5; i++) {
			ModelConfiguration config = config(25, "0".repeat(i == 3 ? 23 : i == 4 ? 0 : 30));
			List<WeatherObservation> observations = (List<WeatherObservation>) config.getConfigParameter("observations");
			if (i < 3) {
				// remove(int) removes by index. With TM, RR and BT added per hour, index 1 is hour
				// 0's RR and index 88 is hour 29's RR.
				observations.remove(i == 1 ? 1 : 88);
				// Case 0 drops the last RR and adds a TM at hour 30. Case 1 moves the first RR to
				// hour 30. Case 2 replaces the last RR with a second RR at hour 28.
				add(observations, i == 0 ? "TM" : "RR", i == 2 ? 28 : 30, 0);
			}
			assertThrows(ConfigValidationException.class, () -> new GenericPathogenPlantInfectionModel().setConfiguration(config));
		}
	}
}
