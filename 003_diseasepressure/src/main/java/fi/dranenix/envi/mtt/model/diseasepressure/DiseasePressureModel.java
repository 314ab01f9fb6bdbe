/*
 * Parses the constants JSON once and hands the same tree to BaseRisk, AccumulatedRisk,
 * DiseaseProgress, SporeDevelopment, SporeSpreading and InfectionProbability. It then wires those
 * into a DailyRisk and links that DailyRisk to AccumulatedRisk. Each setter fans one input out to
 * every component that uses it, and the three getters run the matching compute on demand. Every
 * input a result depends on must therefore be set before its getter is called.
 */
package fi.dranenix.envi.mtt.model.diseasepressure;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

public class DiseasePressureModel {
	private BaseRisk baseRisk;
	private DailyRisk dailyRisk;
	private AccumulatedRisk accumulatedRisk;
	private DiseaseProgress diseaseProgress;
	private SporeDevelopment sporeDevelopment;
	private SporeSpreading sporeSpreading;
	private InfectionProbability infectionProbability;
	
	private ObjectMapper mapper = new ObjectMapper();
	
	public DiseasePressureModel() {
		// Loads the constants from the classpath under Options.MODEL_CONSTANTS_FILE, whereas the
		// components' no-argument constructors read a file path.
		this(DiseasePressureModel.class.getClassLoader().getResourceAsStream(Options.MODEL_CONSTANTS_FILE));
	}
	
	public DiseasePressureModel(File file) 
			throws FileNotFoundException {
		this(new FileInputStream(file));
	}
	
	public DiseasePressureModel(InputStream in) {
		JsonNode node;
		
		try {
			node = mapper.readTree(in);
		}catch(IOException e) {
			// Parse failures are rethrown unchecked, so this constructor declares no IOException.
			throw new RuntimeException(e);
		}
		
		baseRisk = new BaseRisk(node);
		dailyRisk = new DailyRisk();
		accumulatedRisk = new AccumulatedRisk(node);
		diseaseProgress = new DiseaseProgress(node);
		sporeDevelopment = new SporeDevelopment(node);
		sporeSpreading = new SporeSpreading(node);
		infectionProbability = new InfectionProbability(node);
		
		// DailyRisk gets references to the same component objects this model holds. Later setter
		// calls on the model therefore reach the objects DailyRisk computes with.
		dailyRisk.setBaseRisk(baseRisk);
		dailyRisk.setDiseaseProgress(diseaseProgress);
		dailyRisk.setSporeDevelopment(sporeDevelopment);
		dailyRisk.setSporeSpreading(sporeSpreading);
		dailyRisk.setInfectionProbability(infectionProbability);
		accumulatedRisk.setDailyRisk(dailyRisk);
	}
	
	public void setPathogen(String pathogenType) {
		baseRisk.setPathogen(pathogenType);
		diseaseProgress.setPathogen(pathogenType);
		sporeDevelopment.setPathogen(pathogenType);
		sporeSpreading.setPathogen(pathogenType);
		infectionProbability.setPathogen(pathogenType);
		accumulatedRisk.setPathogen(pathogenType);
	}
	
	public void setPrecedingCrop(String precedingCropType) {
		baseRisk.setPrecedingCrop(precedingCropType);
	}
	
	public void setTillage(String tillageType) {
		baseRisk.setTillage(tillageType);
	}
	
	public void setCropSusceptibility(String cropSusceptibilityType) {
		baseRisk.setCropSusceptibility(cropSusceptibilityType);
	}
	
	/**
	 * A null Double is unboxed by the double-typed callee and throws NullPointerException. The
	 * same holds for setTemperature and setDailyLeafWetnessDuration, whose first callees also take
	 * double.
	 */
	public void setAccumulatedRisk(Double risk) {
		diseaseProgress.setAccumulatedRisk(risk);
	}
	
	public void setTemperature(Double temperature) {
		sporeDevelopment.setTemperature(temperature);
		sporeSpreading.setTemperature(temperature);
		infectionProbability.setTemperature(temperature);
	}
	
	public void setPrecipitationRange(Double precipitationRange) {
		sporeSpreading.setPrecipitationRange(precipitationRange);
	}
	
	public void setDailyLeafWetnessDuration(Double dailyLeafWetnessDuration) {
		sporeDevelopment.setDailyLeafWetnessDuration(dailyLeafWetnessDuration);
		infectionProbability.setDailyLeafWetnessDuration(dailyLeafWetnessDuration);
	}
	
	public void setWindSpeed(Double windSpeed) {
		// The single reading is wrapped in a one-element list, the form SporeSpreading's setter
		// accepts.
		sporeSpreading.setWindSpeed(Collections.singletonList(windSpeed));
	}
	
	public void setLeafIsWet(Boolean leafIsWet) {
		sporeSpreading.setLeafIsWet(Collections.singletonList(leafIsWet));
	}
	
	public double getBaseRisk() {
		return baseRisk.compute();
	}
	
	public double getDailyRisk() {
		return dailyRisk.compute();
	}
	
	public double getAccumulatedRisk() {
		return accumulatedRisk.compute();
	}
}
