/*
 * Robolectric tests that launch SdkActivity and check what reaches the stubbed libraries: log
 * lines of the ad managers, Unity messages logged under the tag "Unity", alarms set by the
 * notification controller, the vibrator's pattern, and locale, version and manifest values.
 * launch() stores the controller that backgroundAlarms() later drives to the background, so launch
 * must come first. Before each test, reflection resets SdkActivity's static attribution flags and
 * activity. After each test, the default time zone is restored.
 */
package sdk;

import static java.time.temporal.ChronoUnit.DAYS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.EditText;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.bytegame.tilecrush.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Field;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SdkActivityTest {
    /**
     * One hour in milliseconds; DAY below is 86,400,000.
     */
    private static final long HOUR = 3_600_000L;
    private static final long DAY = 24 * HOUR;

    /**
     * JUnit 4 makes a new instance per test method, so this captures the zone before the test can
     * change it.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Null until launch() runs; backgroundAlarms() needs it set.
     */
    private ActivityController<SdkActivity> controller;

    @Before
    public void newProcess() throws Exception {
        // The attribution flags are static and hold for a whole process; each test is a new one.
        for (String name : new String[]{"isUnityReady", "receivedAfState", "sentAfState"}) {
            // The three fields must exist under these exact names as static booleans, or every
            // test fails here with NoSuchFieldException.
            Field field = SdkActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            // A null target works only because the fields are static.
            field.setBoolean(null, false);
        }
        SdkActivity.activity = null;
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(defaultZone);
    }

    private SdkActivity launch() {
        // setup() drives the activity through create, start and resume, so anything SdkActivity
        // does on start has already happened when this returns.
        controller = Robolectric.buildActivity(SdkActivity.class).setup();
        return controller.get();
    }

    /**
     * Only the message text is kept, so asserts compare plain strings in logging order.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** What Unity got whose method name holds the given text, as Method("message"). */
    private static List<String> unity(String method) {
        // Drops the "CrossAndroidObject." prefix the stub adds, so
        // "CrossAndroidObject.OnBannerAdLoadState(\"true\")" becomes
        // "OnBannerAdLoadState(\"true\")". The filter is a substring match, so "Reward" also picks
        // up OnUserRewarded.
        return logs("Unity").stream().map(message -> message.replace("CrossAndroidObject.", ""))
                .filter(message -> message.contains(method)).collect(Collectors.toList());
    }

    private static boolean adjustQueuedEvent(String token) {
        // Matches the end of Adjust's debug line for a queued event, such as one ending in
        // "(event'abc123')".
        return logs("Adjust").stream().anyMatch(message -> message.endsWith("(event'" + token + "')"));
    }

    private Bundle metaData() {
        // Robolectric's mutable package info, so a test can change the manifest's meta-data;
        // changes count only if made before launch().
        return shadowOf(application.getPackageManager())
                .getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData;
    }

    private List<ScheduledAlarm> scheduledAlarms() {
        return shadowOf(application.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** Takes the game to the background and returns the notification alarms by id. */
    private Map<Integer, ScheduledAlarm> backgroundAlarms() {
        controller.pause().stop();
        Map<Integer, ScheduledAlarm> alarms = new HashMap<>();
        for (ScheduledAlarm alarm : scheduledAlarms()) {
            // Keyed by the "id" extra, 0 if absent; alarms sharing an id keep only the last one in
            // the list.
            alarms.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", 0), alarm);
        }
        return alarms;
    }

    private static void typeTransform(SdkActivity game, String x, String y, String width, String height) {
        ((EditText) game.findViewById(R.id.PositionX)).setText(x);
        ((EditText) game.findViewById(R.id.PositionY)).setText(y);
        ((EditText) game.findViewById(R.id.Width)).setText(width);
        ((EditText) game.findViewById(R.id.Height)).setText(height);
    }

    @Test
    public void startHandsTheManifestSettingsToTheAds() {
        launch();

        // The list must hold exactly one entry, so init runs once, with the manifest's unit ids.
        assertEquals(List.of("init: banner=BANNER_UNIT_ID bannerVisible=true interstitial=INTERSTITIAL_UNIT_ID"
                + " rewarded=REWARDED_UNIT_ID mediationDebugger=false"), logs("AdManager"));
        assertEquals("en_US", PlatformUtils.getLanguageAndCountry());
    }

    @Test
    public void anAbsentSettingKeepsItsDefaultAndAPresentOneReachesTheAds() {
        // A missing banner id reaches init as an empty string and a missing visibility flag as
        // false; the stub then reports the banner as not loaded.
        metaData().remove("max_ad_banner_unitId");
        metaData().remove("max_ad_banner_visible");
        metaData().putBoolean("max_ad_show_mediation_debugger", true);
        launch();

        assertEquals(List.of("init: banner= bannerVisible=false interstitial=INTERSTITIAL_UNIT_ID"
                + " rewarded=REWARDED_UNIT_ID mediationDebugger=true"), logs("AdManager"));
        assertEquals(List.of("OnBannerAdLoadState(\"false\")"), unity("Banner"));
    }

    @Test
    public void bannerLoadStateReachesUnityAndTheBannerShows() {
        launch().showBannerAd();

        // The load state comes from init during launch, not from showBannerAd.
        assertEquals(List.of("OnBannerAdLoadState(\"true\")"), unity("Banner"));
        assertTrue(logs("AdManager").contains("showBannerAd: shown"));
    }

    @Test
    public void interstitialEventsReachUnity() {
        SdkActivity game = launch();
        assertTrue(game.isInterstitialAdReady());
        game.showInterstitialAd();

        // Order matters: load state at launch, then display and hidden from a single show.
        assertEquals(List.of("OnInterstitialAdLoadState(\"true\")", "OnInterstitialAdDisplay(\"\")",
                "OnInterstitialAdHidden(\"\")"), unity("Interstitial"));
    }

    @Test
    public void rewardedEventsReachUnity() {
        SdkActivity game = launch();
        assertTrue(game.isRewardedAdReady());
        game.showRewardedAd();

        // The substring "Reward" catches both the OnRewarded* messages and OnUserRewarded. Hidden
        // carries "true" because the stub reports a rewarded close.
        assertEquals(List.of("OnRewardedAdLoadState(\"true\")", "OnRewardedAdDisplay(\"\")", "OnRewardedAdComplete(\"\")",
                "OnUserRewarded(\"\")", "OnRewardedAdHidden(\"true\")"), unity("Reward"));
    }

    @Test
    public void userIdentifierReachesTheAds() {
        launch().setUserIdentifier("player-42");

        assertTrue(logs("AdManager").contains("setUserIdentifier: player-42"));
    }

    @Test
    public void nativeAdLoadsShowsAndHides() {
        SdkActivity game = launch();
        game.initNativeAd("NATIVE_UNIT_ID");
        assertEquals(List.of("OnNativeAdLoaded(\"\")"), unity("Native"));
        assertTrue(game.isNativeAdReady());

        // The stub accepts any transform text; only playing versus hidden is checked.
        game.showNativeAd("{}");
        assertTrue(game.isNativeAdPlaying());
        game.hideNativeAd();
        assertFalse(game.isNativeAdPlaying());
    }

    @Test
    public void testPanelShowsTheMediumNativeAdWithTheTypedTransform() {
        SdkActivity game = launch();
        game.initNativeAd("NATIVE_UNIT_ID");
        typeTransform(game, "10", "-20", "300", "250");
        // Button1 builds the medium transform (type 1) from the four fields. The negative Y passes
        // through unchanged.
        game.findViewById(R.id.Button1).performClick();

        assertTrue(logs("NativeAdManager").contains(
                "showNativeAd: {\"positionX\":10,\"positionY\":-20,\"width\":300,\"height\":250,\"type\":1}"));
        assertTrue(game.isNativeAdPlaying());
    }

    @Test
    public void smallTransformIsTypeZeroAndAnEmptyFieldThrows() {
        SdkActivity game = launch();
        typeTransform(game, "1", "2", "3", "4");
        assertEquals("{\"positionX\":1,\"positionY\":2,\"width\":3,\"height\":4,\"type\":0}",
                game.getSmallNativeAdTransform());

        // An empty field fails integer parsing with NumberFormatException; neither getter catches
        // it.
        typeTransform(game, "1", "", "3", "4");
        assertThrows(NumberFormatException.class, game::getSmallNativeAdTransform);
        assertThrows(NumberFormatException.class, game::getMediumNativeAdTransform);
    }

    @Test
    public void attributionStateReachesUnityOnceWhenUnityIsReadyFirst() {
        SdkActivity game = launch();
        game.unityIsReady();
        assertEquals(List.of(), unity("AppsFlyer"));

        // Unity is already ready, so the first state is sent; the second state and the repeated
        // unityIsReady add nothing, leaving exactly one message.
        SdkActivity.receiveAfState(1);
        SdkActivity.receiveAfState(2);
        game.unityIsReady();
        assertEquals(List.of("OnAppsFlyerReturnStatus(\"1\")"), unity("AppsFlyer"));
    }

    @Test
    public void attributionStateThatArrivesFirstWaitsForUnity() {
        // receiveAfState is static and works before any activity exists; the state is held until
        // unityIsReady.
        SdkActivity.receiveAfState(3);
        SdkActivity game = launch();
        assertEquals(List.of(), unity("AppsFlyer"));

        game.unityIsReady();
        assertEquals(List.of("OnAppsFlyerReturnStatus(\"3\")"), unity("AppsFlyer"));
    }

    @Test
    public void notificationsAreScheduledInTheBackgroundPostedWhenDueAndCancelledInFront() throws Exception {
        launch();
        Map<Integer, ScheduledAlarm> alarms = backgroundAlarms();
        // 66 = id 1 (next 14:00) + ids 2 to 6 (fixed offsets from the start) + ids 7 to 66 (60
        // daily repeats).
        assertEquals(66, alarms.size());

        alarms.get(2).operation.send();
        // send() only queues the broadcast; idling the main looper lets NotifyReceiver run and
        // post the notification.
        shadowMainLooper().idle();
        Notification posted = shadowOf(application.getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals(shadowOf(alarms.get(2).operation).getSavedIntent().getStringExtra("title"),
                posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The next level is more challenging, do you dare to try it?",
                posted.extras.getString(Notification.EXTRA_TEXT));
        // The icon travels as the "icon" extra into setSmallIcon.
        assertEquals(R.mipmap.app_icon, posted.getSmallIcon().getResId());

        // Coming back to the front must cancel every alarm, leaving none scheduled.
        controller.start();
        assertEquals(List.of(), scheduledAlarms());
    }

    @Test
    public void notificationTextsFollowTheDeviceLanguage() {
        String[][] cases = {{"ja", "疲れる？"}, {"ko", "피곤한?"}, {"zh-rTW", "累了嗎？"}, {"zh-rHK", "累了嗎？"},
                {"zh-rCN", "累了吗？"}, {"ru", "Усталый?"}, {"fr-rFR", "Tired?"}};
        for (String[] languageAndTitle : cases) {
            // The qualifiers apply to the next launch, so each case starts its own activity and
            // replaces controller.
            RuntimeEnvironment.setQualifiers(languageAndTitle[0]);
            launch();
            ScheduledAlarm first = backgroundAlarms().get(1);
            // The qualifier is the failure message, naming the case that failed.
            assertEquals(languageAndTitle[0], languageAndTitle[1],
                    shadowOf(first.operation).getSavedIntent().getStringExtra("title"));
        }
    }

    @Test
    public void firstNotificationIsAtTheNextTwoInTheAfternoonAndRepeatsDaily() {
        // One hour before 14:00 and one after, to cover both the same-day and next-day branch.
        for (int localHour : new int[]{10, 17}) {
            // A zone in which it is now localHour o'clock.
            ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
            // Picks a whole-hour GMT offset that makes the local hour equal localHour. For
            // example, at 20:00 UTC with localHour 10, floorMod(-10, 24) is 14, which folds to
            // -10, giving GMT-10:00.
            int offset = Math.floorMod(localHour - now.getHour(), 24);
            offset = offset > 12 ? offset - 24 : offset;
            // "%+03d" gives "GMT-10:00" for -10 and "GMT+05:00" for 5.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
            ZonedDateTime local = now.withZoneSameInstant(ZoneOffset.ofHours(offset));
            // Today at 14:00 local when localHour is 10, tomorrow when it is 17. Both hours are
            // far from 14 and from midnight, so a clock tick between here and launch cannot change
            // the branch.
            long expected = local.truncatedTo(DAYS).withHour(14).plusDays(localHour < 14 ? 0 : 1).toInstant().toEpochMilli();

            launch();
            Map<Integer, ScheduledAlarm> alarms = backgroundAlarms();
            assertEquals(expected, alarms.get(1).triggerAtTime);
            for (int day = 1; day <= 60; day++) {
                // Ids 7 to 66 fall exactly one to sixty days after id 1; a fixed GMT offset has no
                // daylight shifts to disturb this.
                assertEquals(expected + day * DAY, alarms.get(6 + day).triggerAtTime);
            }
        }
    }

    @Test
    public void laterNotificationsFollowTheStartAtFixedOffsets() {
        long before = System.currentTimeMillis();
        launch();
        long after = System.currentTimeMillis();
        Map<Integer, ScheduledAlarm> alarms = backgroundAlarms();

        // Id 2 fires two hours after the start time, so subtracting that recovers the start, which
        // must lie inside the launch window.
        long start = alarms.get(2).triggerAtTime - 2 * HOUR;
        assertTrue(start >= before && start <= after);
        // Offsets for ids 3 to 6 in that order.
        long[] offsets = {22 * HOUR, 2 * DAY, 5 * DAY, 6 * DAY + 22 * HOUR};
        for (int i = 0; i < offsets.length; i++) {
            assertEquals(start + offsets[i], alarms.get(3 + i).triggerAtTime);
        }
    }

    @Test
    public void vibratesWithTheGivenPattern() {
        SdkActivity game = launch();
        ShadowVibrator vibrator = shadowOf(game.getSystemService(Vibrator.class));

        game.startVibrator(new long[]{0, 200}, -1);
        assertArrayEquals(new long[]{0, 200}, vibrator.getPattern());
        // The static PlatformUtils call reaches the same vibrator and replaces the pattern; repeat
        // 0 loops from index 0, while -1 above plays once.
        PlatformUtils.startVibrator(new long[]{0, 100, 50, 100}, 0);
        assertArrayEquals(new long[]{0, 100, 50, 100}, vibrator.getPattern());
        assertEquals(0, vibrator.getRepeat());
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void reportsTheDeviceLanguageAndCountry() {
        SdkActivity game = launch();

        // The format is language, underscore, country, as from the fr-rCA qualifiers.
        assertEquals("fr_CA", game.getLanguageAndCountry());
        assertEquals("fr_CA", PlatformUtils.getLanguageAndCountry());
    }

    @Test
    public void versionIconAndMetaDataComeFromTheManifest() {
        SdkActivity game = launch();

        assertEquals("1.0", game.getVersionName());
        assertEquals("1.0", PlatformUtils.getVersionName());
        assertEquals(R.mipmap.app_icon, PlatformUtils.getIconId());
        assertEquals("BANNER_UNIT_ID", PlatformUtils.getApplicationMetaBundle().getString("max_ad_banner_unitId"));
    }

    @Test
    public void currentTimeZoneIsTheRawGmtOffset() {
        // St. John's is at -03:30 in standard time and -02:30 in summer, so expecting -03:30
        // year-round checks that daylight time is left out.
        TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns"));

        assertEquals("GMT-03:30", SdkActivity.getCurrentTimeZone());
    }

    @Test
    public void gmtOffsetStringLeavesOutWhatItIsAskedTo() {
        assertEquals("GMT+00:00", SdkActivity.createGmtOffsetString(true, true, 0));
        // -59,999 ms is less than a minute and prints as +00:00, with a plus sign and no minus.
        assertEquals("GMT+00:00", SdkActivity.createGmtOffsetString(true, true, -59_999));
        // 19,800,000 ms is 330 minutes, which is 05:30; with both flags false, neither "GMT" nor
        // the colon appears.
        assertEquals("+0530", SdkActivity.createGmtOffsetString(false, false, 19_800_000));
    }

    @Test
    public void adjustEventIsTrackedOnceTheGameHasStartedAdjust() throws InterruptedException {
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET);
        SdkActivity game = launch();
        AdjustConfig config = new AdjustConfig(application, "abcdefghijkl", AdjustConfig.ENVIRONMENT_SANDBOX);
        config.setLogLevel(LogLevel.DEBUG);
        // SdkActivity does not start Adjust here; the test starts it as the game's Adjust plugin
        // would.
        Adjust.onCreate(config);
        Adjust.onResume();

        game.logAdjustEvent("abc123");
        // Adjust queues the event on a thread of its own.
        for (int i = 0; i < 100 && !adjustQueuedEvent("abc123"); i++) {
            Thread.sleep(100);
        }
        assertTrue(adjustQueuedEvent("abc123"));
    }

    @Test
    public void logEventWritesALogLine() {
        launch().logEvent("level_complete", "{\"level\":3}");

        // contains compares whole messages, so the line must equal "logEvent: " exactly.
        assertTrue(logs("AdManagerSdkActivity").contains("logEvent: "));
    }
}
