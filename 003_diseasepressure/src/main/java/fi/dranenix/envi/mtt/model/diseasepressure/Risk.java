/*
 * Contract for risk components whose compute returns the risk as a double.
 */
package fi.dranenix.envi.mtt.model.diseasepressure;

public interface Risk {
	public double compute();
}
