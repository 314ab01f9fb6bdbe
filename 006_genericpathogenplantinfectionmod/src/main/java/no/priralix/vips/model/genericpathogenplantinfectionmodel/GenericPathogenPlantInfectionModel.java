/*
 * Computes an hourly infection flag for a plant pathogen from temperature, precipitation and leaf
 * wetness series, using configurable temperature and wetness parameters. setConfiguration must run
 * first. It reads the six numeric parameters, splits the flat observation list into the TM, RR and
 * BT lists by element type, and checks that they match in length, have at least 24 entries each,
 * and share first and last timestamps. getResult then sorts the three lists. For each wet hour it
 * scans forward to measure the wet period, derives a temperature-dependent wetness threshold from
 * the mean wet-hour temperature, and records the wet hours, the threshold and the infection flag.
 */
package no.priralix.vips.model.genericpathogenplantinfectionmodel;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.priralix.vips.entity.ModelConfiguration;
import no.priralix.vips.entity.Result;
import no.priralix.vips.entity.ResultImpl;
import no.priralix.vips.entity.WeatherObservation;
import no.priralix.vips.i18n.I18nImpl;
import no.priralix.vips.model.ConfigValidationException;
import no.priralix.vips.model.Model;
import no.priralix.vips.model.ModelExcecutionException;
import no.priralix.vips.model.ModelId;
import no.priralix.vips.util.WeatherUtil;

/**
*
* <p>If the leaf wetness period exceeds a given threshold and the mean temperature during the wetness period is
* in a given range then the model interpret this as infection ("INF"=1). else there is no infection ("INF"=0).
* This model can therefore be configured to calculate risk for different pathogens.</p>
*
* <p>VIPS config parameters are:</p>
* 
* <p>Tmin, Topt, Tmax, Wmin, Wmax, D50 plus: TM, RR and BT timeseries</p>
* 
*/
public class GenericPathogenPlantInfectionModel extends I18nImpl implements Model {
	
    /**
     * Identifier used as the namespace for every value this model writes into a result.
     */
    public static final ModelId MODEL_ID = new ModelId("GPATHPLAMO"); 
    
    /**
     * Result keys: WD holds the wet hours counted in the scan, WDT the computed threshold, and INF
     * the 0 or 1 infection flag.
     */
    public static final String WETNESS_DURATION = "WD";
    public static final String WETNESS_DURATION_THRESHOLD = "WDT";
    public static final String INFECTION = "INF";
    
    /**
     * Three parallel hourly series filled by setConfiguration; getResult reads them by a shared
     * index, so entry t of each must carry the same timestamp.
     */
    private List<WeatherObservation> TM; //air temperature, degrees Celcius
    private List<WeatherObservation> RR; // precipitation, mm
    private List<WeatherObservation> BT; // leaf wetness

    /**
     * Temperature bounds and optimum plus wetness limits. Wmax also stops a scan once the wet
     * count passes it, and D50 is how many consecutive dry hours a wet period may contain before
     * the scan ends.
     */
    private Double Tmin; 
    private Double Topt;
    private Double Tmax; 
    private Double Wmin;
    private Double Wmax;
    private Double D50; 

    
    /**
     * Hands a text bundle name to the superclass, whose getText supplies the localized name,
     * description and usage below.
     */
    public GenericPathogenPlantInfectionModel() {
        super("no.priralix.vips.model.genericpathogenplantinfectionmodel.texts");
    }
    

