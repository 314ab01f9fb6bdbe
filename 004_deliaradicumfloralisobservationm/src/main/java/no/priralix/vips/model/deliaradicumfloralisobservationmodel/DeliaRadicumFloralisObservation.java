/*
 * Holds ten integer counts from one observation and turns them into their mean. The constructor
 * fills all ten at once, each getter and setter reads or replaces one count, and getAverage
 * combines them.
 */
package no.priralix.vips.model.deliaradicumfloralisobservationmodel;

public class DeliaRadicumFloralisObservation {
    /**
     * Counts are boxed Integer, so any of them can be null until set.
     */
    private Integer counting01;
    private Integer counting02;
    private Integer counting03;
    private Integer counting04;
    private Integer counting05;
    private Integer counting06;
    private Integer counting07;
    private Integer counting08;
    private Integer counting09;
    private Integer counting10;
    /**
     * Takes the counts in order one to ten with no checks, so nulls and negative values are stored
     * as given.
     */
    public DeliaRadicumFloralisObservation(
        Integer counting01,
        Integer counting02,
        Integer counting03,
        Integer counting04,
        Integer counting05,
        Integer counting06,
        Integer counting07,
        Integer counting08,
        Integer counting09,
        Integer counting10
    ) {
        this.counting01 = counting01;
        this.counting02 = counting02;
        this.counting03 = counting03;
        this.counting04 = counting04;
        this.counting05 = counting05;
        this.counting06 = counting06;
        this.counting07 = counting07;
        this.counting08 = counting08;
        this.counting09 = counting09;
        this.counting10 = counting10;
    }
    /**
     * Sums all ten counts and divides by 10.0, so the divisor stays ten even when counts are zero:
     * counts 3, 2, 3, 4 and six zeros give 12 / 10.0 = 1.2, and 30, 18, 13, 14, 25, 20, 9, 15, 21,
     * 21 give 186 / 10.0 = 18.6.
     */
    public Double getAverage() {
        // Each Integer is unboxed for the sum, so a single null count throws NullPointerException
        // here rather than being skipped; the integer sum becomes a double only at the division.
        return (counting01 + counting02 + counting03 + counting04 + counting05 + counting06 + counting07 + counting08 + counting09 + counting10) / 10.0;
    }
    public Integer getCounting01() {
        return counting01;
    }
    public void setCounting01(Integer counting01) {
        this.counting01 = counting01;
    }
    public Integer getCounting02() {
        return counting02;
    }
    public void setCounting02(Integer counting02) {
        this.counting02 = counting02;
    }
    public Integer getCounting03() {
        return counting03;
    }
    public void setCounting03(Integer counting03) {
        this.counting03 = counting03;
    }
    public Integer getCounting04() {
        return counting04;
    }
    public void setCounting04(Integer counting04) {
        this.counting04 = counting04;
    }
    public Integer getCounting05() {
        return counting05;
    }
    public void setCounting05(Integer counting05) {
        this.counting05 = counting05;
    }
    public Integer getCounting06() {
        return counting06;
    }
    public void setCounting06(Integer counting06) {
        this.counting06 = counting06;
    }
    public Integer getCounting07() {
        return counting07;
    }
    public void setCounting07(Integer counting07) {
        this.counting07 = counting07;
    }
    public Integer getCounting08() {
        return counting08;
    }
    public void setCounting08(Integer counting08) {
        this.counting08 = counting08;
    }
    public Integer getCounting09() {
        return counting09;
    }
    public void setCounting09(Integer counting09) {
        this.counting09 = counting09;
    }
    public Integer getCounting10() {
        return counting10;
    }
    public void setCounting10(Integer counting10) {
        this.counting10 = counting10;
    }
}
