package com.cloud.addressbook.modle.bean;

/**
 * Plain holder for two string values; both are null until set.
 */
public class AdBean {
    private String s_value;
    private String s_values;

    /**
     * @return the s_value
     */
    public String getS_value() {
        return s_value;
    }

    /**
     * @param s_value the s_value to set
     */
    public void setS_value(String s_value) {
        this.s_value = s_value;
    }

    /**
     * @return the s_values
     */
    public String getS_values() {
        return s_values;
    }

    /**
     * @param s_values the s_values to set
     */
    public void setS_values(String s_values) {
        this.s_values = s_values;
    }
}
