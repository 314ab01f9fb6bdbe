# Fungus pilosus flavis model in Python, run by Jython: a day-degree model. The Java class
# com.acme.funguspilosusflavis.FungusPilosusFlavisModel hands every call to an object of this class.

from java.util import ArrayList, List, TimeZone

from com.acme.funguspilosusflavis import ExtraMethods
from com.fasterxml.jackson.databind import ObjectMapper
from no.priralix.vips.entity import Result, ResultImpl, WeatherObservation
from no.priralix.vips.model import Model, ModelExcecutionException, ModelId
from no.priralix.vips.util import WeatherUtil


class FungusPilosusFlavisModel(Model, ExtraMethods):

    MODEL_ID = ModelId("FUNGUSPILO")
    # A day's day degrees are its mean temperature above this, none below it
    BASE_TEMPERATURE = 5.0
    # The model warns from the day the sum of day degrees has passed this
    DAY_DEGREE_LIMIT = 100.0

    def __init__(self):
        self.observations = None
        self.timeZone = None

    def setConfiguration(self, config):
        mapper = ObjectMapper()
        listType = mapper.getTypeFactory().constructCollectionType(List, WeatherObservation)
        # Daily mean temperatures, as WeatherObservation objects or as JSON read by the host
        self.observations = [o for o in mapper.convertValue(config.getConfigParameter("observations"), listType)
                             if o.getElementMeasurementTypeId() == "TM"]
        self.timeZone = TimeZone.getTimeZone(config.getConfigParameter("timeZone") or "UTC")

    def getResult(self):
        if self.observations is None:
            raise ModelExcecutionException("The model has not been configured")
        results = ArrayList()
        weatherUtil = WeatherUtil()
        for observation, daySum in self.dayDegreeSums(self.observations):
            result = ResultImpl()
            result.setValidTimeStart(weatherUtil.normalizeToExactDate(observation.getTimeMeasured(), self.timeZone))
            result.setValue(str(self.MODEL_ID), "DAY_DEGREES", str(daySum))
            if daySum > self.DAY_DEGREE_LIMIT:
                result.setWarningStatus(Result.WARNING_STATUS_HIGH_RISK)
            else:
                result.setWarningStatus(Result.WARNING_STATUS_NO_RISK)
            results.add(result)
        return results

    def getDateWhenDayDegreeLimitHasPassed(self, observations):
        for observation, daySum in self.dayDegreeSums(observations):
            if daySum > self.DAY_DEGREE_LIMIT:
                return observation.getTimeMeasured()
        return None

    def dayDegreeSums(self, observations):
        """Each observation in time order with the sum of day degrees from the first day to it."""
        daySum = 0.0
        for observation in sorted(observations, key=lambda o: o.getTimeMeasured().getTime()):
            daySum += max(0.0, observation.getValue() - self.BASE_TEMPERATURE)
            yield observation, daySum

    def getModelId(self):
        return self.MODEL_ID

    def getModelName(self, language="en"):
        return "Fungus pilosus flavis model"

    def getModelDescription(self, language="en"):
        return ("A day-degree model for Fungus pilosus flavis. Each day adds its mean temperature above "
                "%s degrees Celsius to a sum that starts on the first day with data." % self.BASE_TEMPERATURE)

    def getWarningStatusInterpretation(self, language="en"):
        return ("No risk until the sum of day degrees has passed %s; high risk from that day on."
                % self.DAY_DEGREE_LIMIT)

    def getModelUsage(self, language="en"):
        return ("Give daily mean temperatures (TM) as observations, and the time zone in which the "
                "days begin.")

    def getLicense(self):
        return "Acme Research Open Source License, version 1 or later"

    def getCopyright(self):
        return "(c) Acme Research (http://www.acmeresearch.example/)."

    def getSampleConfig(self):
        return """{
	"modelId":"FUNGUSPILO",
	"configParameters":{
		"timeZone":"Europe/Oslo",
		"observations":[
			{"timeMeasured":"2020-05-01T00:00:00+02:00","elementMeasurementTypeId":"TM","logIntervalId":2,"value":12.5},
			{"timeMeasured":"2020-05-02T00:00:00+02:00","elementMeasurementTypeId":"TM","logIntervalId":2,"value":14.1}
		]
	}
}"""
