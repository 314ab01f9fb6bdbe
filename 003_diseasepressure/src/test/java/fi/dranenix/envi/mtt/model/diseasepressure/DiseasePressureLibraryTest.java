/*
 * Tests the disease-pressure library directly, without the model host. DiseasePressureModel is fed
 * one day's values through setters and its risks are read back. SporeDevelopment, AccumulatedRisk
 * and SporeSpreading are checked alone, and Utils.doesMatchInterval is checked on interval keys.
 * SporeSpreading reads model-constants.json from the working directory.
 */
package fi.dranenix.envi.mtt.model.diseasepressure;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/** Runs in model-constants.json's folder. */
public class DiseasePressureLibraryTest {

	@Test
	public void risksFromSingleReadings() {
		DiseasePressureModel m = new DiseasePressureModel();
		m.setPathogen("PyrenophoraTeres");
		m.setPrecedingCrop("Wheat");
		m.setTillage("Intensive");
		m.setCropSusceptibility("Normal");
		m.setAccumulatedRisk(0.0);
		m.setTemperature(10.0);
		m.setDailyLeafWetnessDuration(8.0);
		m.setWindSpeed(4.0);
		m.setLeafIsWet(false);
		// Base 2 for this pathogen after Wheat with Intensive tillage and Normal susceptibility.
		// The 8 wet hours and the dry leaf give the smaller factors in the next comment.
		assertEquals(2.0, m.getBaseRisk(), 0);
		// base 2 * progress 1 * development 0.6 * spreading 1 * infection 0.3
		assertEquals(0.36, m.getDailyRisk(), 1e-9);
		assertEquals(5.0, m.getAccumulatedRisk(), 0);
		// spreading 0.5 at 10 degrees and 0.5 mm
		m.setPathogen("StagonosporaNodorum");
		m.setPrecipitationRange(0.5);
		// Switching the pathogen on the same model raises the base from 2 to 3, giving 3 × 0.6 ×
		// 0.5 × 0.3 = 0.27.
		assertEquals(3 * 0.6 * 0.5 * 0.3, m.getDailyRisk(), 1e-9);
	}

	@Test
	public void factorsAlone() throws Exception {
		SporeDevelopment development = new SporeDevelopment();
		development.setPathogen("PyrenophoraTeres");
		development.setTemperature(4.9);
		development.setDailyLeafWetnessDuration(12);
		// Just under 5 degrees, with 12 wet hours, gives a development of 0.2.
		assertEquals(0.2, development.compute(), 0);
		AccumulatedRisk accumulated = new AccumulatedRisk();
		assertEquals("No danger of disease spreading", accumulated.explain(49.9));
		// 50 itself already counts as danger, and 75 counts as acute.
		assertEquals("Danger of disease spreading", accumulated.explain(50));
		assertEquals("Acute danger of disease spreading", accumulated.explain(75));

		SporeSpreading spreading = new SporeSpreading(new File("model-constants.json"));
		spreading.setPathogen("PyrenophoraTeres");
		spreading.setWindSpeed(Arrays.asList(1.0, 9.0));
		spreading.setLeafIsWet(Arrays.asList(true, false));
		// Entries pair up by position: wind 1 on a wet leaf counts 1, wind 9 on a dry leaf counts
		// 0.6, and the two average to 0.8.
		assertEquals((1 + 0.6) / 2, spreading.compute(), 1e-9);
		spreading.setLeafIsWet(Arrays.asList(true));
		// Wind and wetness lists of different lengths are refused.
		assertThrows(IllegalArgumentException.class, spreading::compute);
		spreading.setPathogen("StagonosporaNodorum");
		// With only wind and wetness set, this pathogen and the unknown name "Rust" both end in
		// NullPointerException.
		assertThrows(NullPointerException.class, spreading::compute);
		spreading.setPathogen("Rust");
		assertThrows(NullPointerException.class, spreading::compute);
	}

	@Test
	public void intervalKeys() {
		// A bracket facing into the interval includes that end and one facing out excludes it. An
		// empty upper end is unbounded, and parentheses are not an accepted form.
		assertTrue(Utils.doesMatchInterval("[0,10]", 10));
		assertFalse(Utils.doesMatchInterval("[0,10[", 10));
		assertFalse(Utils.doesMatchInterval("]0,10]", 0));
		assertTrue(Utils.doesMatchInterval("]0,10[", 0.1));
		assertTrue(Utils.doesMatchInterval("]10,]", 1e9));
		assertThrows(RuntimeException.class, () -> Utils.doesMatchInterval("(0,10)", 5));
	}
}
