/*
 * Looks up the spore spreading factor for the chosen pathogen in the JSON tree, found under the
 * pathogen name and then "SporeSpreading". For StagonosporaNodorum the value comes from a table
 * nested by temperature interval and then precipitation interval. For other pathogens one value is
 * looked up per sample, by wind speed interval and by "Wet" or "Dry", and compute returns the
 * average. Inputs come from setters and must be set before compute.
 */
package fi.dranenix.envi.mtt.model.diseasepressure;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SporeSpreading implements Measure {

    private List<Double> windSpeed;
    /**
     * NaN marks an unset value, and compute checks precipitationRange for it. temperature is
     * passed to the interval match as it stands.
     */
    private double precipitationRange = Double.NaN;
    private double temperature = Double.NaN;
    private List<Boolean> leafIsWet;
    private String pathogenType;
    private JsonNode node;
    private static ObjectMapper mapper = new ObjectMapper();

    /**
     * This constructor reads model-constants.json relative to the working directory, not from the
     * classpath.
     */
    public SporeSpreading() throws JsonProcessingException, IOException {
        this(new File("model-constants.json"));
    }

    public SporeSpreading(File file) throws JsonProcessingException, IOException {
        this(mapper.readTree(file));
    }

    /**
     * Only the tree is stored; every lookup waits for compute, so the pathogen can be set or
     * changed afterwards.
     */
    public SporeSpreading(JsonNode node) {
        if (node == null) {
            throw new NullPointerException("[node = null]");
        }
        this.node = node;
    }

    public void setTemperature(double temp) {
        this.temperature = temp;
    }

    public void setPathogen(String type) {
        this.pathogenType = type;
    }

    public void setWindSpeed(List<Double> speed) {
        this.windSpeed = speed;
    }

    public void setLeafIsWet(List<Boolean> leafIsWet) {
        this.leafIsWet = leafIsWet;
    }

    public void setPrecipitationRange(double range) {
        this.precipitationRange = range;
    }

    public double compute() {
        if (pathogenType == null) {
            throw new NullPointerException("[pathogen = null]");
        }

        // JsonNode.get returns null for a missing key, and that null is turned into the
        // descriptive exceptions below.
        JsonNode n = node.get(pathogenType);

        if (n == null) {
            throw new NullPointerException("Pathogen type not found [pathogenType = " + pathogenType + "]");
        }

        n = n.get("SporeSpreading");

        if (n == null) {
            throw new NullPointerException("Spore spreading not found [pathogenType = " + pathogenType + "]");
        }

        // This pathogen is looked up by temperature interval, then by precipitation interval
        if (pathogenType.equals("StagonosporaNodorum")) {
            if (Double.isNaN(precipitationRange)) {
                throw new NullPointerException("[precipitationRange = NaN]");
            }

            // Keys are tried in the order the JSON gives them. If a temperature key matches but
            // none of its precipitation keys do, the search goes on to later temperature keys
            // before failing.
            Iterator<Map.Entry<String, JsonNode>> it1 = n.fields();
            while (it1.hasNext()) {
                Map.Entry<String, JsonNode> entry1 = it1.next();
                String fieldName1 = entry1.getKey();
                if (Utils.doesMatchInterval(fieldName1, temperature)) {
                    Iterator<Map.Entry<String, JsonNode>> it2 = entry1.getValue().fields();
                    while (it2.hasNext()) {
                        Map.Entry<String, JsonNode> entry2 = it2.next();
                        String fieldName2 = entry2.getKey();
                        if (Utils.doesMatchInterval(fieldName2, precipitationRange)) {
                            return entry2.getValue().get("Value").asDouble();
                        }
                    }
                }
            }
            throw new RuntimeException("Cannot compute spore spreading" + " [pathogenType = " + pathogenType + "; windSpeed = " + windSpeed + "; leafIsWet = " + leafIsWet + "; precipitationRange = " + precipitationRange + "]");
        }

        if (windSpeed == null) {
            throw new NullPointerException("[windSpeed = null]");
        }

        if (leafIsWet == null) {
            throw new NullPointerException("[leafIsWet = null]");
        }

        // Samples are paired by index, so both lists must describe the same moments.
        if (windSpeed.size() != leafIsWet.size()) {
            throw new IllegalArgumentException("[windSpeed size != leafIsWet size]");
        }

        // Average of the momentary values over all wind speed / leaf wetness samples
        double total = 0.0d;
        // If the lists are empty, the loop adds nothing and the result is 0.0 / 0, which is NaN,
        // not an exception. Example: wind samples giving 0.2 (dry) and 0.6 (wet) average to 0.4.
        for (int i = 0; i < windSpeed.size(); i++) {
            Double currentWind = windSpeed.get(i);
            String leafIs = "Dry";
            // A null element would fail here when it is unboxed.
            if (leafIsWet.get(i)) {
                leafIs = "Wet";
            }
            double value = getMomentaryValue(leafIs, currentWind, n);
            total = total + value;
        }
        return total / windSpeed.size();
    }

    /**
     * The first wind interval key that matches wins. That entry must hold the requested "Wet" or
     * "Dry" child with a "Value" field, or the chained get calls fail on null.
     */
    private double getMomentaryValue(String leafIs, Double currentWind, JsonNode n) {
        Iterator<Map.Entry<String, JsonNode>> it = n.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> entry = it.next();
            String fieldName = entry.getKey();
            if (Utils.doesMatchInterval(fieldName, currentWind)) {
                return entry.getValue().get(leafIs).get("Value").asDouble();
            }
        }
        throw new RuntimeException("No disease value found for [wind speed = " + currentWind + " leaf wetness = " + leafIs + "]");
    }
}
