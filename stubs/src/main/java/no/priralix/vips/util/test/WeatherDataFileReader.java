/*
 * Stand-in for the model host's library, which is not available here: only the members that the
 * model plug-ins call.
 */
package no.priralix.vips.util.test;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import no.priralix.vips.entity.ModelConfiguration;
import no.priralix.vips.entity.WeatherObservation;
import no.priralix.vips.model.ConfigValidationException;

/**
 * Weather data for tests, from a JSON array of weather observations on the class path.
 */
public class WeatherDataFileReader {

    /**
     * A configuration with the model id and the observations, as WeatherObservation objects, under
     * "observations".
     */
    public ModelConfiguration getModelConfigurationWithWeatherData(String resourcePath, String modelId)
            throws ConfigValidationException {
        try (InputStream in = getClass().getResourceAsStream(resourcePath)) {
            if (in == null) {
                throw new ConfigValidationException("Weather data not found: " + resourcePath);
            }
            List<WeatherObservation> observations = new ObjectMapper().readValue(in,
                    new TypeReference<List<WeatherObservation>>() {});
            ModelConfiguration config = new ModelConfiguration();
            config.setModelId(modelId);
            config.setConfigParameter("observations", observations);
            return config;
        } catch (IOException ex) {
            throw new ConfigValidationException("Cannot read weather data " + resourcePath + ": " + ex.getMessage());
        }
    }
}
