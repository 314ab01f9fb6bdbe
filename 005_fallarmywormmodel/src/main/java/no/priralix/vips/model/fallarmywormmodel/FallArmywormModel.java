package no.priralix.vips.model.fallarmywormmodel;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import no.priralix.vips.entity.ModelConfiguration;
import no.priralix.vips.entity.Result;
import no.priralix.vips.entity.ResultImpl;
import no.priralix.vips.i18n.I18nImpl;
import no.priralix.vips.model.ConfigValidationException;
import no.priralix.vips.model.Model;
import no.priralix.vips.model.ModelExcecutionException;
import no.priralix.vips.model.ModelId;
import no.priralix.vips.util.ModelUtil;
import no.priralix.vips.util.XDate;

/**
 * Java implementation of the Fall Armyworm model.
 *
 * TODO - The current implementation of this model only takes config parameters into account. What we would need to
 * add in the future:
 *      - Weather data
 *      - Provider of global observation data
 *      - Provider of data about intercropping
 */
public class FallArmywormModel extends I18nImpl implements Model {

    /**
     * Compared with == 0 in getResult, so both counts must be set by setConfiguration before a
     * run; a null here fails on unboxing.
     */
    private Integer observations10kmLast3Months; //How many observations within 10 km previous 3 months
    private Integer observations25kmLast3Months; //How many observations within 25 km previous 3 months
    private TimeZone timeZone;
    private Date plantingDate;
    private String intercroppingType;

    /**
     * Fractions, not percentages; keys must match the intercroppingType parameter exactly, or get
     * returns null and getResult fails when unboxing it.
     */
    private final Map<String, Double> INTERCROPPING_RISK_REDUCTION; //How much in percent to reduce risk according to crop

    //The following values are hardcoded to start with, but should probably be made settable in future releases
    Integer RISK_THRESHOLD_HIGH = 50;
    /**
     * Applied as a fraction of the daily risk: 100 * (1 - 0.1) = 90.
     */
    Double OBSERVATIONS_10KM_ABSCENCE_RISK_REDUCTION = 0.1; //How much in percent to reduce risk if no observations within 10 km last 3 months
    /**
     * Used instead of the 10 km value, not on top of it: 100 * (1 - 0.7) = about 30.
     */
    Double OBSERVATIONS_25KM_ABSCENCE_RISK_REDUCTION = 0.7; //How much in percent to reduce risk if no observations within 10 km AND 25 km last 3 months

    public static final ModelId MODEL_ID = new ModelId("FAWMODEL01");

    private final ModelUtil modelUtil = new ModelUtil();

    public FallArmywormModel() {
        super("no.priralix.vips.model.fallarmywormmodel.texts");
        INTERCROPPING_RISK_REDUCTION = new HashMap<>();
        INTERCROPPING_RISK_REDUCTION.put("NONE", 0.0);
        INTERCROPPING_RISK_REDUCTION.put("OTHER", 0.1);
        // The slash is part of the key; the config value must contain it verbatim.
        INTERCROPPING_RISK_REDUCTION.put("BEANS/DESMODIUM", 0.3);
    }

