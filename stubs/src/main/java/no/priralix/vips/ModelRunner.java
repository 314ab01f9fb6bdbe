/*
 * Stand-in for the model host, which is not available here: it creates a model, shows what the
 * model says of itself and, given a configuration, runs it and shows its results.
 */
package no.priralix.vips;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;

import no.priralix.vips.entity.ModelConfiguration;
import no.priralix.vips.model.ConfigValidationException;
import no.priralix.vips.model.Model;
import no.priralix.vips.model.ModelExcecutionException;

/**
 * ModelRunner &lt;model class&gt; [config.json] [language]: prints the model's id, texts in the
 * language (default en), licence, copyright and sample config; with a config file shaped like the
 * sample configs, also its results as JSON. A rejected configuration or a failed run prints the
 * model's message and exits with 1.
 */
public class ModelRunner {

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Usage: ModelRunner <model class> [config.json] [language]");
            System.exit(2);
        }
        Model model = (Model) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        String language = args.length > 2 ? args[2] : "en";
        System.out.println("Id: " + model.getModelId());
        System.out.println("Name: " + model.getModelName(language));
        System.out.println("Description: " + model.getModelDescription(language));
        System.out.println("Warning status interpretation: " + model.getWarningStatusInterpretation(language));
        System.out.println("Usage: " + model.getModelUsage(language));
        System.out.println("Licence: " + model.getLicense());
        System.out.println("Copyright: " + model.getCopyright());
        System.out.println("Sample config: " + model.getSampleConfig());
        if (args.length < 2) {
            return;
        }
        ObjectMapper mapper = new ObjectMapper().disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
                .enable(SerializationFeature.INDENT_OUTPUT);
        ModelConfiguration config = mapper.readValue(new File(args[1]), ModelConfiguration.class);
        try {
            model.setConfiguration(config);
            System.out.println("Results: " + mapper.writeValueAsString(model.getResult()));
        } catch (ConfigValidationException | ModelExcecutionException ex) {
            System.err.println(ex.getMessage());
            System.exit(1);
        }
    }
}
