/*
 * Checks that GetDefaultLocale builds a language-region tag from the device's resource qualifiers,
 * e.g. "de-rAT" gives "de-AT", and follows a qualifier change without a new instance.
 */
package com.obvero.liveops.languageCode;

import static org.junit.Assert.assertEquals;

import com.obvero.AppCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LanguageCodeLiveopsTest extends AppCase {
    @Test
    public void theLocaleIsTheDevicesFirstPreference() {
        LanguageCodeLiveops liveops = new LanguageCodeLiveops();
        RuntimeEnvironment.setQualifiers("de-rAT");
        assertEquals("de-AT", liveops.GetDefaultLocale());
        RuntimeEnvironment.setQualifiers("pt-rBR");
        assertEquals("pt-BR", liveops.GetDefaultLocale());
    }
}