    /**
     * Builds at most one result per hour, in time order, each stamped with its hour as start time.
     * Sorting happens here and not in setConfiguration, so the start and end checks there ran on
     * the input order.
     */
    @Override
    public List<Result> getResult() throws ModelExcecutionException {
    	
    	// sort weather input lists on timestamp value (just in case)
    	Collections.sort(TM);
    	Collections.sort(RR);    	
    	Collections.sort(BT);

    	List<Result> results = new ArrayList<>();
    	Integer t = 0;

    	// Hours are matched only by list position, so one missing BT hour shifts every later index
    	// and makes the guard below throw.
    	while (t < TM.size())
    	{
    		WeatherObservation currentTM = TM.get(t); 
    		WeatherObservation currentRR = RR.get(t); 
    		WeatherObservation currentBT = BT.get(t); 
    		
    		// guard
    		if(currentTM.getTimeMeasured().compareTo(currentRR.getTimeMeasured()) != 0 || currentTM.getTimeMeasured().compareTo(currentBT.getTimeMeasured()) != 0 )
    			throw new ModelExcecutionException("Error with weather data: Not corresponding timestamps. "
    					+ "currentTM ="+currentTM.getTimeMeasured() + ", currentRR=" + currentRR.getTimeMeasured()+ ", currentBT="+currentBT.getTimeMeasured());

    		Result result = new ResultImpl();
    		result.setValidTimeStart(currentTM.getTimeMeasured());

    		Integer infection = null;   		
    		
    		Integer Wt = 0; // leaf wetness hours counted from time index t
    		Integer Dt = 0; // continuous hours with no wetness
    		
    		// guard
        	// exit is there is no wetness
    		if(currentBT.getValue() < 1){
        		// A dry hour cannot start a wet period, so it gets INF 0, empty WD and WDT, and
        		// the no-risk status.
        		infection = 0;
    			result.setValue(MODEL_ID.toString(),WETNESS_DURATION,null);         	
        		result.setValue(MODEL_ID.toString(),WETNESS_DURATION_THRESHOLD,null);
            	result.setValue(MODEL_ID.toString(),INFECTION,String.valueOf(infection));
            	result.setWarningStatus(infection == 1 ? Result.WARNING_STATUS_HIGH_RISK:Result.WARNING_STATUS_NO_RISK);
	    		results.add(result);
	    		t++;
	    		continue;
	    	}
    		
        	// Each wet hour adds to Wt and resets the dry run, while each dry hour extends it.
        	// When the dry run passes D50, j stays on that hour and the loop ends. The scan also
        	// stops once Wt exceeds Wmax (so Wt can end one above it), at the end of the data, or
        	// at a null BT entry. Example with D50 = 10: four wet hours followed by eleven dry
        	// ones give Wt = 4, and j stops on the eleventh dry hour.
        	Integer j = t;    		
        	while(Dt <= D50 && Wt <= Wmax && j<TM.size() && BT.get(j) != null)
        	{        		
        		// count leaf wetness or dry hours
        		if(BT.get(j).getValue() >= 1)
        		{
        			Wt++;
        			Dt = 0;
        		}
        		else
        			Dt++;
        		
        		// have to check otherwise j will end up beyond time limit!
        		if(Dt <= D50)
            		j++;
        	}

        	// Calculate mean temperature during wetness period
        	
        	Double tempSum = 0.0;   		
        	// Only wet hours in [t, j) enter the mean; hour t is wet and the first pass always
        	// steps past it, so at least one hour is counted when D50 and Wmax are not negative.
        	Integer numElements = 0;
        	Integer i = t;    		
        	while(i<j){
        		if(BT.get(i).getValue() >= 1) { // only include wet hours.
        			tempSum = tempSum + TM.get(i).getValue();
        			numElements++;
        		}
        		i++;
        	}
        	
        	Double Tmoy = tempSum /numElements;
        	// For Tmin < Topt < Tmax, fT is 1 at Topt and 0 at Tmin and Tmax, and max(0, ...)
        	// keeps the base from going negative below Tmin. With the sample values 15, 25 and 35
        	// the exponent is 1, so a mean of 20 gives fT = 1.5 × 0.5 = 0.75.
        	Double fT = ((Tmax - Tmoy) / (Tmax - Topt)) * Math.pow(Math.max(0,((Tmoy - Tmin)/(Topt - Tmin))),((Topt - Tmin)/ (Tmax- Topt)));
        	// The threshold rises as fT falls and is capped at Wmax: with Wmin = 22 and fT = 0.75,
        	// Wc = 22 / 0.75 ≈ 29.3 hours. At Topt it is 22. At fT = 0 the division yields
        	// infinity, and the cap gives 96.
        	Double Wc = Math.min(Wmax, (Wmin / fT));

        	result.setValue(MODEL_ID.toString(),WETNESS_DURATION,String.valueOf(Wt));         	
        	result.setValue(MODEL_ID.toString(),WETNESS_DURATION_THRESHOLD,String.valueOf(Wc));
        	
        	// If the leaf wetness period exceeds the given threshold AND the mean temperature during the wetness period is
        	// in the range AND BT at time stamp is not null then infection = 1.
        	if(j < (TM.size()))
        	{        		
            	// Later checks override earlier ones: the wet-hour comparison sets the flag first,
            	// then a mean outside [Tmin, Tmax] or a null BT at j forces 0.
            	if(Wt >= Wc && BT.get(j) != null) 
            		infection = 1;
            	if(Wt < Wc && BT.get(j) != null) 
            		infection = 0;
            	if((Tmoy < Tmin || Tmoy > Tmax))
            		infection = 0;
            	if(BT.get(j) == null)
            		infection = 0;

        		result.setValue(MODEL_ID.toString(),INFECTION,String.valueOf(infection));
        		result.setWarningStatus(infection == 1 ? Result.WARNING_STATUS_HIGH_RISK:Result.WARNING_STATUS_NO_RISK);
	    		results.add(result);
        	}	
	    	// Runs whether or not a result was added, so hours whose scan reached the end of the
	    	// data (j equal to the size) leave no entry, and the returned list can be shorter than
	    	// the input.
	    	t++;
    	}
    	return results;
    }

