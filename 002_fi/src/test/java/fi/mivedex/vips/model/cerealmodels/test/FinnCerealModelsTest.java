/*
 * JUnit tests that run FinnCerealModels for each pathogen on a short and on longer weather files.
 * generalTest loads a configuration with WeatherDataFileReader and sets the model and time zone.
 * setCommonParameters then supplies the four reading lists and the fixed crop settings that
 * setConfiguration expects. Results are printed as semicolon-separated rows.
 */
package fi.mivedex.vips.model.cerealmodels.test;

import fi.mivedex.vips.model.cerealmodels.FinnCerealModels;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import no.priralix.vips.entity.ModelConfiguration;
import no.priralix.vips.entity.Result;
import no.priralix.vips.entity.WeatherObservation;
import no.priralix.vips.model.ConfigValidationException;
import no.priralix.vips.model.ModelExcecutionException;
import no.priralix.vips.util.test.WeatherDataFileReader;

import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * For testing FinnCerealModels Model, using file WeatherDataFileReader.
 *
 */
public class FinnCerealModelsTest {

	/**
	 * Output is only printed. A test fails when the model rejects its configuration, fails to run
	 * or throws.
	 */
	private static boolean printOutput=true;
	/**
	 * When true, the long tests print epoch milliseconds before and after the run for timing.
	 */
	private static boolean printTime=false;
	
	
	
	/**
	 * Classpath resources read by WeatherDataFileReader.
	 */
	private static String shortData = "/2_day_weather_data.json";
	private static String longData = "/2016-june-september_fixed.json";
	private static String altData = "/2016-june-september2_fixed.json";

	
	@Test
	public void shortTestDresch() {
		generalTest(FinnCerealModels.DRESCHLERA, "DRESCHLERA", shortData);
	}
	@Test
	public void shortTestPyre() {
		generalTest(FinnCerealModels.PYRENOPHORA, "PYRENOPHORA", shortData);
	}
	@Test
	public void shortTestStago() {
		generalTest(FinnCerealModels.STAGONOSPORA, "STAGONOSPORA", shortData);
	}
	

	@Test
	public void longTestDresch() {
		System.out.println("Dreschlera");
		if(printTime) System.out.println(new Date().getTime());
		generalTest(FinnCerealModels.DRESCHLERA, "DRESCHLERA", longData);
		if(printTime) System.out.println(new Date().getTime());
	}
	@Test
	public void longTestPyre() {
		System.out.println("Pyrenophora");
		if(printTime) System.out.println(new Date().getTime());
		generalTest(FinnCerealModels.PYRENOPHORA, "PYRENOPHORA", longData);
		if(printTime) System.out.println(new Date().getTime());
	}
	@Test
	public void longTestStago() {
		System.out.println("Stagonospora");
		if(printTime) System.out.println(new Date().getTime());
		generalTest(FinnCerealModels.STAGONOSPORA, "STAGONOSPORA", longData);
		if(printTime) System.out.println(new Date().getTime());
	}
	
	/**
	 * Labelled as an FF2 wind test; setCommonParameters uses FF2 readings only when there are no
	 * FM2 readings.
	 */
	@Test
	public void ff2Test() {
		System.out.println("FF2 wind data test, Stagonospora");
		if(printTime) System.out.println(new Date().getTime());
		generalTest(FinnCerealModels.STAGONOSPORA, "STAGONOSPORA", altData);
		if(printTime) System.out.println(new Date().getTime());
	}

	/**
	 * Fails the test when the configuration is rejected or getResult throws.
	 */
	public List<Result> generalTest(String modelName, String modelPublicName, String inputFileName) {

		// A new model instance per test, so no state carries over between tests.
		FinnCerealModels pm = new FinnCerealModels();

		try {
			ModelConfiguration data = new WeatherDataFileReader().getModelConfigurationWithWeatherData(inputFileName,
					modelPublicName);
			// The pathogen identifier is also the namespace under which getValue reads the results
			// back below.
			data.setConfigParameter("model", modelName);
			// Fixed to GMT so that days are split the same way on any machine.
			data.setConfigParameter("timeZone", "GMT");
			
			setCommonParameters(data);

			List<Result> results = null;
			pm.setConfiguration(data);

			try {
				results = pm.getResult();
			} catch (ModelExcecutionException e) {
				e.printStackTrace();
				// fail throws AssertionError, so printing only runs with real results, and the
				// final return null is not reached in practice.
				fail(e.getMessage());
			}
			if (printOutput) {
				System.out.println("date;avg temp;wet hours;base risk; daily risk;accumulated risk");
				for (Result r : results) {
					System.out.println(r.getValidTimeStart().toString() + ";" + r.getValue(modelName, "ATemp") + ";"
							+ r.getValue(modelName, "LeafWet") + ";" + r.getValue(modelName, "BASE_RISK") + ";"
							+ r.getValue(modelName, "DAILY_RISK") + ";"
							+ r.getValue(modelName, "DAILY_ACCUMULATION"));
				}
			}
			return results;
		} catch (ConfigValidationException e) {
			e.printStackTrace();
			fail(e.getMessage());
		}
		return null;
	}

	
	/**
	 * Sorts the loaded observations and filters them by element type code into the temperature,
	 * rainfall, rh and windspeed lists that setConfiguration converts, then fixes preceding crop,
	 * tillage and susceptibility. Wind uses FM2 readings, or FF2 readings when there are none.
	 */
	private void setCommonParameters(ModelConfiguration m) {
		/* Default config parameters */
		List<WeatherObservation> observations = (List<WeatherObservation>) m.getConfigParameter("observations");

		// Filtering keeps this sorted order in each list, which the day grouping in
		// FinnCerealModels relies on.
		Collections.sort(observations);

		List<WeatherObservation> temperature = observations
				.stream()
				.filter(t -> t.getElementMeasurementTypeId().equals("TM"))
				.collect(Collectors.toList());
		List<WeatherObservation> rainfall = observations
				.stream()
				.filter(t -> t.getElementMeasurementTypeId().equals("RR"))
				.collect(Collectors.toList());
		List<WeatherObservation> rh = observations
				.stream()
				.filter(t -> t.getElementMeasurementTypeId().equals("UM"))
				.collect(Collectors.toList());
		List<WeatherObservation> windSpeedAll = observations
				.stream()
				.filter(t -> t.getElementMeasurementTypeId().equals("FM2"))
				.collect(Collectors.toList());
		// collect returns a list rather than null, so it is the empty check that triggers the FF2
		// fallback.
		if(windSpeedAll==null||windSpeedAll.isEmpty()) {
			windSpeedAll = observations
					.stream()
					.filter(t -> t.getElementMeasurementTypeId().equals("FF2"))
					.collect(Collectors.toList());
		}
		
		
		m.setConfigParameter("temperature", temperature);
		m.setConfigParameter("rainfall", rainfall);
		m.setConfigParameter("rh", rh);
		m.setConfigParameter("windspeed", windSpeedAll);

		m.setConfigParameter("precedingCrop", "Wheat");
		m.setConfigParameter("tillageMethod", "Intensive");
		m.setConfigParameter("diseaseSusceptibility", "Normal");


	}
}
