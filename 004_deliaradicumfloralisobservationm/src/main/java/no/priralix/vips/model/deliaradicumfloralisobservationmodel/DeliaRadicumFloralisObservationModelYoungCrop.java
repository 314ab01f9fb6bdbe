/*
 * Variant of the observation model that always judges against the young-crop threshold of 14,
 * however long ago growth started, with its own model id and localized texts. getResult and
 * configuration are inherited unchanged, so only the threshold and the single threshold value
 * written per result differ.
 */
package no.priralix.vips.model.deliaradicumfloralisobservationmodel;

import java.util.Date;

import no.priralix.vips.entity.Result;
import no.priralix.vips.model.ModelId;

public class DeliaRadicumFloralisObservationModelYoungCrop extends DeliaRadicumFloralisObservationModel {

    @Override
    public ModelId getModelId() {
        // A new ModelId is built on each call.
        return new ModelId("DELIARFOBY");
    }
    
    @Override
    public String getModelName(String language) {
        return getText("nameYoungCrop", language);
    }

    @Override
    public String getModelDescription(String language) {
        return getText("descriptionYoungCrop", language);
    }
    
    @Override
    public String getWarningStatusInterpretation(String language) {
        return getText("statusInterpretationYoungCrop", language);
    }
    
    /**
     * Ignores currentDate, so an average of 18.6 forty days after startDateGrowth still gives high
     * risk here.
     */
    @Override
    protected Integer getEconomicThreshold(Date currentDate) {
        return DeliaRadicumFloralisObservationModel.DAMAGE_THRESHOLD_YOUNG_CROP;
    }

    @Override
    public void setThresholdsInResult(Result result) {
            result.setValue(DeliaRadicumFloralisObservationModel.MODEL_ID.toString(), "THRESHOLD_YOUNG", String.valueOf(DeliaRadicumFloralisObservationModel.DAMAGE_THRESHOLD_YOUNG_CROP));
    }
}