    @Override
    public ModelId getModelId() {
        return MODEL_ID;
    }

    @Override
    public String getModelName() {
        // Name, description and usage overloads without a language argument default to English.
        return getModelName("en");
    }

    @Override
    public String getModelName(String language) {
        return getText("name", language);
    }

    @Override
    public String getLicense() {
        return "Copyright (c) 2014 ACME Research <http://www.vendor.example/>. \n" +
"\n" +
"This file is part of GenericPathogenPlantInfectionModel. \n"+ 
"GenericPathogenPlantInfectionModel is free software: you can redistribute it and/or modify \n" + 
"it under the terms of the ACME Research Open Source License as published by \n" +
"ACME Research, either version 1 of the License, or (at your option) any \n" +
"later version. \n" +
"\n" +
"GenericPathogenPlantInfectionModel is distributed in the hope that it will be useful, \n" +
"but WITHOUT ANY WARRANTY; without even the implied warranty of \n" +
"MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the \n" +
"ACME Research Open Source License for more details. \n" +
"You should have received a copy of the ACME Research Open Source License \n" +
"along with GenericPathogenPlantInfectionModel.  If not, see <http://www.vendor.example/licenses/>. \n" ;
    }

    @Override
    public String getCopyright() {
        return "(c) 2014 ACME Research (http://www.vendor.example/). Contact: post@vendor.example";
    }

    @Override
    public String getModelDescription() {
        return getModelDescription("en");
    }

    @Override
    public String getModelDescription(String language) {
        return getText("description", language);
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
    	// Shows the expected JSON shape: the six numeric parameters and a flat observations array
    	// whose entries are tagged TM, RR or BT through elementMeasurementTypeId.
    	return "{\n" + 
    			"	\"loginInfo\":{\n" + "		\"username\":\"example\","+ "\n" + "		\"password\":\"example\""+"\n" + 
    			"	},\n" +
    			"	\"modelId\":\"" + MODEL_ID.toString()+"\",\n"+
    			"	\"configParameters\":{\n" +
    			"		\"Tmin\":15,\n" +
    			"		\"Topt\":25,\n" +
    			"		\"Tmax\":35,\n" +
    			"		\"Wmin\":22,\n" +
    			"		\"Wmax\":96,\n" +
    			"		\"D50\":10,\n" +
    			"		\"observations\":["+"\n" +
    			"		{\n" +
    			"				\"timeMeasured\": \"2012-03-25T00:00:00+02:00\","+"\n" + 
    			"				\"elementMeasurementTypeId\":\"TM\",\n" +
    			"				\"logIntervalId\":1,\n" +
    			"				\"value\":2.937\n" +
    			"		},"+"\n" +
    			"		{\n" +
    			"				\"timeMeasured\": \"2012-03-25T00:00:00+02:00\","+"\n" + 
    			"				\"elementMeasurementTypeId\":\"RR\",\n" + 
    			"				\"logIntervalId\":1,\n" + 
    			"				\"value\":0\n" + 
    			"		},\n" +
    			"		{\n" +
    			"				\"timeMeasured\": \"2012-03-25T00:00:00+02:00\","+"\n" + 
    			"				\"elementMeasurementTypeId\":\"BT\",\n" + 
    			"				\"logIntervalId\":1,\n" + 
    			"				\"value\":0\n" + 
    			"		}\n" + 
    			"		]"+"\n" +
    			"	}\n" + 
    			"}" + "\n";    	
    }

