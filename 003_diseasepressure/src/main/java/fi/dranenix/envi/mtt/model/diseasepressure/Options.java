/*
 * Holds the classpath resource name of the model constants JSON.
 */
package fi.dranenix.envi.mtt.model.diseasepressure;

public class Options {
	public static final String MODEL_CONSTANTS_FILE = "model-constants.json";
}
