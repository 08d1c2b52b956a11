/*
 * A VIP option with its name and coin price, plus a choose flag that only setChoose changes.
 */
package com.yh.sharecircle.model;

/** A VIP option and its price in coins. */
public class ExchangeModel {
    private String me_id;
    private String name;
    private String value;
    /**
     * Marks the option picked in a list; it is not one of the option's own fields.
     */
    private boolean choose;

    public String getMe_id() {
        return me_id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
