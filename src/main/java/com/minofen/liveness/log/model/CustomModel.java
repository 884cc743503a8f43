/*
 * A plain bean of getters and setters with no checks. A JSON mapper that works by properties sees
 * actionOK, actionName and the two timestamps.
 */
package com.minofen.liveness.log.model;

/**
 * One action of a liveness session in the uploaded log: its name, start and end time (ms since
 * 1970, as text) and whether it passed.
 */
public class CustomModel {

    private boolean actionOK;
    /**
     * Text rather than long, so the value goes into the log as a string.
     */
    private String actionStartTimeStamp;
    private String actionEndTimeStamp;
    private String actionName;

    public boolean isActionOK() {
        return actionOK;
    }

    public void setActionOK(boolean actionOK) {
        this.actionOK = actionOK;
    }

    public String getActionStartTimeStamp() {
        return actionStartTimeStamp;
    }

    public void setActionStartTimeStamp(String actionStartTimeStamp) {
        this.actionStartTimeStamp = actionStartTimeStamp;
    }

    public String getActionEndTimeStamp() {
        return actionEndTimeStamp;
    }

    public void setActionEndTimeStamp(String actionEndTimeStamp) {
        this.actionEndTimeStamp = actionEndTimeStamp;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }
}
