/*
 * Finds a disease-progress value for a pathogen by locating the interval key, under its
 * DiseaseProgress section of the constants JSON, that contains a given accumulated risk.
 * setPathogen and setAccumulatedRisk must be called before compute.
 */
package fi.dranenix.envi.mtt.model.diseasepressure;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class DiseaseProgress implements Measure {
	/**
	 * -1 marks an unset value. compute rejects any negative number, so a usable accumulated risk
	 * must be zero or more.
	 */
	private double accumulatedRisk = -1;
	private JsonNode node;
	
	private String pathogenType;
	
	private static ObjectMapper mapper = new ObjectMapper();
	
	public DiseaseProgress() 
		throws JsonProcessingException, IOException {
		this(new File("model-constants.json"));
	}
	
	public DiseaseProgress(File file) 
			throws JsonProcessingException, IOException {
		this(mapper.readTree(file));
	}
	
	public DiseaseProgress(JsonNode node) {
		if(node == null) throw new NullPointerException("[node = null]");
		
		this.node = node;
	}
	
	public void setPathogen(String pathogenType) {
		this.pathogenType = pathogenType;
	}
	
	public void setAccumulatedRisk(double accumulatedRisk) {
		this.accumulatedRisk = accumulatedRisk;
	}
	
	public double compute() {
		if(pathogenType == null) throw new NullPointerException("[pathogenType = null]");
		if(accumulatedRisk < 0) throw new NullPointerException("[accumulatedRisk < 0]");
		
		JsonNode n = node.get(pathogenType);
		
		if(n == null) {
			throw new NullPointerException("Pathogen type not found [pathogenType = " + pathogenType + "]");
		}
		
		n = n.get("DiseaseProgress");
		
		if(n == null) {
			throw new NullPointerException("Disease progress not found [pathogenType = " + pathogenType + "]");
		}
		
		// The first key in the object's order whose interval contains the risk wins. For example,
		// 30 checked against keys "[0,25[" then "[25,50[" returns the second entry's Value. If no
		// key matches, a RuntimeException is thrown.
		Iterator<Map.Entry<String, JsonNode>> it = n.fields();
		
		while(it.hasNext()) {
			Map.Entry<String, JsonNode> entry = it.next();
			String fieldName = entry.getKey();
			if(Utils.doesMatchInterval(fieldName, accumulatedRisk)) {
				return entry.getValue().get("Value").asDouble();
			}
		}
		
		throw new RuntimeException("Cannot compute disease progress [pathogenType = " + pathogenType + "; accumulatedRisk = " + accumulatedRisk + "]");
	}
}
