/*
 * Runs a daily pest warning model: for each day from startDateGrowth through endDateCalculation it
 * builds one Result. Each day's warning status compares the average count of the most recent
 * observation, at most nine days old, with a damage threshold of 14, or 40 once the growth start
 * lies more than 28 days back. setConfiguration must run before getResult, because it fills the
 * shared observation list, time zone and both dates that every helper reads. Observation data
 * arrives as a JSON object of counts, which getPestObservationValue averages with the same Jackson
 * mapper used for configuration. Text methods look up localized strings and default to English.
 */
package no.priralix.vips.model.deliaradicumfloralisobservationmodel;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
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
import no.priralix.vips.observation.Observation;
import no.priralix.vips.observation.ObservationImpl;
import no.priralix.vips.util.ModelUtil;
import no.priralix.vips.util.WeatherUtil;

public class DeliaRadicumFloralisObservationModel extends I18nImpl implements Model {

    public static final ModelId MODEL_ID = new ModelId("DELIARFOBS");
    /**
     * Threshold for the average count per observation while the crop is young; getResult gives
     * high risk when the average is at least this value.
     */
    protected static final Integer DAMAGE_THRESHOLD_YOUNG_CROP = 14;
    protected static final Integer DAMAGE_THRESHOLD_OLD_CROP = 40;
    /**
     * A day counts as old crop once startDateGrowth lies strictly more than this many days before
     * it; see getEconomicThreshold.
     */
    protected static final Integer OLD_CROP_AGE_IN_DAYS = 28;
    private final ModelUtil modelUtil;
    private final WeatherUtil weatherUtil;
    /**
     * Created on first use by getObjectMapper; setConfiguration turns off failing on unknown
     * properties, and that setting also applies to later reads of observation data.
     */
    private ObjectMapper objectMapper;
    /**
     * Filled and sorted in natural ObservationImpl order by setConfiguration; null until then,
     * which both lookup methods treat as having no observations.
     */
    private List<Observation> pestObservations;
	private TimeZone timeZone; //Must be set in configuration. For example "Europe/Oslo"
	private Date  startDateGrowth;
	private Date  endDateCalculation;
    /**
     * An observation stays valid from day 0 to day 8 after its date. Multiplied by 86400000 ms in
     * int arithmetic this gives 777,600,000, under the int limit; a value of 25 or more would
     * overflow before widening to long.
     */
    private final Integer observationMaximumValidDays = 9;
	
	
    public DeliaRadicumFloralisObservationModel() {
        super("no.priralix.vips.model.deliaradicumfloralisobservationmodel.texts");
        modelUtil = new ModelUtil();
        weatherUtil = new WeatherUtil();
    }

