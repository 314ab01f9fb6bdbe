/*
 * Runs a daily disease-risk model for one of three cereal pathogens from hourly weather readings.
 * setConfiguration must be called first. It builds a DiseasePressureModel from the classpath
 * constants and applies the crop and starting settings. It then turns the raw readings into sorted
 * daily temperature and rainfall lists, plus per-day maps of hourly leaf wetness, wet-hour counts
 * and wind speeds, all keyed by dates normalized in the configured time zone. getResult hands
 * these to runModel, which walks the days in temperature order, feeds each day into the same model
 * instance and records one Result per day.
 */
package fi.mivedex.vips.model.cerealmodels;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import fi.dranenix.envi.mtt.model.diseasepressure.DiseasePressureModel;

import java.io.BufferedInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import no.priralix.vips.entity.ModelConfiguration;
import no.priralix.vips.entity.Result;
import no.priralix.vips.entity.ResultImpl;
import no.priralix.vips.entity.WeatherObservation;
import no.priralix.vips.model.ConfigValidationException;
import no.priralix.vips.model.Model;
import no.priralix.vips.model.ModelExcecutionException;
import no.priralix.vips.model.ModelId;
import no.priralix.vips.util.InvalidAggregationTypeException;
import no.priralix.vips.util.WeatherObservationListException;
import no.priralix.vips.util.WeatherUtil;

/**
 * Disease models for three cereal pathogens.
 * 
 * Access is not thread-safe, only one instance of FinnCerealModels should be run at the time.
 * 
 */

public class FinnCerealModels implements Model {

	private static final ModelId MODEL_ID = new ModelId("FINNCEREAL");

	/**
	 * Pathogen identifiers: the chosen one arrives in the "model" parameter, is given to the
	 * disease model and names the namespace for every value written into a Result.
	 */
	public static String PYRENOPHORA = "PyrenophoraTeres";
	public static String DRESCHLERA = "DrechsleraTriticiRepentis";
	public static String STAGONOSPORA = "StagonosporaNodorum";

	/**
	 * Configuration keys; setConfiguration reads MEAN_DAILY_TEMPERATURE and LEAF_WETNESS_HOURS as
	 * Double starting values, each defaulting to 0.0.
	 */
	public static String MEAN_DAILY_TEMPERATURE = "meanDailyTemperature";
	public static String LEAF_WETNESS_HOURS = "leafWetnessHours";
	public static String MEAN_WIND_SPEED = "meanWindSpeed";
	public static String LEAF_WETNESS_AT_MIDNIGHT = "isLeafWetOnMidnight";
	public static String AMOUNT_OF_RAINFALL = "amountRainfall";

	/**
	 * Created anew by each setConfiguration call; runModel and the forwarding setters need it to
	 * be set.
	 */
	private DiseasePressureModel m;

	private List<Result> results;
	
	/**
	 * Daily aggregates, sorted at the end of setConfiguration; runModel pairs them by list index.
	 */
	private List<WeatherObservation> dailyTemperature;
	private List<WeatherObservation> dailyRainfall;
	/**
	 * Per-day data keyed by date normalized to zone; TreeMap keeps days ascending, and runModel
	 * looks entries up with the temperature list's dates, so those dates must match exactly.
	 */
	private Map<Date, List<Boolean>> leafWetness;
	private Map<Date, Double> leafWetnessHours;
	private Map<Date, List<Double>> windSpeed;
	
	/**
	 * Zone used to aggregate and group readings into days; GMT when none is configured.
	 */
	private TimeZone zone;
	private String pathogen;

	@Override
	public String getCopyright() {

		return null;
	}

	@Override
	public String getLicense() {

		return null;
	}

	@Override
	public String getModelDescription() {

		return null;
	}

	@Override
	public String getModelDescription(String language) {

		return null;
	}

	@Override
	public ModelId getModelId() {

		return MODEL_ID;
	}

	@Override
	public String getModelName() {

		return "Model for pyrenophora teres, dreschlera triciti-repentis, and stagonospora nodorum";
	}

	@Override
	public String getModelName(String language) {

		// Finnish name for "fi", the English name for any other language.
		if (language.equals("fi")) {
			return "Pistelaikku-, verkkolaikku-, ja ruskolaikkumalli";
		} else
			return getModelName();
	}

	@Override
	public String getModelUsage() {

		return null;
	}

