/*
 * Carries one search-history row between storage and the list. Fields are filled through the
 * setters; which of them mean anything depends on status, as the class comment sets out. The
 * timestamp is kept as text in milliseconds since the epoch, so a caller parses it to a long
 * before comparing or formatting it.
 */
package com.velledor.phone.number.tracker.Model;

/**
 * One search-history row. A row with status 1 is a searched number; a row with status 0 is a
 * location request, whose source holds its state (1 accepted, 2 pending, 3 declined, 4 sent).
 */
public class SettingsData {
    private String id;
    private String name;
    private String imageUrl;
    private String location;
    /** The searched number. */
    private String number;
    /** The number of the matching saved contact. */
    private String contactNumber;
    private String carrier;
    private String countryCode;
    private int status;
    /** Milliseconds since the epoch, as text. */
    private String timestamp;
    /**
     * Read as a request state only when status is 0; on a searched row it carries no meaning set
     * out here.
     */
    private int source;
    /** Text shown on a request row; "{}" stands for the name. */
    private String message;
    /** Device that sent a location request. */
    private String deviceId;
    /** Set on a searched row when a location request for it exists. */
    private boolean enabled;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
