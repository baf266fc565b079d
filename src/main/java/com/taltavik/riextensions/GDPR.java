package com.taltavik.riextensions;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.permissionManager.PermissionManager;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Consent for data collection. Outside the GDPR region consent is implied once the country is
 * known; inside it, or while the country is unknown, only a decision counts: the stored one, or the
 * one the backend keeps for this device from its permission page (permission.php, the page the
 * credits' privacy button opens).
 */
public class GDPR {

    public static final HashSet<String> gdprCountries = new HashSet<String>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
            "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH"));

    public static boolean isGDPRCountry(String countryCode) {
        return gdprCountries.contains(countryCode.toUpperCase(java.util.Locale.ENGLISH));
    }

    /**
     * Sets ExtensionManager.consentGiven when a decision exists. With no country stored the device
     * is asked for it first (Utility.requestCountry, which may wait for the location permission
     * dialog, so this runs off the main thread). The backend answers "true" or "false"; no answer
     * (offline) leaves consent undecided.
     */
    public static boolean isConsentDecided() {
        String stored = Storage.getString("gdprConsent", null);
        if (stored != null) {
            ExtensionManager.consentGiven = Boolean.parseBoolean(stored);
            return true;
        }
        if (ExtensionManager.countryCode.equals("NA")) {
            String requested = Utility.requestCountry();
            if (requested != null) {
                ExtensionManager.setCountryCode(requested);
            }
        }
        String country = ExtensionManager.countryCode;
        if (!country.equals("NA") && !country.isEmpty() && !isGDPRCountry(country)) {
            ExtensionManager.consentGiven = true;
            return true;
        }
        if (PermissionManager.permissionResponse == null) {
            ExtensionManager.fetchPermissionConfig();
        }
        String answer = "" + PermissionManager.permissionResponse;
        if (answer.trim().equalsIgnoreCase("true") || answer.trim().equalsIgnoreCase("false")) {
            ExtensionManager.consentGiven = Boolean.parseBoolean(answer.trim());
            return true;
        }
        return false;
    }

    public static void propagateConsent(boolean consent) {
        Storage.putString("gdprConsent", "" + consent);
        AnalyticsManager.setConsent(consent);
    }
}