    /**
     * Needs setConfiguration first, since startDateGrowth and endDateCalculation are used at once.
     * Dates step by one calendar day in the model's time zone, so the loop gives end minus start
     * plus one results when both are local midnights, and none when end precedes start.
     */
    @Override
    public List<Result> getResult() throws ModelExcecutionException {
        List<Result> retVal = new ArrayList<>();
        Calendar cal = Calendar.getInstance(timeZone);
        DecimalFormat dFormat = new DecimalFormat("###.##");
        Date currentDate = startDateGrowth; //Start date
        // Stays false until some observation yields a value; after that, days with no valid
        // observation report missing data instead of no warning.
        boolean firstValidObservationFound = false;
        while (currentDate.compareTo(endDateCalculation) <= 0) {
            Result result = new ResultImpl();
            result.setValidTimeStart(currentDate);
            
            Observation latestObs = getObservationValidForDate(currentDate);
            Double latestValue = latestObs==null ? null : getPestObservationValue(latestObs.getObservationData());
            // Before the first value, a day without any valid observation is plain no warning; an
            // observation whose data cannot be averaged falls to the next branch and reports
            // missing data.
            if(latestObs==null && firstValidObservationFound == false) {
                result.setWarningStatus(Result.WARNING_STATUS_NO_WARNING);
            } else if (latestValue==null) {
                result.setWarningStatus(Result.WARNING_STATUS_NO_WARNING_MISSING_DATA);
            } else if (latestValue >= getEconomicThreshold(currentDate)) {
                firstValidObservationFound = true;
                result.setWarningStatus(Result.WARNING_STATUS_HIGH_RISK);
            } else {
                firstValidObservationFound = true;
                result.setWarningStatus(Result.WARNING_STATUS_NO_RISK);
            }

            // OBS_AVG is written only for a day that has an observation dated on it, whereas the
            // warning status can come from one up to eight days older, so a status without OBS_AVG
            // is expected between observation days.
            Observation obsToday = getObservationAtDate(currentDate);
            Double todayValue = obsToday==null ? null : getPestObservationValue(obsToday.getObservationData());
            if(todayValue!=null) {
                result.setValue(MODEL_ID.toString(), "OBS_AVG", dFormat.format(todayValue));
            }
            // Thresholds go into every daily result; the crop-specific subclasses override this to
            // write only their own.
            setThresholdsInResult(result);
            retVal.add(result);
            // Calendar addition rather than adding 86400000 ms keeps each date at local midnight
            // across daylight-saving changes, when a day is 23 or 25 hours long.
            cal.setTime(currentDate);
            cal.add(Calendar.DAY_OF_MONTH, 1);
            currentDate = cal.getTime();
        }
        
        return retVal;
    }
    
    /**
     * Both values are keyed under the base MODEL_ID, which subclasses keep even though they report
     * other model ids.
     */
    public void setThresholdsInResult(Result result) {
            result.setValue(MODEL_ID.toString(), "THRESHOLD_YOUNG", String.valueOf(DAMAGE_THRESHOLD_YOUNG_CROP));
            result.setValue(MODEL_ID.toString(), "THRESHOLD_OLD", String.valueOf(DAMAGE_THRESHOLD_OLD_CROP));
    }

    @Override
    public ModelId getModelId() {
        return MODEL_ID;
    }

    @Override
    public String getModelName() {
        return getModelName("en");
    }

    @Override
    public String getModelName(String language) {
        return getText("name", language);
    }

    @Override
    public String getLicense() {
        return 
            "Copyright (c) 2016 Acme Research <http://www.acmeresearch.example/>. \n\n"
            + "This file is part of DeliaRadicumFloralisObservationModel. \n"
            + "DeliaRadicumFloralisObservationModel is free software: you can redistribute it and/or modify \n"
            + "it under the terms of the Acme Research Open Source License as published by \n"
            + "Acme Research, either version 1 of the License, or (at your option) any \n"
            + "later version. \n\n"
            + "DeliaRadicumFloralisObservationModel is distributed in the hope that it will be useful, \n"
            + "but WITHOUT ANY WARRANTY; without even the implied warranty of \n"
            + "MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the \n"
            + "Acme Research Open Source License for more details. \n"
            + "You should have received a copy of the Acme Research Open Source License \n"
            + "along with DeliaRadicumFloralisObservationModel.  If not, see <http://www.acmeresearch.example/licenses/>. \n"
            ;
    }

    @Override
    public String getCopyright() {
        return "(c) 2016 Acme Research (http://www.acmeresearch.example/). Contact: post@acmeresearch.example";
    }

    @Override
    public String getModelDescription() {
        return getModelDescription("en");
    }

    /**
     * Falls back to the plain description text when embedding the images throws IOException.
     */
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
    
