/*
 * Reads a spore-development value for a pathogen from a two-level interval table under its
 * SporeDevelopment section in the constants JSON. It selects first by temperature, then by daily
 * leaf wetness duration. Pathogen, temperature and wetness must be set before compute, and NaN is
 * the unset marker for both numbers. The lookup mirrors InfectionProbability, but this class puts
 * no lower bound on wetness.
 */
package fi.dranenix.envi.mtt.model.diseasepressure;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class SporeDevelopment implements Measure {
	/**
	 * NaN marks an unset value, and compute refuses to run while either field still holds it.
	 */
	private double temperature = Double.NaN;
	private double dailyLeafWetnessDuration = Double.NaN;
	
	private String pathogenType;
	private JsonNode node;
	
	private static ObjectMapper mapper = new ObjectMapper();
	
	public SporeDevelopment() 
		throws JsonProcessingException, IOException {
		this(new File("model-constants.json"));
	}
	
	public SporeDevelopment(File file) 
			throws JsonProcessingException, IOException {
		this(mapper.readTree(file));
	}
	
	public SporeDevelopment(JsonNode node) {
		if(node == null) throw new NullPointerException("[node = null]");
		
		this.node = node;
	}
	
	public void setPathogen(String pathogenType) {
		this.pathogenType = pathogenType;
	}
	
	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}
	
	public void setDailyLeafWetnessDuration(double dailyLeafWetnessDuration) {
		this.dailyLeafWetnessDuration = dailyLeafWetnessDuration;
	}
	
	public double compute() {
		if(pathogenType == null) throw new RuntimeException("[pathogenType = null]");
		if(Double.isNaN(temperature)) throw new RuntimeException("[temperature = NaN]");
		if(Double.isNaN(dailyLeafWetnessDuration)) throw new RuntimeException("[dailyLeafWetnessDuration = NaN]");
		
		JsonNode n = node.get(pathogenType);
		
		if(n == null) {
			throw new NullPointerException("Pathogen type not found [pathogenType = " + pathogenType + "]");
		}
		
		n = n.get("SporeDevelopment");
		
		if(n == null) {
			throw new NullPointerException("Spore development not found [pathogenType = " + pathogenType + "]");
		}
		
		Iterator<Map.Entry<String, JsonNode>> it1 = n.fields();
		
		while(it1.hasNext()) {
			Map.Entry<String, JsonNode> entry1 = it1.next();
			String fieldName1 = entry1.getKey();
			// The outer keys are temperature intervals, and each matching one is searched for a
			// wetness interval. A miss falls through to later temperature keys, and the first
			// match in object order returns its Value.
			if(Utils.doesMatchInterval(fieldName1, temperature)) {
				Iterator<Map.Entry<String, JsonNode>> it2 = entry1.getValue().fields();
				while(it2.hasNext()) {
					Map.Entry<String, JsonNode> entry2 = it2.next();
					String fieldName2 = entry2.getKey();
					if(Utils.doesMatchInterval(fieldName2, dailyLeafWetnessDuration)) {
						// If a matched entry has no Value field, get returns null and the asDouble
						// call then throws NullPointerException.
						return entry2.getValue().get("Value").asDouble();
					}
				}
			}
		}
		
		throw new RuntimeException("Cannot compute spore development [pathogenType = " + pathogenType + "; temperature = " + temperature + "; dailyLeafWetnessDuration = " + dailyLeafWetnessDuration + "]");
	}
}
