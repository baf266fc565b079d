package com.taltavik.riextensions;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Storage;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Consent for data collection. Outside the GDPR region consent is implied once the country is
 * known; inside it, or while the country is unknown, only a stored decision counts.
 */
public class GDPR {

    public static final HashSet<String> gdprCountries = new HashSet<String>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
            "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH"));

    public static boolean isGDPRCountry(String countryCode) {
        return gdprCountries.contains(countryCode.toUpperCase(java.util.Locale.ENGLISH));
    }

    /**
     * Sets ExtensionManager.consentGiven from the stored decision, or to true for a known country
     * outside the GDPR region.
     */
    public static boolean isConsentDecided() {
        String stored = Storage.getString("gdprConsent", null);
        if (stored != null) {
            ExtensionManager.consentGiven = Boolean.parseBoolean(stored);
            return true;
        }
        String country = ExtensionManager.countryCode;
        if (country != null && !country.equals("NA") && !country.isEmpty() && !isGDPRCountry(country)) {
            ExtensionManager.consentGiven = true;
            return true;
        }
        return false;
    }

    public static void propagateConsent(boolean consent) {
        Storage.putString("gdprConsent", "" + consent);
        AnalyticsManager.setConsent(consent);
    }
}
