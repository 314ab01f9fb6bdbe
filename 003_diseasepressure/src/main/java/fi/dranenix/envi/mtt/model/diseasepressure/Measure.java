/*
 * Marker interface with no methods, implemented by DiseaseProgress, InfectionProbability and
 * SporeDevelopment.
 */
package fi.dranenix.envi.mtt.model.diseasepressure;

public interface Measure {
	
}
