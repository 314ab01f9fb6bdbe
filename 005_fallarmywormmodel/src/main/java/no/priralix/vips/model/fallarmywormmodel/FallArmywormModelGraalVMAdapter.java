/*
 * Runs a JavaScript implementation of the Fall Armyworm model inside a GraalVM polyglot context
 * and exposes it through the Model interface. The constructor creates one JavaScript context and
 * evaluates three classpath scripts into it, which defines the global functions that
 * setConfiguration and getResult later look up through the context bindings. setConfiguration
 * fills in missing observation counts, serialises the configuration to JSON with Jackson and hands
 * that string to the script's setConfiguration. getResult takes no input, so it must be called
 * after setConfiguration; it calls the script's getResult and maps each returned object into a
 * Result. The text getters read entries from the bundle given to I18nImpl, using English when no
 * language is given.
 */
package no.priralix.vips.model.fallarmywormmodel;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import no.priralix.vips.entity.ModelConfiguration;
import no.priralix.vips.entity.Result;
import no.priralix.vips.entity.ResultImpl;
import no.priralix.vips.i18n.I18nImpl;
import no.priralix.vips.model.ConfigValidationException;
import no.priralix.vips.model.Model;
import no.priralix.vips.model.ModelExcecutionException;
import no.priralix.vips.model.ModelId;
import no.priralix.vips.util.ModelUtil;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.Source;
import org.graalvm.polyglot.Value;

/**
 * Java adapter for the Javascript implementation of the Fall Armyworm model, running the JavaScript code on the
 * GraalVM JavaScript engine.
 *
 * NOTE: The skeleton of this class is the same as FallArmywormModelJ2V8Adapter.
 *
 */
public class FallArmywormModelGraalVMAdapter extends I18nImpl implements Model {

    /**
     * The one context that every script is evaluated in. The constructor creates it, addJavaScript
     * adds scripts to it, and both model calls run code in it.
     */
    protected Context jsContext;
    /**
     * Top-level bindings of jsContext. getMember on these finds the global functions that the
     * loaded scripts define.
     */
    protected Value jsBindings;

    /**
     * Also used as the namespace for result values whose keys carry no dotted prefix.
     */
    public static final ModelId MODEL_ID = new ModelId("FAWMODEL02");

    private final ModelUtil modelUtil = new ModelUtil();

