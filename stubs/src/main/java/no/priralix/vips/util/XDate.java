/*
 * Stand-in for the model host's library, which is not available here: only the members that the
 * model plug-ins call.
 */
package no.priralix.vips.util;

import java.util.Calendar;
import java.util.Date;

public class XDate extends Date {

    public XDate(Date date) {
        super(date.getTime());
    }

    /**
     * The same time of day one calendar day later.
     */
    public Date getTomorrow() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(this);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }
}