	@Override
	public String getModelUsage(String language) {

		return null;
	}

	/**
	 * Input collections assumed to be of equal sizes, ordered properly, no missing days.
	 * 
	 * @throws ModelExcecutionException if the model is not initialized or data for a day is missing
	 */
	private List<Result> runModel(List<WeatherObservation> temperatureByDay, List<WeatherObservation> rainfallByDay,
			Map<Date, List<Boolean>> leafWetnessByDay,
			Map<Date, Double> leafWetnessHoursByDay, Map<Date, List<Double>> windSpeedByDay)
			throws ModelExcecutionException {

		// A missing model means setConfiguration has not run, so the run stops here before any day
		// is processed.
		if (m == null) {
			throw new ModelExcecutionException("Disease model not initialized");
		}
		List<Result> resultList = new ArrayList<>();
		// Running total over days: each day adds m.getAccumulatedRisk(), so values 0.5 and 0.75 on
		// two days give DAILY_ACCUMULATION of 0.5 then 1.25.
		Double accumulatedRisk = 0.0;
		// The temperature list drives the loop; rainfall is read at the same index, and the three
		// maps are looked up by that day's date.
		for (int i = 0; i < temperatureByDay.size(); i++) {
			Date currentDate = temperatureByDay.get(i).getTimeMeasured();
			Result r = new ResultImpl();
			m.setTemperature(temperatureByDay.get(i).getValue());
			r.setValue(pathogen, "ATemp", "" + temperatureByDay.get(i).getValue());

			Date rainfallDate = rainfallByDay.get(i).getTimeMeasured();

			// Stops the run when the two aggregated lists are out of step, for example when one
			// source has a day the other lacks.
			if (!currentDate.equals(rainfallDate)) {
				throw new ModelExcecutionException("Temperature and daily rainfall are from different dates!");
			}
			m.setPrecipitationRange(rainfallByDay.get(i).getValue());

			// Each per-day input is checked before use, so a day present in temperature but absent
			// from any map ends the whole run with an exception instead of returning partial
			// results.
			List<Boolean> wetLeaves = leafWetnessByDay.get(currentDate);
			if (wetLeaves == null) {
				throw new ModelExcecutionException("Leaf wetness data not found!");
			}
			m.setLeafIsWet(wetLeaves);
			List<Double> wind = windSpeedByDay.get(currentDate);
			if (wind == null) {
				throw new ModelExcecutionException("Wind speed data not found!");
			}
			m.setWindSpeed(wind);
			Double wetHours = leafWetnessHoursByDay.get(currentDate);
			if (wetHours == null) {
				throw new ModelExcecutionException("Leaf wetness hours data not found!");
			}
			m.setDailyLeafWetnessDuration(wetHours);
			r.setValue(pathogen, "LeafWet", "" + wetHours);

			// Risk values are read only after all of this day's inputs have been set on the model.
			r.setValue(pathogen, "BASE_RISK", "" + m.getBaseRisk());
			r.setValue(pathogen, "DAILY_RISK", "" + m.getDailyRisk());

			accumulatedRisk += m.getAccumulatedRisk();
			r.setValue(pathogen, "DAILY_ACCUMULATION", "" + accumulatedRisk);

			r.setValidTimeStart(currentDate);

			// Every day gets the no-risk status; risk is conveyed only through the recorded
			// values.
			r.setWarningStatus(Result.WARNING_STATUS_NO_RISK);

			resultList.add(r);

		}

		return resultList;
	}

	/**
	 * Receives hourly wind speed list, returns the values grouped by date in ascending order
	 */
	private Map<Date, List<Double>> getWindSpeedByDay(List<WeatherObservation> windSpeedAll, WeatherUtil wu) {

		// Starts a new list whenever the normalized date changes, so it relies on readings
		// arriving in time order with each day's readings consecutive; Date(0) serves as a
		// sentinel so the first reading opens a list.
		Map<Date, List<Double>> windMap = new TreeMap<>();
		Date prev = new Date(0);
		for (WeatherObservation wo : windSpeedAll) {
			Date curr = wu.normalizeToExactDate(wo.getTimeMeasured(), zone);
			if (!prev.equals(curr)) {
				prev = curr;
				windMap.put(curr, new ArrayList<Double>());
			}
			List<Double> windList = windMap.get(curr);
			windList.add(wo.getValue());
		}

		return windMap;
	}

