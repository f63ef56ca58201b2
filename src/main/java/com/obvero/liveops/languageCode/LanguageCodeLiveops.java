/*
 * Reads the device's system-wide locale list and returns its first, primary entry as a BCP 47
 * language tag.
 */
package com.obvero.liveops.languageCode;

import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

public class LanguageCodeLiveops
{
    public String GetDefaultLocale() {
        LocaleList localeList = Resources.getSystem().getConfiguration().getLocales();
        Locale locale = localeList.get(0);
        return locale.toLanguageTag();
    }
}
