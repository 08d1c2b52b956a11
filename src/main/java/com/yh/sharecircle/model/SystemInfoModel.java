/*
 * Wraps the list of system entries; the list may be null.
 */
package com.yh.sharecircle.model;

import java.util.List;

/** The system entries. */
public class SystemInfoModel {
    private List<ShareModel> system;

    public List<ShareModel> getSystem() {
        return system;
    }
}