	/**
	 * Counts wet hours per day and scales partial days to 24 hours: 9 wet out of 18 readings gives
	 * 9 * 24 / 18 = 12.0. No list is empty, because a day key is only created together with its
	 * first reading.
	 */
	private Map<Date, Double> getLeafWetnessHours(Map<Date, List<Boolean>> leafWetnessByDay) {

		Map<Date, Double> wetMap = new TreeMap<>();
		for (Date d : leafWetnessByDay.keySet()) {
			List<Boolean> observations = leafWetnessByDay.get(d);
			Double i = 0.0;
			for (Boolean b : observations) {
				if (b) {
					i++;
				}
			}
			// scale to a full day when hourly values are missing
			if(observations.size()!=24) {
				i=i*24/observations.size();
			}
			wetMap.put(d, i);
		}

		return wetMap;
	}

	/**
	 * get map of leaf wetness by date, order ascending, map value is a boolean list representing hourly leaf wetness
	 * for each day. Size of rh list may vary if there are missing values.
	 */
	private Map<Date, List<Boolean>> getLeafWetness(List<WeatherObservation> rh, WeatherUtil wu) {

		// Classifies each hourly humidity reading with hysteresis: 87 or more is wet, below 70 is
		// dry, and in between a rise of more than 6 over the previous reading means wet, a drop of
		// more than 4 means dry, and otherwise the previous state carries over.
		Map<Date, List<Boolean>> leafMap = new TreeMap<>();
		// Starting state is humidity 50 and dry, and it is not reset between days; a first reading
		// of 80 is a rise of 30 and counts as wet, and a following 83 keeps it wet.
		double prevRh = 50;
		boolean prevWet = false;
		Date prev = new Date(0);
		for (WeatherObservation wo : rh) {
			Date curr = wu.normalizeToExactDate(wo.getTimeMeasured(), this.zone);
			if (!prev.equals(curr)) {
				prev = curr;
				leafMap.put(curr, new ArrayList<Boolean>());
			}
			List<Boolean> wetList = leafMap.get(curr);
			double measurement = wo.getValue();
			if (measurement >= 87.) {
				wetList.add(true);
				prevWet = true;
			} else {
				if (measurement < 70.) {
					wetList.add(false);
					prevWet = false;
				} else {
					if (measurement - prevRh > 6.) {
						wetList.add(true);
						prevWet = true;
					} else {
						if (prevRh - measurement > 4.) {
							wetList.add(false);
							prevWet = false;
						} else {
							wetList.add(prevWet);
						}
					}
				}
			}
			prevRh = measurement;
		}
		return leafMap;
	}

	@Override
	public List<Result> getResult() throws ModelExcecutionException {

		// All five inputs come from setConfiguration; each call runs runModel again over them and
		// replaces the stored results.
		if (dailyTemperature != null && dailyRainfall != null && leafWetness != null
				&& leafWetnessHours != null && windSpeed != null) {
			if (results == null) {
				results = new ArrayList<>();
			}
			results.clear();
			
			results = runModel(dailyTemperature, dailyRainfall, leafWetness, leafWetnessHours, windSpeed);

			return results;

		} else {
			throw new ModelExcecutionException(
					"Model has not been set up properly, not all weather data is present. Cannot run the model");
		}
	}

	@Override
	public String getSampleConfig() {

		return null;
	}

	@Override
	public String getWarningStatusInterpretation() {

		return null;
	}

	@Override
	public String getWarningStatusInterpretation(String language) {

		return null;
	}

	/**
	 * Forwards to the model created by setConfiguration, so call it after that; runModel sets the
	 * other daily inputs for each day but never the accumulated value.
	 */
	public void setAccumulatedRisk(Double d) {

		m.setAccumulatedRisk(d);

	}

	/**
	 * Forwards to the model; runModel replaces this value for each day it processes.
	 */
	public void setTemperature(Double d) {

		m.setTemperature(d);

	}

	/**
	 * Forwards to the model; runModel replaces this value with each day's wet-hour count.
	 */
	public void setDailyLeafWetnessDuration(Double d) {

		m.setDailyLeafWetnessDuration(d);
	}

	/**
	 * Forwards to the model; runModel replaces the list with each day's hourly wind speeds.
	 */
	public void setWindSpeed(List<Double> d) {

		m.setWindSpeed(d);
	}

