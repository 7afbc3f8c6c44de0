/*
 * Holds one block-list entry. Equality and hash are built on the number's digits, so differently
 * formatted copies of one number collapse into one entry. The begins-with and contains flags take
 * part in equality but not in the hash, so an exact entry and a pattern entry for the same digits
 * differ yet share a bucket.
 */
package com.velledor.phone.number.tracker.Model;

/**
 * One entry of the block list, stored as JSON in preferences. A begins-with or contains entry
 * holds its pattern in number, with "%" marking the wildcard part.
 */
public class ContactRecord {
    private String name;
    /** Name the call log cached with the number. */
    private String cachedName;
    private String number;
    /** The number with every non-digit removed. */
    private String digits;
    private String contactId;
    private String photoUri;
    private boolean beginsWith;
    private boolean contains;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCachedName() {
        return cachedName;
    }

    public void setCachedName(String cachedName) {
        this.cachedName = cachedName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setDigits(String digits) {
        this.digits = digits;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public void setBeginsWith(boolean beginsWith) {
        this.beginsWith = beginsWith;
    }

    public void setContains(boolean contains) {
        this.contains = contains;
    }

    /** Digits of the number, or the number itself when it has none. */
    private String numberKey() {
        if (number == null) {
            return "";
        }
        // For example, "+1 (555) 010-2030" becomes "15550102030". A number with no digits at all
        // is kept as typed so it still compares as itself, and a null number becomes "".
        String numberDigits = number.replaceAll("[^0-9]", "");
        return numberDigits.isEmpty() ? number : numberDigits;
    }

    /**
     * Equal for the same number, whatever its formatting ("+1 (555) 010-2030" and "15550102030"),
     * with the same begins-with and contains flags.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactRecord)) {
            return false;
        }
        ContactRecord other = (ContactRecord) o;
        return beginsWith == other.beginsWith && contains == other.contains
                && numberKey().equals(other.numberKey());
    }

    @Override
    public int hashCode() {
        // Only the digits key is hashed. Records that are equal always share it, and records that
        // differ only in their flags simply collide.
        return numberKey().hashCode();
    }
}