    public FallArmywormModelGraalVMAdapter() {
        super("no.priralix.vips.model.fallarmywormmodel.texts");
        try {
            jsContext = Context.create("js");
            jsBindings = jsContext.getBindings("js");
            //Load JavaScript utilities, ideally these should be loaded by FallArmywormModel.js
            addJavaScript("/js/moment.min.js");
            // Order matters: moment-timezone extends the moment object, so it has to be evaluated
            // after moment.min.js, and the model script comes last so it can use both.
            addJavaScript("/js/moment-timezone-with-data.min.js");
            addJavaScript("/js/FallArmywormModelImpl.js");
        } catch (IOException ex) {
            // An IOException from loading is only logged, so the constructor still returns, with
            // whatever scripts were evaluated before the failure.
            Logger.getLogger(FallArmywormModelGraalVMAdapter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public List<Result> getResult() throws ModelExcecutionException {
        // Used only by convertValue below, to turn the script's date values into java.util.Date.
        ObjectMapper mapper = new ObjectMapper();
        //The JavaScript results are read as a list of maps and converted to Result objects
        List<Map> jsResultList = jsBindings.getMember("getResult").execute().as(List.class);
        System.out.println("jsResultList size is " + jsResultList.size());
        List<Result> retVal = new ArrayList<>();
        for (Map<String, Object> resultObject : jsResultList) {
            Result r = new ResultImpl();
            // GraalVM hands JavaScript numbers on as the smallest Number type that holds them
            r.setWarningStatus(((Number) resultObject.get("warningStatus")).intValue());
            // Jackson's default Date conversion reads a number as epoch milliseconds and a string
            // in a standard ISO form as a timestamp.
            r.setValidTimeStart(mapper.convertValue(resultObject.get("validTimeStart"), Date.class));
            r.setValidTimeEnd(mapper.convertValue(resultObject.get("validTimeEnd"), Date.class));
            Map<String, Object> allValues = (Map<String, Object>) resultObject.get("allValues");
            for (String key : allValues.keySet()) {
                // The last dot-separated segment is the value name and the first is the namespace.
                // For example, "WEATHER.TM" gives namespace WEATHER and name TM. "dailyRisk" gives
                // FAWMODEL02 and dailyRisk. "a.b.c" gives a and c, so the middle segment is
                // dropped.
                String keyWithoutNS = key.split("\\.")[key.split("\\.").length-1];
                String nameSpace = key.split("\\.").length == 1 ? MODEL_ID.toString() : key.split("\\.")[0]; //If the key has no name space, use the model ID
                // String.valueOf turns a missing or null value into the text "null" rather than
                // failing.
                r.setValue(nameSpace, keyWithoutNS, String.valueOf(allValues.get(key)));
            }
            retVal.add(r);
        }
        return retVal;
    }

    @Override
    public ModelId getModelId() {
        return MODEL_ID;
    }


    @Override
    public String getModelName() {
        // The no-argument text getters all delegate to their language variant with "en".
        return this.getModelName("en");
    }

    @Override
    public String getModelName(String language) {
        return getText("name", language);
    }

    @Override
    public String getLicense() {
        return "    Copyright (c) 2019 Example Institute <http://www.institute.example/>. \n\n" +
                "    This program is free software: you can redistribute it and/or modify\n" +
                "    it under the terms of the GNU Affero General Public License as\n" +
                "    published by the Free Software Foundation, either version 3 of the\n" +
                "    License, or (at your option) any later version.\n\n" +
                "    This program is distributed in the hope that it will be useful,\n" +
                "    but WITHOUT ANY WARRANTY; without even the implied warranty of\n" +
                "    MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the\n" +
                "    GNU Affero General Public License for more details.\n\n" +
                "    You should have received a copy of the GNU Affero General Public License\n" +
                "    along with this program.  If not, see <https://www.gnu.org/licenses/>.";
    }

    @Override
    public String getCopyright() {
        return "(c) 2019 Example Institute (http://www.institute.example/).";
    }

    @Override
    public String getModelDescription() {
        return this.getModelDescription("en");
    }

    @Override
    public String getModelDescription(String language) {
        try {
            // If ModelUtil throws IOException, the unprocessed description text from the bundle is
            // returned instead.
            return modelUtil.getTextWithBase64EncodedImages(getText("description", language), this.getClass());
        } catch (IOException ex) {
             return getText("description", language);
        }
    }

    @Override
    public String getWarningStatusInterpretation() {
        return getWarningStatusInterpretation("en");
    }

    @Override
    public String getWarningStatusInterpretation(String language) {
        return getText("statusInterpretation", language);
    }

    @Override
    public String getModelUsage() {
        return getModelUsage("en");
    }

    @Override
    public String getModelUsage(String language) {
        return getText("usage", language);
    }

    @Override
    public String getSampleConfig() {
        // The two observation counts in this sample may be left out, because setConfiguration then
        // supplies them.
        return "{\n" +
                "	\"modelId\": \"FAWMODEL01\",\n" +
                "	\"configParameters\": {\n" +
                "		\"longitude\": \"12.4885772\",\n" +
                "		\"latitude\": \"41.8822185\",\n" +
                "	  	\"plantingDate\": \"2019-02-02\",\n" +
                "		\"intercroppingType\": \"BEANS/DESMODIUM\",\n" +
                "		\"timeZone\": \"Europe/Rome\",\n" +
                "		\"observations10kmLast3Months\": 0,\n" +
                "		\"observations25kmLast3Months\": 0\n" +
                "	}\n" +
                "}";
    }

    @Override
    public void setConfiguration(ModelConfiguration config) throws ConfigValidationException {

        try {
            //If we did not get observations, we must fetch them
            if (config.getConfigParameter("observations10kmLast3Months") == null ||
                    config.getConfigParameter("observations25kmLast3Months") == null) {
                // Only an absent count is filled in; a count that is present is kept. The
                // coordinate is read as a String and parsed, so a non-string or non-numeric value
                // throws ClassCastException or NumberFormatException, and the catch below handles
                // neither.
                Map<Integer, Integer> observations = getFAWObservations(Double.valueOf((String)config.getConfigParameter("longitude")),
                        Double.valueOf((String)config.getConfigParameter("longitude")));
                if (config.getConfigParameter("observations10kmLast3Months") == null) {
                    config.setConfigParameter("observations10kmLast3Months", observations.get(10));
                }
                if (config.getConfigParameter("observations25kmLast3Months") == null) {
                    config.setConfigParameter("observations25kmLast3Months", observations.get(25));
                }
            }

            ObjectMapper mapper = new ObjectMapper();
            // Jackson serialises the whole ModelConfiguration through its getters. The script
            // therefore receives the filled-in counts together with the other parameters in one
            // JSON string.
            String jsonInput = mapper.writeValueAsString(config);

            // An error thrown inside the script is not a JsonProcessingException, so it propagates
            // out of this method unchanged.
            jsBindings.getMember("setConfiguration").execute(jsonInput);
        } catch (JsonProcessingException ex) {
            // Only a Jackson serialisation failure is turned into a ConfigValidationException.
            throw new  ConfigValidationException("ERROR: There was a problem with running the JavaScript code. Message is: " + ex.getMessage());
        }
    }



    /**
     * Returns the same fixed counts on every call, keyed by radius 10 and 25 to match the get(10)
     * and get(25) lookups in setConfiguration. Both arguments are ignored.
     */
    private Map<Integer, Integer> getFAWObservations(Double longitude, Double latitude) {
        Map<Integer, Integer> retVal = new HashMap<>();
        retVal.put(10, 0);
        retVal.put(25, 40);
        return retVal;
    }

    /**
     * The leading "/" makes the path absolute from the classpath root. Each call evaluates into
     * the shared context, so the scripts' definitions build up across calls.
     */
    protected final void addJavaScript(String scriptPath) throws IOException {
        Reader stream = new InputStreamReader(this.getClass().getResourceAsStream(scriptPath));
        Source source = Source.newBuilder("js", stream, "JavaScript").build();
        jsContext.eval(source);
    }
}
