/*
 * Maps the result of a linked DailyRisk to an accumulated-risk value, read from the pathogen's
 * AccumulatedRisk section of the constants JSON, and turns such a value into a danger message. The
 * constructors only load or take the JSON tree. setDailyRisk and setPathogen must both be called
 * before compute, which otherwise throws NullPointerException.
 */
package fi.dranenix.envi.mtt.model.diseasepressure;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class AccumulatedRisk implements Risk {
	private DailyRisk dailyRisk;
	private String pathogenType;
	private JsonNode node;
	
	private static ObjectMapper mapper = new ObjectMapper();
	
	public AccumulatedRisk() 
		throws JsonProcessingException, IOException {
		// The file name is resolved against the process working directory, not the classpath.
		this(new File("model-constants.json"));
	}
	
	public AccumulatedRisk(File file) 
			throws JsonProcessingException, IOException {
		this(mapper.readTree(file));
	}
	
	public AccumulatedRisk(JsonNode node) {
		if(node == null) throw new NullPointerException("[node = null]");
		
		this.node = node;
	}
	
	public void setDailyRisk(DailyRisk riskComp) {
		this.dailyRisk = riskComp;
	}
	
	public void setPathogen(String pathogenType) {
		this.pathogenType = pathogenType;
	}

	public double compute() {
		if(pathogenType == null) throw new NullPointerException("[pathogenType = null]");
		if(dailyRisk == null) throw new NullPointerException("[dailyRisk = null]");
		
		JsonNode n = node.get(pathogenType);
		
		if(n == null) {
			throw new NullPointerException("Pathogen type not found [pathogenType = " + pathogenType + "]");
		}
		
		n = n.get("AccumulatedRisk");
		
		if(n == null) {
			throw new NullPointerException("Accumulated risk not found [pathogenType = " + pathogenType + "]");
		}
		
		// Each key is an interval string tested by Utils.doesMatchInterval. The first key in the
		// object's order that contains the daily risk wins, so overlapping intervals resolve by
		// file order.
		Iterator<Map.Entry<String, JsonNode>> it = n.fields();
		
		while(it.hasNext()) {
			Map.Entry<String, JsonNode> entry = it.next();
			String fieldName = entry.getKey();
			// dailyRisk.compute() runs again for every key tried and once more for the error
			// message, so its inputs should stay fixed during the loop.
			if(Utils.doesMatchInterval(fieldName, dailyRisk.compute())) {
				return entry.getValue().get("Value").asDouble();
			}
		}
		
		throw new RuntimeException("Cannot compute spore spreading [pathogenType = " + pathogenType + "; dailyRisk = " + dailyRisk.compute() + "]");
	}
	
	public String explain(double value) {
		// Below 50 gives no danger, 50 up to but not including 75 gives danger, and 75 or more
		// gives acute danger. For example, 74.9 gives danger, and NaN fails both tests and gives
		// no danger.
		if(value >= 50.0 && value < 75.0) {
			return "Danger of disease spreading";
		}else if(value >= 75.0) {
			return "Acute danger of disease spreading";
		}else {
			return "No danger of disease spreading";
		}
	}
}
