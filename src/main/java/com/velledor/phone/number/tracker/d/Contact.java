package com.velledor.phone.number.tracker.d;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * A phone contact, stored as JSON in preferences. The transient fields are list state of the
 * screens and are not stored.
 */
public class Contact implements Cloneable {
    public static final String TYPE_NO_NUMBER = "NoNumber";
    public static final String TYPE_STARRED = "Starred";
    public static final String TYPE_FREQUENT = "Frequent";

    private String id;
    String name;
    private String number;
    /** Number to show in lists instead of number, when set. */
    private String displayNumber;
    private String nationalNumber;
    private String countryCode;
    private String photoUri;
    private boolean favorite;
    private String label;
    private String note;
    private String type;
    private String accountName;
    private String accountType;
    private String carrier;
    private String city;
    private String state;

    /** Text of the row in the dialer grid: the name, or the group label for a header. */
    private transient String title;
    /** The query that last matched this contact in the search list. */
    private transient String searchText;
    public transient boolean selected;
    public transient int section;
    public transient int groupPosition;
    public transient boolean header;
    private transient boolean ad;
    /** getNormalizedNumber's result, kept until number, national number or code change. */
    private transient String normalizedNumber;

    public Contact() {
    }

    public Contact(String id) {
        this.id = id;
    }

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

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
        normalizedNumber = null;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    public String getNationalNumber() {
        return nationalNumber;
    }

    public void setNationalNumber(String nationalNumber) {
        this.nationalNumber = nationalNumber;
        normalizedNumber = null;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        normalizedNumber = null;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHeader() {
        return header;
    }

    public boolean isAd() {
        return ad;
    }

    /** Heading of the dialer grid group the contact belongs to, from its type. */
    public String getGroupLabel() {
        if (TYPE_STARRED.equals(type)) {
            return "Favorites";
        } else if (TYPE_FREQUENT.equals(type)) {
            return "Frequently contacted";
        }
        return "";
    }

    /**
     * The national number without formatting, read from the national number when set, else from
     * the number, in the country of countryCode. "+91 98765 43210" and "9876543210" with code 91
     * both give "9876543210". Text libphonenumber cannot parse gives its digits.
     */
    public String getNormalizedNumber() {
        if (normalizedNumber == null) {
            normalizedNumber = normalize();
        }
        return normalizedNumber;
    }

    private String normalize() {
        String raw = (nationalNumber != null && !nationalNumber.isEmpty()) ? nationalNumber : number;
        if (raw == null) {
            return "";
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            String region = "ZZ";
            if (countryCode != null && countryCode.matches("[0-9]+")) {
                region = util.getRegionCodeForCountryCode(Integer.parseInt(countryCode));
            }
            Phonenumber.PhoneNumber parsed = util.parse(raw, region);
            return String.valueOf(parsed.getNationalNumber());
        } catch (Exception e) {
            return raw.replaceAll("[^0-9]", "");
        }
    }

    /** Equal when both have a number and their normalized national numbers are the same. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Contact)) {
            return false;
        }
        String normalized = getNormalizedNumber();
        return !normalized.isEmpty() && normalized.equals(((Contact) o).getNormalizedNumber());
    }

    @Override
    public int hashCode() {
        return getNormalizedNumber().hashCode();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
