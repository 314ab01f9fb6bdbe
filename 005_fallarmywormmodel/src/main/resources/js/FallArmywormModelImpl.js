/*
 * JavaScript implementation of the Fall Armyworm model, with the rules of FallArmywormModel.java.
 * Run by FallArmywormModelGraalVMAdapter and FallArmywormModelJ2V8Adapter after moment.js and
 * moment-timezone have been loaded into the same scope.
 */

var RISK_THRESHOLD_HIGH = 50;
var OBSERVATIONS_10KM_ABSCENCE_RISK_REDUCTION = 0.1; //How much to reduce risk if no observations within 10 km last 3 months
var OBSERVATIONS_25KM_ABSCENCE_RISK_REDUCTION = 0.7; //How much to reduce risk if no observations within 10 km AND 25 km last 3 months
var INTERCROPPING_RISK_REDUCTION = {"NONE": 0.0, "OTHER": 0.1, "BEANS/DESMODIUM": 0.3};

// The values of the Result warning status constants
var WARNING_STATUS_NO_RISK = 2;
var WARNING_STATUS_MINOR_RISK = 3;
var WARNING_STATUS_HIGH_RISK = 4;

var configParameters;

/**
 * @param json the model configuration as JSON text: {"modelId":…,"configParameters":{…}}
 */
function setConfiguration(json) {
    configParameters = JSON.parse(json).configParameters;
}

/**
 * Results for today through ten days ahead, each at local midnight in the configured time zone.
 */
function getResult() {
    var timeZone = configParameters.timeZone;
    var plantingDate = moment.tz(configParameters.plantingDate, "YYYY-MM-DD", timeZone);
    var today = moment.tz(timeZone).startOf("day");
    var accumulatedRisk = 0.0;
    var results = [];
    for (var day = 0; day <= 10; day++) {
        var currentDate = today.clone().add(day, "days");
        var dailyRisk = 100.0;
        // Risk starts only when planting is at least 8 days back
        if (!currentDate.clone().subtract(7, "days").isAfter(plantingDate)) {
            dailyRisk = 0.0;
        } else {
            if (configParameters.observations10kmLast3Months == 0) {
                if (configParameters.observations25kmLast3Months == 0) {
                    dailyRisk = dailyRisk * (1 - OBSERVATIONS_25KM_ABSCENCE_RISK_REDUCTION);
                } else {
                    dailyRisk = dailyRisk * (1 - OBSERVATIONS_10KM_ABSCENCE_RISK_REDUCTION);
                }
            }
            dailyRisk = dailyRisk * (1 - INTERCROPPING_RISK_REDUCTION[configParameters.intercroppingType]);
        }
        accumulatedRisk += dailyRisk;
        results.push({
            warningStatus: accumulatedRisk > RISK_THRESHOLD_HIGH ? WARNING_STATUS_HIGH_RISK
                    : (accumulatedRisk > 0 ? WARNING_STATUS_MINOR_RISK : WARNING_STATUS_NO_RISK),
            validTimeStart: currentDate.format(),
            validTimeEnd: currentDate.format(),
            allValues: {"dailyRisk": toJavaDoubleText(dailyRisk), "accumulatedRisk": toJavaDoubleText(accumulatedRisk)}
        });
    }
    return results;
}

/**
 * The value as Java's String.valueOf(Double) writes it, as FallArmywormModel stores its values.
 */
function toJavaDoubleText(value) {
    return Number.isInteger(value) ? value.toFixed(1) : String(value);
}