    @Override
    public void setConfiguration(ModelConfiguration config) throws ConfigValidationException {       
    	// Jackson converts each parameter to Double, and the TypeReference keeps the generic
    	// element type so the observations arrive as WeatherObservation objects.
    	ObjectMapper mapper = new ObjectMapper();
        Tmin = mapper.convertValue(config.getConfigParameter("Tmin"), Double.class); 
        Topt = mapper.convertValue(config.getConfigParameter("Topt"), Double.class);
        Tmax = mapper.convertValue(config.getConfigParameter("Tmax"), Double.class);
        Wmin = mapper.convertValue(config.getConfigParameter("Wmin"), Double.class);
        Wmax = mapper.convertValue(config.getConfigParameter("Wmax"), Double.class);
        D50 = mapper.convertValue(config.getConfigParameter("D50"), Double.class);
        List<WeatherObservation> observations = 
                mapper.convertValue(config.getConfigParameter("observations"), 
                        new TypeReference<List<WeatherObservation>>() {});
        // Divide into time series
        TM = new ArrayList<WeatherObservation>();
        RR = new ArrayList<WeatherObservation>();
        BT = new ArrayList<WeatherObservation>();
        for(WeatherObservation o: observations) {
            // Observations with any other element type are ignored.
            switch(o.getElementMeasurementTypeId()) {
                case "TM":
                    TM.add(o);
                    break;
                case "RR":
                    RR.add(o);
                    break;
                case "BT":
                    BT.add(o);
                    break;
            }
        }
        
        WeatherUtil util = new WeatherUtil();
        
        // The size checks must come first, because the start and end checks read the first and last
        // element of each list by index.
        if(TM.size()!=RR.size() || TM.size()!=BT.size()) {
        	throw new ConfigValidationException("Unequal length of weather parameter lists."
        			+ " Temperature list size = " + TM.size()
        			+ ", precipitation list size = "+ RR.size()
        			+ ", leaf wetness list size = "+ BT.size() );
        }
        else if((TM.size() + RR.size() + BT.size())/3 < 24){
        	// The lists are equal in length here, so the average is each list's length, and every
        	// series needs at least 24 hours.
        	int minimumNumberOfWeatherData = 24;
        	throw new ConfigValidationException("Minimum number of weather data = "+minimumNumberOfWeatherData);
        }
        // Also check if they all start and end at the same time
        else if (   TM.get(0).getTimeMeasured().compareTo(RR.get(0).getTimeMeasured())!=0 ||
        			TM.get(0).getTimeMeasured().compareTo(BT.get(0).getTimeMeasured())!=0 ) {
        	// These comparisons use the input order, since getResult sorts the lists only later.
        	throw new ConfigValidationException("Weather parameter lists do not start at same time"
        			+ " Temperature list starts at = " + TM.get(0).getTimeMeasured()
        			+ ", precipitation list starts at = "+ RR.get(0).getTimeMeasured()
        			+ ", leaf wetness list starts at = "+ BT.get(0).getTimeMeasured() );
        }
        else if (   TM.get(TM.size()-1).getTimeMeasured().compareTo(RR.get(RR.size()-1).getTimeMeasured())!=0 ||
		    		TM.get(TM.size()-1).getTimeMeasured().compareTo(BT.get(BT.size()-1).getTimeMeasured())!=0 ) {
        	throw new ConfigValidationException("Weather parameter lists do not end at same time"
        			+ " Temperature list ends at = " + TM.get(TM.size()-1).getTimeMeasured()
        			+ ", precipitation list ends at = "+ RR.get(RR.size()-1).getTimeMeasured()
        			+ ", leaf wetness list ends at = "+ BT.get(BT.size()-1).getTimeMeasured() );
        }
    }

	@Override
	public String getWarningStatusInterpretation() {
		return getWarningStatusInterpretation("en");
	}


	@Override
	public String getWarningStatusInterpretation(String language) {
		return "";
	}

}
