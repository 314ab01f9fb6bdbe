/*
 * Reads an infection probability for a pathogen from a two-level table in the constants JSON. The
 * outer keys are temperature intervals, and each holds leaf-wetness-duration intervals that carry
 * a Value. Pathogen, temperature and daily leaf wetness duration must be set before compute. Both
 * numbers start as NaN so that an unset one is detected.
 */
package fi.dranenix.envi.mtt.model.diseasepressure;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class InfectionProbability implements Measure {
	private double temperature = Double.NaN;
	private double dailyLeafWetnessDuration = Double.NaN;
	
	private String pathogenType;
	private JsonNode node;
	
	private static ObjectMapper mapper = new ObjectMapper();
	
	public InfectionProbability() 
		throws JsonProcessingException, IOException {
		this(new File("model-constants.json"));
	}
	
	public InfectionProbability(File file) 
			throws JsonProcessingException, IOException {
		this(mapper.readTree(file));
	}
	
	public InfectionProbability(JsonNode node) {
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
		if(pathogenType == null) throw new NullPointerException("[pathogen = null]");
		if(Double.isNaN(temperature)) throw new RuntimeException("[temperature = NaN]");
		if(Double.isNaN(dailyLeafWetnessDuration)) throw new RuntimeException("[dailyLeafWetnessDuration = NaN]");
		// Negative wetness durations are rejected here, while SporeDevelopment accepts them.
		if(dailyLeafWetnessDuration < 0) throw new RuntimeException("[dailyLeafWetnessDuration < 0]");
		
		JsonNode n = node.get(pathogenType);
		
		if(n == null) {
			throw new NullPointerException("Pathogen type not found [pathogenType = " + pathogenType + "]");
		}
		
		n = n.get("InfectionProbability");
		
		if(n == null) {
			throw new NullPointerException("Infection probability not found [pathogenType = " + pathogenType + "]");
		}
		
		Iterator<Map.Entry<String, JsonNode>> it1 = n.fields();
		
		while(it1.hasNext()) {
			Map.Entry<String, JsonNode> entry1 = it1.next();
			String fieldName1 = entry1.getKey();
			// If a temperature interval matches but none of its wetness intervals do, the search
			// moves on to later temperature keys rather than failing. For example, temperature 15
			// and wetness 8, with "[10,20[" holding "[6,12[", return that inner Value.
			if(Utils.doesMatchInterval(fieldName1, temperature)) {
				Iterator<Map.Entry<String, JsonNode>> it2 = entry1.getValue().fields();
				while(it2.hasNext()) {
					Map.Entry<String, JsonNode> entry2 = it2.next();
					String fieldName2 = entry2.getKey();
					if(Utils.doesMatchInterval(fieldName2, dailyLeafWetnessDuration)) {
						return entry2.getValue().get("Value").asDouble();
					}
				}
			}
		}
		
		// Reached only when no temperature and wetness pair matches.
		throw new RuntimeException("Cannot compute infection probability [pathogenType = " + pathogenType + "; temperature = " + temperature + "; dailyLeafWetnessDuration = " + dailyLeafWetnessDuration + "]");
	}
}
