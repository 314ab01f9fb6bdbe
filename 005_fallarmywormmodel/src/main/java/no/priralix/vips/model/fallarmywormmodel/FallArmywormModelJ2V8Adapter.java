/*
 * Runs the same JavaScript Fall Armyworm model on a J2V8 runtime behind the Model interface. The
 * constructor creates one V8 runtime and executes three classpath scripts in it, which leaves
 * global setConfiguration and getResult functions behind. setConfiguration fills in missing
 * observation counts, serialises the configuration to JSON and passes the string to the script.
 * getResult then calls the script's getResult and turns each array element into a Result.
 * getResult ends by releasing the runtime, so one instance serves a single configure-then-run
 * cycle, in that order. The text getters read from the I18nImpl bundle, defaulting to English.
 */
package no.priralix.vips.model.fallarmywormmodel;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import no.priralix.vips.entity.ModelConfiguration;
import no.priralix.vips.entity.Result;
import no.priralix.vips.entity.ResultImpl;
import no.priralix.vips.i18n.I18nImpl;
import no.priralix.vips.model.ConfigValidationException;
import no.priralix.vips.model.Model;
import no.priralix.vips.model.ModelExcecutionException;
import no.priralix.vips.model.ModelId;
import no.priralix.vips.util.ModelUtil;

/**
 * Java adapter for the Javascript implementation of the Fall Armyworm model, running the JavaScript code on the
 * J2V8 JavaScript engine.
 *
 * NOTE: The skeleton of this class is the same as FallArmywormModelGraalVMAdapter.
 *
 */
public class FallArmywormModelJ2V8Adapter extends I18nImpl implements Model {

    /**
     * The single native V8 runtime: created in the constructor, used by addJavaScript,
     * setConfiguration and getResult, and released at the end of getResult.
     */
    V8 runtime;

    /**
     * Also the namespace given to result values whose keys have no dotted prefix.
     */
    public static final ModelId MODEL_ID = new ModelId("FAWMODEL03");

    private final ModelUtil modelUtil = new ModelUtil();

    public FallArmywormModelJ2V8Adapter() {
        super("no.priralix.vips.model.fallarmywormmodel.texts");
        try {
            runtime = V8.createV8Runtime();
            //Load JavaScript utilities, ideally these should be loaded by FallArmywormModel.js
            addJavaScript("/js/moment.min.js");
            // moment-timezone extends moment, so it runs second, and the model script runs last so
            // both are already defined.
            addJavaScript("/js/moment-timezone-with-data.min.js");
            addJavaScript("/js/FallArmywormModelImpl.js");
        } catch (IOException ex) {
            // An IOException is only logged, so construction still completes with whatever scripts
            // ran before the failure.
            Logger.getLogger(FallArmywormModelJ2V8Adapter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public List<Result> getResult() throws ModelExcecutionException {
        List<Result> retVal = new ArrayList<>();
        ObjectMapper mapper = new ObjectMapper();
        // Passing null as the parameters calls the global getResult with no arguments. The return
        // value is a native handle to the JavaScript array.
        V8Array resultArray =  runtime.executeArrayFunction("getResult", null);
        for (Integer i = 0; i < resultArray.length(); i++) {
            V8Object resultObject = resultArray.getObject(i);
            Result r = new ResultImpl();
            // The cast requires the script to return warningStatus as a whole number, which J2V8
            // hands back as an Integer; a fractional value would make the cast throw.
            r.setWarningStatus((Integer)resultObject.get("warningStatus"));
            // getString requires a string here. Jackson then parses that string into a Date.
            r.setValidTimeStart(mapper.convertValue(resultObject.getString("validTimeStart"), Date.class));
            r.setValidTimeEnd(mapper.convertValue(resultObject.getString("validTimeEnd"), Date.class));
            V8Object allValues = resultObject.getObject("allValues");
            for (String key : allValues.getKeys()) {
                // Same key splitting as in the GraalVM adapter. For example, "risk" gives
                // namespace FAWMODEL03 and name risk, and "NS.x" gives NS and x.
                String keyWithoutNS = key.split("\\.")[key.split("\\.").length-1];
                String nameSpace = key.split("\\.").length == 1 ? MODEL_ID.toString() : key.split("\\.")[0]; //If the key has no name space, use the model ID
                // get returns a boxed Java value for primitives, and String.valueOf stores it as
                // text, so 42 becomes "42".
                r.setValue(nameSpace, keyWithoutNS, String.valueOf(allValues.get(key)));
            }
            retVal.add(r);
            //Remember to get rid of hardware related objects
            allValues.release();
            // Each getObject call returns a new native handle. They are released innermost first,
            // the values object before its parent, on every pass of the loop.
            resultObject.release();
        }
        // The array handle is released only after every element has been read from it.
        resultArray.release();
        runtime.release(); //To clean out memory allocated. This also deletes the above references to elements within runtime.
        // After the runtime release above, further calls that use the runtime would act on a
        // released V8 instance.
        return retVal;
    }

    @Override
    public ModelId getModelId() {
        return MODEL_ID;
    }


    @Override
    public String getModelName() {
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
            String jsonInput = mapper.writeValueAsString(config);
            // The V8Array is tied to this runtime and carries the JSON string as the only
            // argument.
            V8Array params = new V8Array(runtime).push(jsonInput);
            // executeVoidFunction discards any return value from the script, so the script reports
            // nothing back here.
            runtime.executeVoidFunction("setConfiguration", params);
            //Remember to get rid of hardware related objects
            params.release();
        } catch (JsonProcessingException ex) {
            // Only Jackson serialisation failures become a ConfigValidationException. Parsing
            // errors from the coordinate lookup above are not caught here.
            throw new  ConfigValidationException("ERROR: There was a problem with running the JavaScript code. Message is: " + ex.getMessage());
        }
    }



    /**
     * Returns the same fixed counts on each call, keyed 10 and 25 for the get(10) and get(25)
     * lookups in setConfiguration, and ignores both coordinates.
     */
    private Map<Integer, Integer> getFAWObservations(Double longitude, Double latitude) {
        //@TODO Perform GET from global FAW database. Two searches needs to be done: Within 10 km of "home" and 25 km
        Map<Integer, Integer> retVal = new HashMap<>();
        retVal.put(10, 0);
        retVal.put(25, 40);
        return retVal;
    }

    /**
     * Reads the classpath resource line by line and joins the lines with "\n" into one script
     * string. Running it in the global scope leaves its top-level functions callable by name
     * through executeArrayFunction and executeVoidFunction.
     */
    protected final void addJavaScript(String scriptPath) throws IOException {
        String js = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream(scriptPath)))
                .lines().collect(Collectors.joining("\n"));
        runtime.executeVoidScript(js);
    }
}
