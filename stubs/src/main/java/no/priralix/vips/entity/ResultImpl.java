/*
 * Stand-in for the model host's library, which is not available here: only the members that the
 * model plug-ins call.
 */
package no.priralix.vips.entity;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class ResultImpl implements Result {
    private Date validTimeStart;
    private Date validTimeEnd;
    private Integer warningStatus;
    private final Map<String, String> allValues = new TreeMap<>();

    @Override
    public Date getValidTimeStart() {
        return validTimeStart;
    }

    @Override
    public void setValidTimeStart(Date validTimeStart) {
        this.validTimeStart = validTimeStart;
    }

    @Override
    public Date getValidTimeEnd() {
        return validTimeEnd;
    }

    @Override
    public void setValidTimeEnd(Date validTimeEnd) {
        this.validTimeEnd = validTimeEnd;
    }

    @Override
    public Integer getWarningStatus() {
        return warningStatus;
    }

    @Override
    public void setWarningStatus(Integer warningStatus) {
        this.warningStatus = warningStatus;
    }

    @Override
    public String getValue(String nameSpace, String key) {
        return allValues.get(nameSpace + "." + key);
    }

    @Override
    public void setValue(String nameSpace, String key, String value) {
        allValues.put(nameSpace + "." + key, value);
    }

    @Override
    public Map<String, String> getAllValues() {
        return allValues;
    }
}