    /**
     * Start and end date are the same here, so getResult on this config gives one result; both
     * observations are dated after that day and are skipped as future data.
     */
    @Override
    public String getSampleConfig() {
        return 
            "{\n"
            + "\t\"loginInfo\":{\n"
            + "\t\t\"username\":\"example\",\n"
            + "\t\t\"password\":\"example\"\n"
            + "\t},\n"
            + "\t\"modelId\":\"" + MODEL_ID.toString() + "\",\n" 
            + "\t\"configParameters\":{\n"
            + "\t\t\"timeZone\":\"Europe/Oslo\",\n"
            + "\t\t\"startDateGrowth\":\"2012-03-25\",\n"
            + "\t\t\"endDateCalculation\":\"2012-03-25\",\n"
            + "\t\t\"pestObservations\":[\n"
            + "\t\t\t{"
            + "\t\t\t\t\"timeOfObservation\":\"2016-04-20T00:00:00+02:00\","
            + "\t\t\t\t\"observationData\":{"
            + "\t\t\t\t\t\"counting01\":3,"
            + "\t\t\t\t\t\"counting02\":2,"
            + "\t\t\t\t\t\"counting03\":3,"
            + "\t\t\t\t\t\"counting04\":4,"
            + "\t\t\t\t\t\"counting05\":0,"
            + "\t\t\t\t\t\"counting06\":0,"
            + "\t\t\t\t\t\"counting07\":0,"
            + "\t\t\t\t\t\"counting08\":0,"
            + "\t\t\t\t\t\"counting09\":0,"
            + "\t\t\t\t\t\"counting10\":0"
            + "\t\t\t\t}"
            + "\t\t\t},"
            + "\t\t\t{"
            + "\t\t\t\t\"timeOfObservation\":\"2016-04-25T00:00:00+02:00\","
            + "\t\t\t\t\"observationData\":{"
            + "\t\t\t\t\t\"counting01\":30,"
            + "\t\t\t\t\t\"counting02\":18,"
            + "\t\t\t\t\t\"counting03\":13,"
            + "\t\t\t\t\t\"counting04\":14,"
            + "\t\t\t\t\t\"counting05\":25,"
            + "\t\t\t\t\t\"counting06\":20,"
            + "\t\t\t\t\t\"counting07\":9,"
            + "\t\t\t\t\t\"counting08\":15,"
            + "\t\t\t\t\t\"counting09\":21,"
            + "\t\t\t\t\t\"counting10\":21"
            + "\t\t\t\t}"
            + "\t\t\t}"
            + "\t\t]\n"
            + "\t}\n"
            + "}\n";
    }
    

    /**
     * Parses observations, time zone and the two dates into the fields getResult relies on; any
     * missing or unparseable date ends in ConfigValidationException. Ignoring unknown properties
     * lets observation objects carry fields that ObservationImpl does not define.
     */
    @Override
    public void setConfiguration(ModelConfiguration config) throws ConfigValidationException {
        // Time zone must be set before parsing dates
        getObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        pestObservations = (List) getObjectMapper().convertValue(config.getConfigParameter("pestObservations"), new TypeReference<List<ObservationImpl>>(){});
        // Sorting relies on the natural order of ObservationImpl; getObservationAtDate returns the
        // first match in this order.
        Collections.sort(pestObservations);

        // An ID that TimeZone does not recognize yields GMT rather than an error, which then
        // shifts every parsed date and every day step.
        timeZone = TimeZone.getTimeZone( (String) config.getConfigParameter("timeZone") );
        //Throws ConfigValidationException if startDateGrowth is not set
		try {
			// The split result is discarded; calling toString on an absent parameter throws
			// NullPointerException, which becomes the exception below.
			config.getConfigParameter("startDateGrowth").toString().split("-");
		} catch(NullPointerException ex){
			throw new ConfigValidationException("startDateGrowth not set");
		}
        // Parsing in the configured zone makes each date local midnight, for example 2016-04-20 in
        // Europe/Oslo, which getObservationAtDate compares against normalized observation dates.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(timeZone);
		try {
            startDateGrowth = format.parse(config.getConfigParameter("startDateGrowth").toString());
            // An absent or malformed endDateCalculation also lands in the catch below, with the
            // same message.
            endDateCalculation = format.parse(config.getConfigParameter("endDateCalculation").toString());
        } catch (ParseException | NullPointerException ex) {
            throw new ConfigValidationException("Illegal date format for startDateGrowth: " + config.getConfigParameter("startDateGrowth"));
        }
    }

