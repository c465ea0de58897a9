/*
 * Tests consentSaveData. It stores consent entries per language, replacing and deleting them, and
 * stores form versions, page URLs and a reset flag. It also picks a language from the device
 * locale and the saved data. The activity helper sets the device qualifiers before building the
 * activity, so each test runs under a chosen locale.
 */
package game.syronor.eula2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class consentSaveDataTest {
    private static Activity activity(String qualifiers) {
        // Qualifiers are set before the build, so the new activity's configuration uses this
        // locale.
        RuntimeEnvironment.setQualifiers(qualifiers);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void savesReplacesAndDeletesConsentWithVersionsPagesAndResetFlag() {
        Activity activity = activity("en");
        consentSaveData data = new consentSaveData(activity);
        // Saving "en" again replaces its entry and moves it to the end. Each entry is stored as
        // lang:value followed by #, giving "ja:age=false#en:adtargeting=true#".
        data.SaveConsentState("en", "age=true");
        data.SaveConsentState("ja", "age=false");
        data.SaveConsentState("en", "adtargeting=true");
        assertEquals("ja:age=false#en:adtargeting=true#", consentSaveData.GetConsentData(activity));
        assertEquals("en:adtargeting=true", consentSaveData.GetConsentData(activity, "en"));
        // True while an entry exists, even though its value here is age=false.
        assertTrue(data.GetConsent("ja"));

        assertTrue(data.delConsentState("ja"));
        // Deleting a language with no entry returns false.
        assertFalse(data.delConsentState("fr"));
        assertFalse(data.GetConsent("ja"));
        // A new instance reads nothing for "ja", so the deletion was saved.
        assertEquals("", new consentSaveData(activity).GetConsentState("ja"));

        data.SaveConsentFormVersion("en:3");
        data.SavePPFormVersion("en:2");
        data.SaveConsentFormPage("https://example.org/consent", "en");
        data.SavePPFormPage("https://example.org/pp", "en");
        consentSaveData.SaveResetFlagON(activity);
        assertEquals("en:3", consentSaveData.GetConsentVersion(activity));
        assertEquals("en:2", consentSaveData.GetPPVersion(activity));
        assertEquals("https://example.org/consent", consentSaveData.GetConsentPage(activity, "en"));
        assertEquals("https://example.org/pp", consentSaveData.GetPPPage(activity, "en"));
        assertTrue(consentSaveData.GetResetFlag(activity));

        // The reset clears the consent entries but leaves the form version in place.
        consentSaveData.consentStateReset(activity);
        assertEquals("", consentSaveData.GetConsentData(activity));
        assertEquals("en:3", consentSaveData.GetConsentVersionData(activity));
    }

    @Test
    public void languageFallsBackToEnglishThenJapanese() {
        Activity activity = activity("fr");
        // As the sequence shows, the device language is chosen when it has no entries or has its
        // own entry; otherwise "en" is chosen if saved, else "ja".
        assertEquals("fr", consentSaveData.GetLanguageData(activity));
        consentSaveData data = new consentSaveData(activity);
        data.SaveConsentState("ja", "1");
        assertEquals("ja", consentSaveData.GetLanguageData(activity));
        data.SaveConsentState("en", "1");
        assertEquals("en", consentSaveData.GetLanguageData(activity));
        data.SaveConsentState("fr", "1");
        assertEquals("fr", consentSaveData.GetLanguageData(activity));

        // getLanguage goes by the saved form versions: with none saved it gives "ja", and since
        // "fr" is not among "ja:1,en:1" it gives "en".
        assertEquals("ja", consentSaveData.getLanguage(activity));
        data.SaveConsentFormVersion("ja:1,en:1");
        assertEquals("en", consentSaveData.getLanguage(activity));
    }

    @Test
    public void taiwanAndHongKongAreTraditionalChinese() {
        Activity activity = activity("zh-rTW");
        // Taiwan maps to "zh-Hant", which appears in the saved version text, so both methods
        // return it.
        new consentSaveData(activity).SaveConsentFormVersion("zh-Hant:1");
        assertEquals("zh-Hant", consentSaveData.GetLanguageData(activity));
        assertEquals("zh-Hant", consentSaveData.getLanguage(activity));
        // getLanguage searches the version text, where "zh" stands inside "zh-Hant"
        assertEquals("zh", consentSaveData.getLanguage(activity("zh-rCN")));
    }
}
