package com.acme.funguspilosusflavis;

import java.util.Date;
import java.util.List;

import no.priralix.vips.entity.ModelConfiguration;
import no.priralix.vips.entity.Result;
import no.priralix.vips.entity.WeatherObservation;
import no.priralix.vips.model.ConfigValidationException;
import no.priralix.vips.model.JythonModel;
import no.priralix.vips.model.Model;
import no.priralix.vips.model.ModelExcecutionException;
import no.priralix.vips.model.ModelId;

/**
 * Delegates all model calls to the Python implementation of the model.
 */
public class FungusPilosusFlavisModel extends JythonModel implements Model {

    /**
     * One Python instance per wrapper, created during construction; every call below reaches this
     * same object, so any state it keeps persists across calls.
     */
    private final Model pythonModel = 
            getPythonModel("FungusPilosusFlavisModel", "FungusPilosusFlavisModel");

    @Override
    public List<Result> getResult() throws ModelExcecutionException {
        // ModelExcecutionException from the Python side propagates unchanged; nothing is caught or
        // wrapped here.
        return pythonModel.getResult();
    }

    @Override
    public ModelId getModelId() {
        // Identity and metadata all come from the Python model, so this class defines none of its
        // own.
        return pythonModel.getModelId();
    }

    @Override
    public String getModelName() {
        return pythonModel.getModelName();
    }

    /**
     * Get name of model in specific language.
     *
     * @param language a two letter ISO 639-1 language code.
     * @return the unicode string with the model name in a given language.
     */
    @Override
    public String getModelName(String language) {
        // The language code is passed through as given; any fallback for unknown codes is decided
        // by the Python model.
        return pythonModel.getModelName(language);
    }

    /**
     * Get license name. For instance "GNU GPL v.3", "Apache License 2.0", "Free
     * software"
     *
     * @return a unicode string with the license name
     */
    @Override
    public String getLicense() {
        return pythonModel.getLicense();
    }

    /**
     * Get free text copyright note.
     *
     * @return a unicode string with a copyright note
     */
    @Override
    public String getCopyright() {
        return pythonModel.getCopyright();
    }

    /**
     * Get description of model.
     *
     * @return the unicode string with the model description.
     */
    @Override
    public String getModelDescription() {
        return pythonModel.getModelDescription();
    }

    /**
     * Get description of model in specific language.
     *
     * @param language a two letter ISO 639-1 language code.
     * @return the unicode string with the model description in a given
     * language.
     */
    @Override
    public String getModelDescription(String language) {
        return pythonModel.getModelDescription(language);
    }

    /**
     * Get description of warning status.
     *
     * @return the unicode string with the warning status interpretation.
     */
    @Override
    public String getWarningStatusInterpretation() {
        return pythonModel.getWarningStatusInterpretation();
    }

    /**
     * Get description of warning status in specific language.
     *
     * @param language a two letter ISO 639-1 language code.
     * @return the unicode string  with the warning status interpretation
     * in a given language.
     */
    @Override
    public String getWarningStatusInterpretation(String language) {
        return pythonModel.getWarningStatusInterpretation(language);
    }

    /**
     * Get model usage information in simple text. Free text.
     * The description should be written as a help to a model user.
     *
     * @return the unicode string with the model usage description.
     */
    @Override
    public String getModelUsage() {
        return pythonModel.getModelUsage();
    }

    /**
     * Get model usage information in simple text. Free text.
     * The description should be written in specific language as a help to a model user.
     *
     * @param language a two letter ISO 639-1 language code.
     * @return the unicode string with the model usage description.
     */
    @Override
    public String getModelUsage(String language) {
        return pythonModel.getModelUsage(language);
    }

    @Override
    public String getSampleConfig() {
        return pythonModel.getSampleConfig();
    }

    @Override
    public void setConfiguration(ModelConfiguration config) throws ConfigValidationException {
        // The configuration is held by the Python object, so getResult on this wrapper runs on
        // whatever was last set here.
        pythonModel.setConfiguration(config);
    }

    public Date getDateWhenDayDegreeLimitHasPassed(List<WeatherObservation> wos) {
         // Fails with ClassCastException if the Python object does not implement ExtraMethods;
         // callers need this class's type, not Model, to reach it.
         return ((ExtraMethods) pythonModel).getDateWhenDayDegreeLimitHasPassed(wos);        
    }

}
