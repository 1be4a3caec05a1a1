package sdk;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkActivityTest {

    private static boolean unityGot(String method, String message) {
        String line = "CrossAndroidObject." + method + "(\"" + message + "\")";
        return ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.equals(line));
    }

    @Test
    public void startsWithTheShippedManifestAndStartsTheAds() {
        Robolectric.buildActivity(SdkActivity.class).setup();

        assertTrue(unityGot("OnBannerAdLoadState", "true"));
    }
}
