/*
 * Holds one language row: its display name, a drawable resource ID for its image, and the string
 * saved as the chosen language.
 */
package com.tallezo.smsstory_android.Models;

public class CountryModel {

    public String countryName;
    public int countryImage;
    public String countryJson;

    public CountryModel(String countryName, int countryImage, String countryJson) {
        this.countryName = countryName;
        this.countryImage = countryImage;
        this.countryJson = countryJson;
    }
}
