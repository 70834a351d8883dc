package com.dorrevo.bikerace.language;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.dorrevo.bikerace.GameProgress;

import java.util.Locale;

/**
 * The game is shown in English until the player has chosen the device's language; from then on it
 * is shown in the device's language.
 */
public class LanguageManager {

    public enum Language {
        ENGLISH("en"),
        JAPANESE("ja");

        private final String code;

        Language(String code) {
            this.code = code;
        }

        static Language fromCode(String code) {
            for (Language language : values()) {
                if (language.code.equals(code)) {
                    return language;
                }
            }
            return ENGLISH;
        }
    }

    /**
     * The language chosen in this process; null until applyLanguage(Language, Activity) runs.
     */
    private static Language chosenLanguage = null;

    /**
     * Read once, before the game changes any configuration.
     */
    private static final Language deviceLanguage = Language.fromCode(Locale.getDefault().getLanguage());

    public static Language getDeviceLanguage() {
        return deviceLanguage;
    }

    public static Language getCurrentLanguage() {
        if (chosenLanguage != null) {
            return chosenLanguage;
        }
        return GameProgress.getInstance().isLanguageChosen() ? getDeviceLanguage() : Language.ENGLISH;
    }

    public static void applyLanguage(Language language, Activity activity) {
        chosenLanguage = language;
        applyLanguage(activity);
    }

    public static void applyLanguage(Activity activity) {
        updateConfiguration(activity, new Configuration(activity.getResources().getConfiguration()));
    }

    /**
     * Puts the current language into the configuration and applies it to the context's resources.
     */
    public static void updateConfiguration(Context context, Configuration configuration) {
        String code = getCurrentLanguage().code;
        if (configuration.locale == null || !code.equals(configuration.locale.getLanguage())) {
            configuration.locale = new Locale(code);
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        }
    }
}
