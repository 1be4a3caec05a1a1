package sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game's activity as Android does and then plays the game scripts' part: it calls the
 * public methods of SdkActivity and PlatformUtils. What Unity would get shows in the log under the
 * tag "Unity". Run it with: mvn test -Dtest=SdkActivityExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkActivityExample {

    @Test
    public void play() {
        ShadowLog.stream = System.out;
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET);

        ActivityController<SdkActivity> controller = Robolectric.buildActivity(SdkActivity.class).setup();
        SdkActivity game = controller.get();

        // The game's Adjust plugin starts Adjust with the game's app token.
        AdjustConfig adjustConfig = new AdjustConfig(application, "abcdefghijkl", AdjustConfig.ENVIRONMENT_SANDBOX);
        adjustConfig.setLogLevel(LogLevel.DEBUG);
        Adjust.onCreate(adjustConfig);
        Adjust.onResume();

        game.unityIsReady();
        SdkActivity.receiveAfState(1);
        game.setUserIdentifier("player-42");

        game.showBannerAd();
        if (game.isInterstitialAdReady()) game.showInterstitialAd();
        if (game.isRewardedAdReady()) game.showRewardedAd();

        game.initNativeAd("NATIVE_UNIT_ID");
        if (game.isNativeAdReady()) {
            game.showNativeAd("{\"positionX\":10,\"positionY\":20,\"width\":300,\"height\":250,\"type\":1}");
        }
        System.out.println("isNativeAdPlaying after show: " + game.isNativeAdPlaying());
        game.hideNativeAd();
        System.out.println("isNativeAdPlaying after hide: " + game.isNativeAdPlaying());

        game.startVibrator(new long[]{0, 200}, -1);
        PlatformUtils.startVibrator(new long[]{0, 100, 100, 100}, -1);
        System.out.println("language " + game.getLanguage() + ", country " + game.getCountry()
                + ", " + game.getLanguageAndCountry() + ", " + PlatformUtils.getLanguageAndCountry());
        System.out.println("version " + game.getVersionName() + " / " + PlatformUtils.getVersionName()
                + ", icon " + PlatformUtils.getIconId()
                + ", banner unit " + PlatformUtils.getApplicationMetaBundle().getString("max_ad_banner_unitId"));
        System.out.println("time zone " + SdkActivity.getCurrentTimeZone()
                + ", -12600000 ms is " + SdkActivity.createGmtOffsetString(true, true, -12600000));

        game.logAdjustEvent("abc123");
        game.logEvent("level_complete", "{\"level\":3}");

        // The player leaves the game (notifications get scheduled) and comes back (they are cancelled).
        controller.pause().stop();
        System.out.println("alarms while in the background: "
                + shadowOf(application.getSystemService(android.app.AlarmManager.class)).getScheduledAlarms().size());
        controller.start().resume();
    }
}
