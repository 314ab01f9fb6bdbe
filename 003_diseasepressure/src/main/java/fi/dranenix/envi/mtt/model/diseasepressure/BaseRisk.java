/*
 * Computes a base risk for one pathogen from three tabulated inputs in the constants JSON:
 * preceding crop, tillage and crop susceptibility. The setters only store the four keys. compute
 * rejects any null key, then walks three separate paths in the tree and combines their leaf values
 * as (precedingCrop + tillage) * susceptibility. Any missing node along a path is reported as a
 * NullPointerException whose message names the keys used at that point.
 */
package fi.dranenix.envi.mtt.model.diseasepressure;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;

public class BaseRisk implements Risk {
	private JsonNode node;
	
	private String precedingCropType;
	private String tillageType;
	private String cropSusceptibilityType;
	private String pathogenType;
	
	private static ObjectMapper mapper = new ObjectMapper();
	
	public BaseRisk() 
		throws JsonProcessingException, IOException {
		this(new File("model-constants.json"));
	}
	
	public BaseRisk(File file) 
			throws JsonProcessingException, IOException {
		this(mapper.readTree(file));
	}
	
	/**
	 * The tree is kept by reference, so one parsed document can be shared with the other model
	 * parts.
	 */
	public BaseRisk(JsonNode node) {
		if(node == null) throw new NullPointerException("[node = null]");
		
		this.node = node;
	}
	
	public void setPathogen(String pathogenType) {
		this.pathogenType = pathogenType;
	}
	
	public void setPrecedingCrop(String precedingCropType) {
		this.precedingCropType = precedingCropType;
	}
	
	public void setTillage(String tillageType) {
		this.tillageType = tillageType;
	}
	
	public void setCropSusceptibility(String cropSusceptibilityType) {
		this.cropSusceptibilityType = cropSusceptibilityType;
	}

	public double compute() {		
		// All four keys are required. The setters accept null, so the check is made here rather
		// than when a key is set.
		if(pathogenType == null) throw new NullPointerException("[pathogenType = null]");
		if(precedingCropType == null) throw new NullPointerException("[precedingCropType = null]");
		if(tillageType == null) throw new NullPointerException("[tillageType = null]");
		if(cropSusceptibilityType == null) throw new NullPointerException("[cropSusceptibilityType = null]");
		
		JsonNode n = node.get(pathogenType);
		
		if(n == null) {
			throw new NullPointerException("Pathogen type not found [pathogenType = " + pathogenType + "]");
		}
		
		// The first path is pathogen / PrecedingCrop / precedingCropType / tillageType / Value, so
		// the preceding-crop score is tabulated per tillage type as well.
		n = n.get("PrecedingCrop");
		
		if(n == null) {
			throw new NullPointerException("Preceding crop not found [pathogenType = " + pathogenType + "]");
		}
		
		n = n.get(precedingCropType);
		
		if(n == null) {
			throw new NullPointerException("Preceding crop type not found [pathogenType = " + pathogenType + "; precedingCropType = " + precedingCropType + "]");
		}
		
		n = n.get(tillageType);
		
		if(n == null) {
			throw new NullPointerException("Tillage type not found [pathogenType = " + pathogenType + "; precedingCropType = " + precedingCropType + "; tillageType = " + tillageType + "]");
		}
		
		n = n.get("Value");
		
		if(n == null) {
			throw new NullPointerException("Value not found [pathogenType = " + pathogenType + "; precedingCropType = " + precedingCropType + "; tillageType = " + tillageType + "]");
		}
		
		double precedingCropValue = n.asDouble();
		
		// The second path restarts from the pathogen node: pathogen / Tillage / tillageType /
		// Value. The same tillage key must therefore exist in two sections.
		n = node.get(pathogenType);
		
		if(n == null) {
			throw new NullPointerException("Pathogen type not found [pathogenType = " + pathogenType + "]");
		}
		
		n = n.get("Tillage");
		
		if(n == null) {
			throw new NullPointerException("Tillage not found [pathogenType = " + pathogenType + "]");
		}
		
		n = n.get(tillageType);
		
		if(n == null) {
			throw new NullPointerException("Tillage type not found [pathogenType = " + pathogenType + "; tillageType = " + tillageType + "]");
		}
		
		n = n.get("Value");
		
		if(n == null) {
			throw new NullPointerException("Value not found [pathogenType = " + pathogenType + "; tillageType = " + tillageType + "]");
		}
		
		double tillageValue = n.asDouble();
		
		// The third path is pathogen / CropSusceptibility / cropSusceptibilityType / Value.
		n = node.get(pathogenType);
		
		if(n == null) {
			throw new NullPointerException("Pathogen type not found [pathogenType = " + pathogenType + "]");
		}
		
		n = n.get("CropSusceptibility");
		
		if(n == null) {
			throw new NullPointerException("Crop susceptibility not found [pathogenType = " + pathogenType + "]");
		}
		
		n = n.get(cropSusceptibilityType);
		
		if(n == null) {
			throw new NullPointerException("Crop susceptibility type not found [pathogenType = " + pathogenType + "; cropSusceptibilityType = " + cropSusceptibilityType + "]");
		}
		
		n = n.get("Value");
		
		if(n == null) {
			throw new NullPointerException("Value not found [pathogenType = " + pathogenType + "; cropSusceptibilityType = " + cropSusceptibilityType + "]");
		}
		
		double susceptibilityValue = n.asDouble();
		
		// Susceptibility scales the sum. Preceding crop 2.0, tillage 1.0 and susceptibility 1.5
		// give (2.0 + 1.0) * 1.5 = 4.5, and a susceptibility of 0 gives 0 whatever the other two
		// are.
		return (precedingCropValue + tillageValue) * susceptibilityValue;
	}
}