    /**
     * Requires setConfiguration first. Yields 11 results, today through ten days ahead inclusive,
     * each stamped at local midnight in the configured time zone.
     */
    @Override
    public List<Result> getResult() throws ModelExcecutionException {

        //Initialisation
        List<Result> resultList = new ArrayList<>();
        // Truncating to midnight keeps today, tenDaysAhead and the planting date on the same day
        // boundaries, so the loop count and the 7-day check do not depend on the time of the call.
        Calendar cal = Calendar.getInstance(timeZone);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        XDate today = new XDate(cal.getTime());
        // The loop condition is !after, so the end day is included: 11 iterations.
        cal.add(Calendar.DAY_OF_MONTH, 10); //Generate predictions for 10 days ahead
        Date tenDaysAhead = cal.getTime();
        Double accumulatedRisk = 0.0;

        //Main calculation
        while (!today.after(tenDaysAhead)) {
            Double dailyRisk = 100.0; //Always 100% in our model (for now at least)
            Integer warningStatus = 0;
            cal.setTime(today);
            cal.add(Calendar.DAY_OF_MONTH, -7);
            Date sevenDaysAgo = cal.getTime();
            // Risk starts only when planting is at least 8 days back. On planting day + 7,
            // sevenDaysAgo equals plantingDate, which is not after it, so risk stays 0.
            if (!sevenDaysAgo.after(plantingDate)) { //If seven days before the crop is not yet planted, no risk
                dailyRisk = 0.0;
            } else {
                //If no observations last three months within 10 km
                if (observations10kmLast3Months == 0) {
                    //If no observations last three months within 25 km
                    if (observations25kmLast3Months == 0) { //If no observations within 25 km last 3 months
                        // Example: no observations within 25 km with BEANS/DESMODIUM gives 100 *
                        // 0.3 * 0.7 = 21 per day.
                        dailyRisk = dailyRisk * (1 - OBSERVATIONS_25KM_ABSCENCE_RISK_REDUCTION);
                    } else { //Some observations, but longer away
                        dailyRisk = dailyRisk * (1 - OBSERVATIONS_10KM_ABSCENCE_RISK_REDUCTION);
                    }
                }
                // Applied in every non-zero branch, after the observation reduction; the two
                // factors multiply.
                dailyRisk = dailyRisk * (1 - INTERCROPPING_RISK_REDUCTION.get(intercroppingType));
            }
            // The sum never decreases over the period, so once HIGH is reached it stays HIGH. With
            // 21 per day: 21 minor, 42 minor, 63 high.
            accumulatedRisk += dailyRisk;
            // Strict comparisons: exactly 50 is still minor risk, and only a sum of 0 means no
            // risk.
            warningStatus = (accumulatedRisk > RISK_THRESHOLD_HIGH) ? Result.WARNING_STATUS_HIGH_RISK :
                    ((accumulatedRisk > 0) ? Result.WARNING_STATUS_MINOR_RISK : Result.WARNING_STATUS_NO_RISK);

            //Add result for current day
            Result todaysResult = new ResultImpl();
            // Start and end are the same midnight; each result stands for one whole day.
            todaysResult.setValidTimeStart(today);
            todaysResult.setValidTimeEnd(today);
            todaysResult.setWarningStatus(warningStatus);
            // Values are stored as strings under the model ID as namespace.
            todaysResult.setValue(MODEL_ID.toString(), "dailyRisk", String.valueOf(dailyRisk));
            todaysResult.setValue(MODEL_ID.toString(), "accumulatedRisk", String.valueOf(accumulatedRisk));
            resultList.add(todaysResult);
            //Set today to tomorrow so that we get into next cycle of while loop
            today = new XDate(today.getTomorrow());

        }
        return resultList;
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
            // If the images cannot be embedded, the plain description text is returned instead.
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
                "   \"loginInfo\":{\n" +
                "      \"username\":\"example\",\n" +
                "      \"password\":\"example\"\n" +
                "   },\n" +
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

    /**
     * Mutates the passed config: counts that are missing are written back into it. Observation
     * counts must be Integer and coordinates, time zone and date must be String, or the casts
     * fail.
     */
    @Override
    public void setConfiguration(ModelConfiguration config) throws ConfigValidationException {
        //If we did not get observations, we must fetch them
        if (config.getConfigParameter("observations10kmLast3Months") == null || config.getConfigParameter("observations25kmLast3Months") == null) {
            // Only reached when at least one count is missing.
            Map<Integer, Integer> observations = getFAWObservations(Double.valueOf((String)config.getConfigParameter("longitude")), Double.valueOf((String)config.getConfigParameter("longitude")));
            if (config.getConfigParameter("observations10kmLast3Months") == null) {
                // A supplied count is never overwritten; only the missing one is filled.
                config.setConfigParameter("observations10kmLast3Months", observations.get(10));
            }
            if (config.getConfigParameter("observations25kmLast3Months") == null) {
                config.setConfigParameter("observations25kmLast3Months", observations.get(25));
            }
        }
        this.observations10kmLast3Months = (Integer)config.getConfigParameter("observations10kmLast3Months");
        this.observations25kmLast3Months = (Integer)config.getConfigParameter("observations25kmLast3Months");

        // An unknown zone ID yields GMT rather than an error.
        this.timeZone = TimeZone.getTimeZone((String)config.getConfigParameter("timeZone"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd"); //Validate date
        // Must follow the time zone assignment, so the planting date parses to local midnight like
        // the dates in getResult.
        format.setTimeZone(timeZone);
        try {
            // A missing plantingDate is reported as a date format error too.
            this.plantingDate = format.parse(config.getConfigParameter("plantingDate").toString());
        } catch (ParseException | NullPointerException ex) {
            throw new  ConfigValidationException("Illegal date format for plantingDate: " + config.getConfigParameter("plantingDate"));
        }


        // Must be a key of INTERCROPPING_RISK_REDUCTION.
        this.intercroppingType = config.getConfigParameter("intercroppingType").toString();
    }



    /**
     * Keys are radii in km. Always 0 within 10 km and 40 within 25 km, so a filled-in config gets
     * the 10 km reduction: 90 before intercropping.
     */
    private Map<Integer, Integer> getFAWObservations(Double longitude, Double latitude) {
        //@TODO Perform GET from global FAW database. Two searches needs to be done: Within 10 km of "home" and 25 km
        Map<Integer, Integer> retVal = new HashMap<>();
        retVal.put(10, 0);
        retVal.put(25, 40);
        return retVal;
    }
}
