/*
 * Combines five factor components into one daily risk by multiplying their results. The components
 * come in through setters. compute checks each one and throws a NullPointerException that names
 * the first missing link. Because the result is a product, a single zero factor gives zero: 0.5 ×
 * 1.0 × 0.8 × 0.5 × 0.25 = 0.05.
 */
package fi.dranenix.envi.mtt.model.diseasepressure;

public class DailyRisk implements Risk {

    private BaseRisk baseRisk;
    private DiseaseProgress diseaseProgress;
    private SporeDevelopment sporeDevelopment;
    private SporeSpreading sporeSpreading;
    private InfectionProbability infectionProbability;

    public void setBaseRisk(BaseRisk risk) {
        this.baseRisk = risk;
    }

    public void setDiseaseProgress(DiseaseProgress progress) {
        this.diseaseProgress = progress;
    }

    public void setSporeDevelopment(SporeDevelopment development) {
        this.sporeDevelopment = development;
    }

    public void setSporeSpreading(SporeSpreading spreading) {
        this.sporeSpreading = spreading;
    }

    public void setInfectionProbability(InfectionProbability probability) {
        this.infectionProbability = probability;
    }

    @Override
    public double compute() {
        // All checks run before any factor is computed, so a missing link is reported before a
        // component's own input error can be.
        if (baseRisk == null) {
            throw new NullPointerException("[baseRisk = null]");
        }

        if (diseaseProgress == null) {
            throw new NullPointerException("[diseaseProgress = null]");
        }

        if (sporeDevelopment == null) {
            throw new NullPointerException("[sporeDevelopment = null]");
        }

        if (sporeSpreading == null) {
            throw new NullPointerException("[sporeSpreading = null]");
        }

        if (infectionProbability == null) {
            throw new NullPointerException("[infectionProbability = null]");
        }

        // Each compute call can throw on its own missing inputs; the errors come in this order,
        // base first.
        double base = baseRisk.compute();
        double prog = diseaseProgress.compute();
        double spored = sporeDevelopment.compute();
        double spores = sporeSpreading.compute();
        double infection = infectionProbability.compute();
        return base * prog * spored * spores * infection;
    }
}
