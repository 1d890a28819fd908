/*
 * Holds the selected country, which starts as Country's default until setCountry replaces it.
 */
package com.bravetor.radio.vo;

import android.support.annotation.NonNull;

public final class GeoLocation {

    private Country mCountry = Country.getDefaultCountry();

    public Country getCountry() {
        return mCountry;
    }

    public void setCountry(@NonNull final Country country) {
        // Keeps its own Country built from the name and code, not the caller's instance.
        mCountry = new Country(country.getName(), country.getCode());
    }

    @Override
    public String toString() {
        return "GeoLocation{" +
                "country=" + mCountry +
                '}';
    }
}
