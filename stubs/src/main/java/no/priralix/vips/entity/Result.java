/*
 * Stand-in for the model host's library, which is not available here: only the members that the
 * model plug-ins call.
 */
package no.priralix.vips.entity;

import java.util.Date;
import java.util.Map;

/**
 * One result of a model run: a time span, a warning status and string values by namespace and key.
 */
public interface Result {
    public static final Integer WARNING_STATUS_NO_WARNING = 0;
    public static final Integer WARNING_STATUS_NO_WARNING_MISSING_DATA = 1;
    public static final Integer WARNING_STATUS_NO_RISK = 2;
    public static final Integer WARNING_STATUS_MINOR_RISK = 3;
    public static final Integer WARNING_STATUS_HIGH_RISK = 4;

    public Date getValidTimeStart();

    public void setValidTimeStart(Date validTimeStart);

    public Date getValidTimeEnd();

    public void setValidTimeEnd(Date validTimeEnd);

    public Integer getWarningStatus();

    public void setWarningStatus(Integer warningStatus);

    public String getValue(String nameSpace, String key);

    public void setValue(String nameSpace, String key, String value);

    /**
     * Every value, keyed "nameSpace.key".
     */
    public Map<String, String> getAllValues();
}
