/*
 * Stand-in for the model host's library, which is not available here: only the members that the
 * model plug-ins call.
 */
package no.priralix.vips.model;

import java.util.List;

import no.priralix.vips.entity.ModelConfiguration;
import no.priralix.vips.entity.Result;

/**
 * A model that the host configures, runs and describes.
 */
public interface Model {
    public List<Result> getResult() throws ModelExcecutionException;

    public ModelId getModelId();

    public String getModelName();

    public String getModelName(String language);

    public String getLicense();

    public String getCopyright();

    public String getModelDescription();

    public String getModelDescription(String language);

    public String getWarningStatusInterpretation();

    public String getWarningStatusInterpretation(String language);

    public String getModelUsage();

    public String getModelUsage(String language);

    public String getSampleConfig();

    public void setConfiguration(ModelConfiguration config) throws ConfigValidationException;
}
