/*
 * Reads one JSON constants tree and builds every risk component from it, then wires the factor
 * components into a DailyRisk and that DailyRisk into an AccumulatedRisk. Because the components
 * are shared instances, each input setter passes its value to each component that uses it, and the
 * value then counts for both daily and accumulated results. Nothing is computed until a getter is
 * called, so the pathogen and the other inputs must be set first.
 */
package fi.dranenix.envi.mtt.model.diseasepressure;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class DiseasePressureModel {

    private BaseRisk baseRisk;
    private DailyRisk dailyRisk;
    private AccumulatedRisk accumulatedRisk;
    private DiseaseProgress diseaseProgress;
    private SporeDevelopment sporeDevelopment;
    private SporeSpreading sporeSpreading;
    private InfectionProbability infectionProbability;
    /**
     * Field initializers run before the constructor body that does the reading, so the mapper is
     * ready for use there even when a constructor is reached through this(...).
     */
    private ObjectMapper mapper = new ObjectMapper();


    public DiseasePressureModel() {
        // The constants are read from the classpath here, whereas the File constructor reads any
        // path the caller gives.
        this(DiseasePressureModel.class.getClassLoader().getResourceAsStream("model-constants.json"));
    }

    public DiseasePressureModel(File file) throws FileNotFoundException {
        this(new FileInputStream(file));
    }

    public DiseasePressureModel(InputStream stream) {
        JsonNode node;

        try {
            node = mapper.readTree(stream);
        } catch (IOException e) {
            // The IOException is wrapped in an unchecked exception, so only the File constructor
            // declares a checked exception, and that is for opening the file.
            throw new RuntimeException(e);
        }

        baseRisk = new BaseRisk(node);
        // DailyRisk receives no JSON because it only combines the values of the other components.
        dailyRisk = new DailyRisk();
        accumulatedRisk = new AccumulatedRisk(node);
        diseaseProgress = new DiseaseProgress(node);
        sporeDevelopment = new SporeDevelopment(node);
        sporeSpreading = new SporeSpreading(node);
        infectionProbability = new InfectionProbability(node);

        // DailyRisk.compute throws if any of these five links is missing, so this wiring has to
        // happen before getDailyRisk or getAccumulatedRisk is used.
        dailyRisk.setBaseRisk(baseRisk);
        dailyRisk.setDiseaseProgress(diseaseProgress);
        dailyRisk.setSporeDevelopment(sporeDevelopment);
        dailyRisk.setSporeSpreading(sporeSpreading);
        dailyRisk.setInfectionProbability(infectionProbability);
        accumulatedRisk.setDailyRisk(dailyRisk);
    }

    /**
     * DailyRisk receives no pathogen of its own; it relies on the components set here.
     */
    public void setPathogen(String type) {
        this.baseRisk.setPathogen(type);
        this.diseaseProgress.setPathogen(type);
        this.sporeDevelopment.setPathogen(type);
        this.sporeSpreading.setPathogen(type);
        this.infectionProbability.setPathogen(type);
        this.accumulatedRisk.setPathogen(type);
    }

    public void setPrecedingCrop(String type) {
        baseRisk.setPrecedingCrop(type);
    }

    public void setTillage(String type) {
        baseRisk.setTillage(type);
    }

    public void setCropSusceptibility(String type) {
        baseRisk.setCropSusceptibility(type);
    }

    /**
     * The value goes into DiseaseProgress and not into the AccumulatedRisk component that
     * getAccumulatedRisk computes.
     */
    public void setAccumulatedRisk(Double risk) {
        diseaseProgress.setAccumulatedRisk(risk);
    }

    public void setTemperature(Double temperature) {
        sporeDevelopment.setTemperature(temperature);
        sporeSpreading.setTemperature(temperature);
        infectionProbability.setTemperature(temperature);
    }

    public void setPrecipitationRange(Double range) {
        sporeSpreading.setPrecipitationRange(range);
    }

    public void setDailyLeafWetnessDuration(Double duration) {
        sporeDevelopment.setDailyLeafWetnessDuration(duration);
        infectionProbability.setDailyLeafWetnessDuration(duration);
    }

    /**
     * Unless the pathogen is StagonosporaNodorum, this list must have the same length as the one
     * given to setLeafIsWet when the risk is computed.
     */
    public void setWindSpeed(List<Double> speed) {
        sporeSpreading.setWindSpeed(speed);
    }

    public void setLeafIsWet(List<Boolean> leafIsWet) {
        sporeSpreading.setLeafIsWet(leafIsWet);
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
