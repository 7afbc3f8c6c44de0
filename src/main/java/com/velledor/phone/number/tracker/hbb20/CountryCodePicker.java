package com.velledor.phone.number.tracker.hbb20;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Shows the selected country as its region code and phone code, e.g. "IN +91". The mapping
 * between phone codes and regions comes from libphonenumber. India is selected until a code is
 * set.
 */
public class CountryCodePicker extends AppCompatTextView {
    private String selectedNameCode;
    private int selectedCode;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        select("IN", 91);
    }

    /**
     * Selects the main country of the phone code, e.g. 44 selects GB. A code that belongs to no
     * country leaves the selection unchanged.
     */
    public void setCountryForPhoneCode(int code) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        String region = util.getRegionCodeForCountryCode(code);
        if (util.getSupportedRegions().contains(region))
            select(region, code);
    }

    /** The phone code of the selected country, e.g. "91". */
    public String getSelectedCountryCode() {
        return String.valueOf(selectedCode);
    }

    /** The region code of the selected country, e.g. "IN". */
    public String getSelectedCountryNameCode() {
        return selectedNameCode;
    }

    private void select(String nameCode, int code) {
        selectedNameCode = nameCode;
        selectedCode = code;
        setText(nameCode + " +" + code);
    }
}
