package com.velledor.phone.number.tracker.Utils;

import android.content.Context;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.Locale;

/**
 * Finds where a phone number is registered, from libphonenumber's offline geocoding data.
 */
public class LocationLookup {

    private final Context context;

    public LocationLookup(Context context) {
        this.context = context;
    }

    /**
     * Reports the area of the number, e.g. "Mountain View, CA" for "6502530000" with code "1", or
     * the country when the area is not known, to onLocationFound; "" when the number is not a
     * valid one. A number that cannot be read goes to onError.
     */
    public void getLocation(String number, String countryCode, LocationListener listener) {
        listener.onStart();
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            String region = util.getRegionCodeForCountryCode(Integer.parseInt(countryCode));
            Phonenumber.PhoneNumber phoneNumber = util.parse(number, region);
            Locale locale = context.getResources().getConfiguration().locale;
            listener.onLocationFound(PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(phoneNumber, locale));
        } catch (NumberParseException | NumberFormatException e) {
            listener.onError(e.getMessage());
        }
    }

    public interface LocationListener {
        void onLocationFound(String location);

        void onStart();

        void onRequestStarted(String url);

        void onError(String error);

        void onAddressFound(String location);
    }
}
