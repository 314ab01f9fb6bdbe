package fi.mivedex.vips.model.cerealmodels.test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Runs in model-constants.json's folder: surefire's working directory here. */
public class GenerateDailyDiseasePressureValuesTest {

	@Test
	public void everySweepFindsItsValues() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			GenerateDailyDiseasePressureValues.main(new String[0]);
			new GenerateDailyDiseasePressureValues().generateDreschleraValues(5.0);
			new GenerateDailyDiseasePressureValues().generateStagonosporaValues(2.0);
		} finally {
			System.setOut(out);
		}
		String[] lines = buffer.toString().split("\n");
		// 27 temperatures, each with 25 risks for 0 to 24 wet hours
		assertEquals(3 * 27 * 26, lines.length);
		assertEquals("Temperature: 26.0", lines[26 * 26]);
		// Wheat base 2 on a warm wet still day; the other factors are 1
		assertEquals("2.0", lines[27 * 26 - 1]);
	}
}