    /**
     * Moves currentDate back 28 days and gives the old-crop value only if growth began strictly
     * before that point. With startDateGrowth 2016-03-25, the date 2016-04-22 goes back to
     * 2016-03-25, which is equal and gives 14, while 2016-04-23 goes back to 2016-03-26 and gives
     * 40.
     */
    protected Integer getEconomicThreshold(Date currentDate) {
        Calendar cal = Calendar.getInstance(timeZone);
        cal.setTime(currentDate);
        cal.add(Calendar.DAY_OF_MONTH, -OLD_CROP_AGE_IN_DAYS);
        if(startDateGrowth.before(cal.getTime())) {
            return DAMAGE_THRESHOLD_OLD_CROP;
        }
        return DAMAGE_THRESHOLD_YOUNG_CROP;
    }

    /**
     * Returns null when no observation lies within the validity window; a same-day observation has
     * difference zero and qualifies.
     */
    public Observation getObservationValidForDate(Date currentDate) {
        if(pestObservations==null || pestObservations.isEmpty()) return null;
        Long currentTime = currentDate.getTime();
        Long obsTime;

        /** 
         * getting the most recent record
         * note: pestObservations is sorted, but we cannot just get the last element. 
         * There may be future data, or data which is older than observationMaximumValidDays counted from currentDate. 
         */
        Observation currentObservation = null;
        for(Observation obs : pestObservations) {
            obsTime = weatherUtil.normalizeToExactDate(obs.getTimeOfObservation(), timeZone).getTime();
            // A candidate must be dated on or before currentDate and less than nine days before
            // it. It replaces the current pick when its normalized distance is below the distance
            // to the pick's raw time of observation. Example: on 04-25, observations on 04-20 and
            // 04-25 both qualify, and the 04-25 one, at distance zero, is kept.
            if(                
                currentTime - obsTime >= 0 && 
                currentTime - obsTime < observationMaximumValidDays * 86400000 &&
                (currentObservation == null || currentTime - obsTime < currentTime - currentObservation.getTimeOfObservation().getTime())
            ) {
                currentObservation = obs;
            }
        }
        return currentObservation;
    }

    /**
     * Parses a JSON object into key-to-number pairs and averages every value whatever its key, so
     * the divisor is the number of keys present: counting01 3 and counting02 2 give 2.5, while the
     * ten sample counts 3, 2, 3, 4 and six zeros give 1.2.
     */
    public Double getPestObservationValue(String observationData) {
    	try {
            Map<String, Double> data = getObjectMapper().readValue(new ByteArrayInputStream(observationData.getBytes("UTF-8")), new TypeReference<HashMap<String,Double>>(){});
            Double sum = 0.0;
            for (String key : data.keySet() ) {
                sum += data.get(key);
            }
            // An empty object holds no counts, so it gives null, as unreadable data does.
            return data.isEmpty() ? null : sum / data.size();
        } catch (IOException | NullPointerException ex) {
            // Malformed JSON, null observationData and a JSON null count, which fails when unboxed
            // in the sum, all come back as null and so as missing data in getResult.
            return null;
        }
    }

    /**
     * One mapper is shared by setConfiguration and every parse, so its configuration carries over.
     */
    private ObjectMapper getObjectMapper() {
        if(objectMapper == null) {
            objectMapper = new ObjectMapper();
        }
        return objectMapper;
    }

    /**
     * Returns the observation whose date (normalized in the model's time zone) equals currentDate, or null.
     */
    public Observation getObservationAtDate(Date currentDate) {
        if(pestObservations==null || pestObservations.isEmpty()) return null;

        for(Observation obs : pestObservations) {
            // Matches only when currentDate equals the observation's normalized date to the
            // millisecond; getResult passes local midnights stepped from startDateGrowth.
            if(weatherUtil.normalizeToExactDate(obs.getTimeOfObservation(), timeZone).compareTo(currentDate)==0) return obs;
        }
        return null;
    }

}
