/*
 * Stand-in for the model host's library, which is not available here: only the members that the
 * model plug-ins call.
 */
package no.priralix.vips.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * What the host hands a model: its id and the config parameters by name. In JSON
 * {"modelId":…,"configParameters":{…}}; other fields, such as loginInfo, are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelConfiguration {
    private String modelId;
    private Map<String, Object> configParameters = new HashMap<>();

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public Map<String, Object> getConfigParameters() {
        return configParameters;
    }

    public void setConfigParameters(Map<String, Object> configParameters) {
        this.configParameters = configParameters;
    }

    public Object getConfigParameter(String name) {
        return configParameters.get(name);
    }

    public void setConfigParameter(String name, Object value) {
        configParameters.put(name, value);
    }
}
