/*
 * Prints a table of daily risk values from the disease model for one pathogen. For each
 * whole-degree temperature from 0 to 26 it prints the temperature, then the daily risk for 0 up to
 * 24 wet hours. Wet hours are filled from the start of the day, while wind and rainfall are held
 * constant.
 */
package fi.mivedex.vips.model.cerealmodels.test;

import fi.dranenix.envi.mtt.model.diseasepressure.DiseasePressureModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Prints daily disease pressure values for a range of temperatures and leaf wetness hours.
 *
 */
public class GenerateDailyDiseasePressureValues {

	public void generateDreschleraValues(Double windSpeed) {
		try {
			generateValues(windSpeed, 0.0, "DrechsleraTriticiRepentis", "Barley");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void generatePyrenophoraValues() {
		try {
			generateValues(0.0, 0.0, "PyrenophoraTeres", "Wheat");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void generateStagonosporaValues(Double rainfall) {
		try {
			generateValues(0.0, rainfall, "StagonosporaNodorum", "Barley");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}
	
	private void generateValues(Double wind, Double rainfall, String pathogen, String preceding) throws FileNotFoundException {
		List<Boolean> wetness = new ArrayList<>();
		List<Double> windSpeed = new ArrayList<>();
		Double temperature = 0.;
		// One wind value is repeated for all 24 hours, and all hours start dry.
		for (int i = 0; i < 24; i++) {
			windSpeed.add(wind);
			wetness.add(false);
		}

		// Constants are read from model-constants.json relative to the working directory; when the
		// file is absent, the public wrappers only print the stack trace.
		DiseasePressureModel m = new DiseasePressureModel(new File("model-constants.json"));

		m.setAccumulatedRisk(0.);
		m.setPathogen(pathogen);
		m.setTillage("Intensive");
		m.setPrecedingCrop(preceding);
		m.setCropSusceptibility("Normal");
		m.setPrecipitationRange(rainfall);
		m.setWindSpeed(windSpeed);
		
	
	

		while (temperature < 27) {

			// Every hour is reset to dry for each new temperature.
			for (int i = 0; i < 24; i++) {
				wetness.set(i, false);
			}
			m.setTemperature(temperature);
			System.out.println("Temperature: "+temperature);
			// Risk is printed before hour i is marked wet, so this loop covers 0 to 23 wet hours
			// and the lines after it add the all-wet case, giving 25 values per temperature.
			for (int i = 0; i < 24; i++) {
				m.setLeafIsWet(wetness);
				m.setDailyLeafWetnessDuration(numberOfWetHours(wetness));
				Double daily = m.getDailyRisk();
				System.out.println("" + daily);

				wetness.set(i, true);
			}
			m.setLeafIsWet(wetness);
			m.setDailyLeafWetnessDuration(numberOfWetHours(wetness));
			Double daily = m.getDailyRisk();
			System.out.println("" + daily);
			temperature++;
		}
	}

	private Double numberOfWetHours(List<Boolean> wet) {

		Double hours = 0.;
		for (Boolean b : wet) {
			if (b) {
				hours++;
			}
		}
		return hours;
	}

	public static void main(String[] args) {
		GenerateDailyDiseasePressureValues vals = new GenerateDailyDiseasePressureValues();
		
		vals.generatePyrenophoraValues();
	}

}
