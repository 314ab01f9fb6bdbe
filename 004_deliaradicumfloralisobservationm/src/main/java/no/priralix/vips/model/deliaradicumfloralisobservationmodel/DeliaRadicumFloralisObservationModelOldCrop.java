/*
 * Variant of the observation model that always judges against the old-crop threshold of 40,
 * whatever the time since growth start, with its own model id and localized texts. getResult and
 * configuration are inherited unchanged, so only the threshold and the single threshold value
 * written per result differ.
 */
package no.priralix.vips.model.deliaradicumfloralisobservationmodel;

import java.util.Date;

import no.priralix.vips.entity.Result;
import no.priralix.vips.model.ModelId;

public class DeliaRadicumFloralisObservationModelOldCrop extends DeliaRadicumFloralisObservationModel {

    /**
     * A new ModelId is built on each call.
     */
    @Override
    public ModelId getModelId() {
        return new ModelId("DELIARFOBO");
    }
    
    @Override
    public String getModelName(String language) {
        return getText("nameOldCrop", language);
    }

    @Override
    public String getModelDescription(String language) {
        return getText("descriptionOldCrop", language);
    }
    
    @Override
    public String getWarningStatusInterpretation(String language) {
        return getText("statusInterpretationOldCrop", language);
    }
        
    /**
     * Ignores currentDate, so even the first day after startDateGrowth uses 40.
     */
    @Override
    protected Integer getEconomicThreshold(Date currentDate) {
        return DeliaRadicumFloralisObservationModel.DAMAGE_THRESHOLD_OLD_CROP;
    }

    @Override
    public void setThresholdsInResult(Result result) {
            result.setValue(DeliaRadicumFloralisObservationModel.MODEL_ID.toString(), "THRESHOLD_OLD", String.valueOf(DeliaRadicumFloralisObservationModel.DAMAGE_THRESHOLD_OLD_CROP));
    }
}