	/**
	 * Sets the model's hourly wet-leaf list, the same input runModel sets from each day's leaf
	 * wetness.
	 */
	public void setLeafIsWetOnMidnight(List<Boolean> b) {

		m.setLeafIsWet(b);
	}

	

	@Override
	public void setConfiguration(ModelConfiguration configuration) throws ConfigValidationException {

		// Each call builds a fresh model from the classpath constants, discarding any earlier
		// model state.
		m = new DiseasePressureModel(new BufferedInputStream(this.getClass().getResourceAsStream("/model-constants.json")));
		
		try {
		
			// The String and Double casts in this block throw ClassCastException on wrongly typed
			// parameters, which the catch below reports as ConfigValidationException.
			String zoneString = (String) configuration.getConfigParameter("timeZone");
			// TimeZone.getTimeZone also returns GMT for an unrecognized ID.
			if (zoneString == null) {
				zone = TimeZone.getTimeZone("GMT");
			} else {
				zone = TimeZone.getTimeZone(zoneString);
			}

			pathogen = (String) configuration.getConfigParameter("model");
			m.setPathogen(pathogen);

			m.setPrecedingCrop((String) configuration.getConfigParameter("precedingCrop"));
			m.setTillage((String) configuration.getConfigParameter("tillageMethod"));
			m.setCropSusceptibility((String) configuration.getConfigParameter("diseaseSusceptibility"));

			// Starting values for the model; absent ones become 0.0.
			Double d = (Double) configuration.getConfigParameter("accumulatedRisk");
			if (d == null) {
				m.setAccumulatedRisk(0.0);
			} else {
				m.setAccumulatedRisk(d);
			}

			d = (Double) configuration.getConfigParameter(MEAN_DAILY_TEMPERATURE);
			if (d == null) {
				m.setTemperature(0.0);
			} else {
				m.setTemperature(d);
			}

			d = (Double) configuration.getConfigParameter(LEAF_WETNESS_HOURS);
			if (d == null) {
				m.setDailyLeafWetnessDuration(0.0);
			} else {
				m.setDailyLeafWetnessDuration(d);
			}

			// convertValue maps each parameter to a list of WeatherObservation from whatever
			// compatible form it was stored in.
			ObjectMapper objectMapper = new ObjectMapper();

			List<WeatherObservation> temperature = objectMapper.convertValue(configuration.getConfigParameter("temperature"),
					new TypeReference<List<WeatherObservation>>() {
					});

			List<WeatherObservation> rainfall = objectMapper.convertValue(configuration.getConfigParameter("rainfall"),
					new TypeReference<List<WeatherObservation>>() {
					});
			List<WeatherObservation> rh = objectMapper.convertValue(configuration.getConfigParameter("rh"),
					new TypeReference<List<WeatherObservation>>() {
					});
			List<WeatherObservation> windSpeedAll = objectMapper.convertValue(configuration.getConfigParameter("windspeed"),
					new TypeReference<List<WeatherObservation>>() {
					});

			WeatherUtil wu = new WeatherUtil();

			try {
				// Temperature and rainfall use different aggregation types; a failure to aggregate
				// is reported as a configuration error.
				dailyTemperature = wu.getAggregatedDailyValues(temperature, zone, 20, 1);
			} catch (WeatherObservationListException | InvalidAggregationTypeException e) {
				e.printStackTrace();
				throw new ConfigValidationException("Cannot aggregate temperature readings!");
			}

			try {
				dailyRainfall = wu.getAggregatedDailyValues(rainfall, zone, 20, 2);
			} catch (WeatherObservationListException | InvalidAggregationTypeException e) {
				e.printStackTrace();
				throw new ConfigValidationException("Cannot aggregate rainfall readings!");
			}
			// Leaf wetness is built first because the wet-hour counts are derived from it.
			this.leafWetness = getLeafWetness(rh, wu);
			this.leafWetnessHours = getLeafWetnessHours(leafWetness);
			windSpeed = getWindSpeedByDay(windSpeedAll, wu);
			
			// Sorted with WeatherObservation's natural ordering, because runModel pairs the two
			// lists by index.
			Collections.sort(dailyTemperature);
			Collections.sort(dailyRainfall);
		}catch(ClassCastException e) {
			e.printStackTrace();
			throw new ConfigValidationException("incorrect input");
		}
	}
}
