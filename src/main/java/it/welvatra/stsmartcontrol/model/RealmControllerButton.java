/*
 * Stores one button's configuration as a Realm object keyed by an integer id: action and
 * automation types, Wi-Fi credentials and channel, position, automation name and pilotage type.
 * The status is kept as the text of a Status name and turned back into the enum by getStatus. Only
 * id, last Wi-Fi strength, status, active flag and queue flag have setters; the constructor sets
 * the other fields.
 */
package it.welvatra.stsmartcontrol.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RealmControllerButton extends RealmObject {

    public enum Status { REACHABLE, UNREACHABLE }

    @PrimaryKey
    private int id;
    private int actionType;
    private int automationType;
    private String wifiSsid;
    private String wifiPassword;
    private int wifiChannel;
    private int lastWifiStrength;
    private int position;
    /**
     * Holds a Status name as text; getStatus throws IllegalArgumentException for any other text
     * and NullPointerException while it is null.
     */
    private String status; //REACHABLE or UNREACHABLE
    private boolean isActive;
    private String automationName;
    private int pilotageType;
    private boolean inQueue;

    /**
     * Realm needs this public no-argument constructor; it leaves status null, so getStatus fails
     * until setStatus is called.
     */
    public RealmControllerButton() {}

    public RealmControllerButton(int id, int actionType, int automationType, String wifiSsid, String wifiPassword, int wifiChannel,
                                 int position, String automationName, int pilotageType) {
        this.id = id;
        this.actionType = actionType;
        this.automationType = automationType;
        this.wifiSsid = wifiSsid;
        this.wifiPassword = wifiPassword;
        this.wifiChannel = wifiChannel;
        this.position = position;
        // New buttons start UNREACHABLE, while lastWifiStrength, isActive and inQueue keep their
        // defaults of 0, false and false.
        this.status = Status.UNREACHABLE.toString();
        this.automationName = automationName;
        this.pilotageType = pilotageType;
    }

    public int getId() {
        return id;
    }

    public int getActionType() {
        return actionType;
    }

    public int getAutomationType() {
        return automationType;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public int getWifiChannel() {
        return wifiChannel;
    }

    public int getPosition() {
        return position;
    }

    public Status getStatus() {
        return Status.valueOf(status);
    }

    public int getLastWifiStrength() {
        return lastWifiStrength;
    }

    public boolean isActive() {
        return isActive;
    }

    public String getAutomationName() {
        return automationName;
    }

    public int getPilotageType() {
        return pilotageType;
    }

    public boolean isInQueue() {
        return inQueue;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastWifiStrength(int lastWifiStrength) {
        this.lastWifiStrength = lastWifiStrength;
    }

    public void setStatus(Status status) {
        // Passing null throws NullPointerException here, so status can never be set back to null.
        this.status = status.toString();
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setInQueue(boolean inQueue) {
        this.inQueue = inQueue;
    }
}
