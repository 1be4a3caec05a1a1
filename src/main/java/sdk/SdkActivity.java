/*
 * Connects a Unity game to native Android services. In onCreate the activity reads ad settings
 * from application metadata, starts the ad and notification managers, schedules localized local
 * notifications and adds a native-ad test panel over the game view. Unity calls the public methods
 * to check and show ads, vibrate, read the locale and app version, and log events. The ad managers
 * call back through the listener methods, and each one forwards a message to a Unity object.
 * Static flags make sure a status value reaches Unity only once, and only after Unity is ready and
 * the value has arrived.
 */
package sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.bytegame.tilecrush.R;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.universal.applovinmax.AdManager;
import com.universal.applovinmax.IAdListener;
import com.universal.nativead.INativeAdListener;
import com.universal.nativead.NativeAdDisplayConfig;
import com.universal.nativead.NativeAdManager;
import com.universal.notification.NotificationController;
import com.universal.notification.NotifyObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class SdkActivity extends UnityPlayerActivity implements IAdListener, INativeAdListener {
    /**
     * Every UnitySendMessage call targets this object name, so the Unity scene must contain a
     * GameObject with exactly this name for any callback to arrive.
     */
    private String unityObjectName = "CrossAndroidObject";
    /**
     * These defaults stay in effect when the matching metadata key is missing, because onCreate
     * overwrites a field only when containsKey succeeds.
     */
    private String max_ad_banner_unitId = "";
    private String max_ad_interstitial_unitId = "";
    private String max_ad_reward_unitId = "";
    private boolean max_ad_banner_visible = false;
    private boolean max_ad_show_mediation_debugger = false;

    /**
     * These static flags belong to the process, not to one activity instance, so the status
     * handshake survives activity recreation. After sentAfState becomes true, it blocks any
     * further send for the life of the process.
     */
    private static boolean isUnityReady;
    private static boolean receivedAfState;
    private static boolean sentAfState;
    private static int afState;

    private static final String TAG = "AdManagerSdkActivity";
    /**
     * This field is set in onCreate. While it is still null, checkSendAfState cannot send, so
     * static callers must wait for onCreate.
     */
    public static SdkActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        // The static reference must be set before checkSendAfState runs below, or a status that
        // arrived before this activity existed would never be sent.
        activity = this;
        PlatformUtils.init(this);

        // The metadata must be read before initAd, because initAd passes these fields to the ad
        // manager.
        if (PlatformUtils.getApplicationMetaBundle().containsKey("max_ad_banner_unitId"))
            max_ad_banner_unitId = PlatformUtils.getApplicationMetaBundle().getString("max_ad_banner_unitId");
        if (PlatformUtils.getApplicationMetaBundle().containsKey("max_ad_interstitial_unitId"))
            max_ad_interstitial_unitId = PlatformUtils.getApplicationMetaBundle().getString("max_ad_interstitial_unitId");
        if (PlatformUtils.getApplicationMetaBundle().containsKey("max_ad_reward_unitId"))
            max_ad_reward_unitId = PlatformUtils.getApplicationMetaBundle().getString("max_ad_reward_unitId");
        if (PlatformUtils.getApplicationMetaBundle().containsKey("max_ad_banner_visible"))
            max_ad_banner_visible = PlatformUtils.getApplicationMetaBundle().getBoolean("max_ad_banner_visible");
        if (PlatformUtils.getApplicationMetaBundle().containsKey("max_ad_show_mediation_debugger"))
            max_ad_show_mediation_debugger = PlatformUtils.getApplicationMetaBundle().getBoolean("max_ad_show_mediation_debugger");

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        locale = this.getResources().getConfiguration().locale;

        // This covers the case where Unity readiness and the status both arrived before the
        // activity existed; if either is missing, nothing is sent.
        checkSendAfState();
        initAd();
        initNotification();
        // This runs last, so the content view created by the super call already exists when the
        // test panel is attached to it.
        testNativeAd();
    }

    @Override
    protected void onStart() {
        // The notification controller is told about the start and stop before the superclass
        // handlers run.
        NotificationController.getInstance().onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        NotificationController.getInstance().onStop();
        super.onStop();
    }

    private void initAd() {
        // The ad manager receives the unit ids and flags read from metadata, and this activity is
        // passed where the listeners go. The lambda ignores whatever (string, map) pair it is
        // given.
        AdManager.getInstance().init(max_ad_banner_unitId, max_ad_banner_visible, max_ad_interstitial_unitId, max_ad_reward_unitId, this, true, this, (s, map) -> {}, max_ad_show_mediation_debugger);
    }

    private void initNotification() {
        Map<Integer, NotifyObject> notifyObjects = new HashMap<>();
        //设置第一次时间
        long startTimeMillis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The zone comes from getCurrentTimeZone, which uses the raw offset as a "GMT±hh:mm" id,
        // so the 14:00 below is local standard time.
        calendar.setTimeZone(TimeZone.getTimeZone(getCurrentTimeZone()));
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 14);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long firstTime = calendar.getTimeInMillis();
        // If 14:00 today has already passed, the first notification moves to tomorrow. For
        // example, at 15:30 it goes to 14:00 the next day; if the time is exactly 14:00, today is
        // kept.
        if (startTimeMillis > firstTime) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            firstTime = calendar.getTimeInMillis();
        }
        // These products are int arithmetic; the largest is 6 days 22 hours, 597,600,000 ms, which
        // stays within int range before it is added to the long start time.
        long in2HoursTime = startTimeMillis + 3600 * 1000 * 2;
        long in22HoursTime = startTimeMillis + 3600 * 1000 * 22;
        long in2DaysTime = startTimeMillis + 3600 * 1000 * 24 * 2;
        long in5DaysTime = startTimeMillis + 3600 * 1000 * 24 * 5;
        long in6Days22HoursTime = startTimeMillis + 3600 * 1000 * 24 * 6 + 3600 * 1000 * 22;

        // The times are fixed offsets from the moment of launch, except the first, which lines up
        // to 14:00. Every title and message array must hold exactly six entries to match this
        // array's indexes.
        long[] nTime = new long[]{firstTime, in2HoursTime, in22HoursTime, in2DaysTime, in5DaysTime, in6Days22HoursTime};
        String[] nTitlesJa = new String[]{"疲れる？", "タイル\u00a0ブラスト", "タイル\u00a0ブラスト", "素敵な新しいテーマ", "こんにちは", "こんにちは"};
        String[] nMessageJA = new String[] {"タイルブラストを再生して、休憩しましょう.", "次のレベルはもっと挑戦的です、来てみてください", "あなたは宝箱を見つけました、それを開けてください！", "レベルを通過してロックを解除してください！", "最近忙しいですか？休憩の時間です！", "長い間あなたに会っていませんでしたが."};
        String[] nTitlesZhCn = new String[]{"累了吗？", "方块消消消", "方块消消消", "新主题都很不错！", "最近忙吗？", "亲爱的"};
        String[] nMessageZhCn = new String[]{"玩玩方块消消消，休息一下。", "下一个水平更具挑战性，你敢试试吗？", "您找到了一个宝物箱，将其打开！", "快来通过关卡并解锁它们吧！", "该休息一下了，来玩方块消消消吧！", "好久没见到你了，你最近还好吗"};
        String[] nTitlesZhTw = new String[]{"累了嗎？", "方塊消消消", "方塊消消消", "新主題都很不錯！", "最近忙嗎？", "親愛的"};
        String[] nMessageZhTw = new String[]{"玩玩方塊消消消，休息一下。", "下一個水平更具挑戰性，你敢試試嗎？", "您找到了一個寶物箱，將其打開！", "快來通過關卡並解鎖它們吧！", "該休息一下了，來玩方塊消消消吧！", "好久沒見到你了，你最近還好嗎"};
        String[] nTitlesEn = new String[]{"Tired?", "Tile Blast", "Tile Blast", "The new themes are great!", "Busy lately?", "Dear"};
        String[] nMessageEn = new String[] {"Play Tile Blast, have a relax.", "The next level is more challenging, do you dare to try it?", "You found a treasure chest, open it!", "Pass the levels and unlock them!", "It's time to take a break, let's play Tile Blast!", "I haven't seen you for a long time, how are you doing?"};
        String[] nTitlesKo = new String[]{"피곤한?", "타일 블라스트", "타일 블라스트", "새로운 테마가 훌륭합니다!", "요즘 바빠?", "안녕하십니까"};
        String[] nMessageKo = new String[]{"타일 블라스트 플레이하고 휴식을 취하십시오.", "다음 단계는 더 도전적입니다. 감히 시도해 보시겠습니까?", "보물 상자를 찾았습니다. 열어보세요!", "레벨을 통과하여 잠금을 해제하세요!", "휴식 시간입니다. 타일 블라스트 플레이합시다!", "오랜만이에요，요즘 어떠세요"};
        String[] nTitlesRU = new String[]{"Усталый?", "Удаление куба", "Удаление куба", "Новые темы великолепны!", "занят в последнее время?", "дорогая"};
        String[] nMessageRU = new String[]{"Поиграйте с кубиками, чтобы уничтожить, сделайте перерыв.", "Следующий уровень более сложный, осмелишься ли ты его попробовать?", "Вы нашли сундук с сокровищами, откройте его!", "Проходи уровни и открывай их!", "Пора сделать перерыв, поиграем в ликвидацию кубиков!", "Давно не виделись, как дела?"};

        // English is the fallback for any language not matched below. Matching uses only the
        // uppercased language code, so "ja" and "JA" are treated the same.
        String[] nTitles = nTitlesEn;
        String[] nMessage = nMessageEn;

        if (getLanguage().toUpperCase().equals("JA")) {
            nTitles = nTitlesJa;
            nMessage = nMessageJA;
        }else if (getLanguage().toUpperCase().equals("KO")) {
            nTitles = nTitlesKo;
            nMessage = nMessageKo;
        }else if (getLanguage().toUpperCase().equals("ZH")) {
            // For Chinese, the country picks the text: TW or HK selects the traditional-character
            // arrays, and any other country, including an empty one, selects the simplified ones.
            if (getCountry().toUpperCase().equals("TW") || getCountry().toUpperCase().equals("HK"))
            {
                nTitles = nTitlesZhTw;
                nMessage = nMessageZhTw;
            }
            else
            {
                nTitles = nTitlesZhCn;
                nMessage = nMessageZhCn;
            }
        }
        else if (getLanguage().toUpperCase().equals("RU"))
        {
            nTitles = nTitlesRU;
            nMessage = nMessageRU;
        }
        for (int i = 0; i < nTime.length; i++)
        {
            // The six one-off notifications get ids 1 to 6, which matches their index plus one.
            int nId = i + 1;
            notifyObjects.put(nId, new NotifyObject(nId, R.mipmap.app_icon, nTitles[i], nMessage[i], nTime[i]));
        }
        // The ids continue from 7 to 66, and each repeats the first title and message one more day
        // after firstTime. For example, id 7 fires 24 hours after firstTime and id 66 fires 60
        // days after it.
        for (int i = 1; i <= 60; i++)
        {
            int nIndex = nTime.length + i;
            notifyObjects.put(nIndex, new NotifyObject(nIndex, R.mipmap.app_icon, nTitles[0], nMessage[0], nTime[0] + i * 3600000L * 24L));
        }
        // The whole map of 66 entries is passed at once, with this activity's class as the class
        // to open.
        NotificationController.getInstance().initAllNotifyMsg(notifyObjects, this, this.getClass());
    }

    /**
     * Unity calls this when its side is ready to receive messages. The status is then sent if it
     * has already arrived.
     */
    public void unityIsReady() {
        Log.i(TAG, "unityIsReady: ");
        isUnityReady = true;
        checkSendAfState();
    }

    /**
     * The value is stored before receivedAfState is set, so checkSendAfState always sends the
     * latest value. This method can be called before any activity exists.
     */
    public static void receiveAfState(int afState) {
        Log.i(TAG, "receiveAfState: " + afState);
        SdkActivity.afState = afState;
        receivedAfState = true;
        checkSendAfState();
    }

    private static void checkSendAfState() {
        Log.i(TAG, "checkSendAfState: ");
        // The send happens only when both halves are present and nothing has been sent yet, so the
        // two calls can come in either order.
        if (isUnityReady && receivedAfState && !sentAfState) {
            if (activity != null) {
                // The flag is set before sending, so a call that re-enters during the send cannot
                // send a second time.
                sentAfState = true;
                activity.sendAfState();
            }
        }
    }

    public void sendAfState() {
        Log.i(TAG, "sendAfState: " + afState);
        // The int is sent as its decimal string, because Unity messages carry only strings.
        UnityPlayer.UnitySendMessage(unityObjectName, "OnAppsFlyerReturnStatus", "" + afState);
    }

    public void logEvent(String eventName, String eventValues) {
        Log.i(TAG, "logEvent: ");
    }

    public void setUserIdentifier(String userIdentifier) {
        // Each ad method below calls the shared ad manager directly. The readiness checks query
        // the manager twice, once for the log line and once for the return value.
        AdManager.getInstance().setUserIdentifier(userIdentifier);
    }

    public void showBannerAd() {
        Log.i(TAG, "showBannerAd: ");
        AdManager.getInstance().showBannerAd();
    }

    public boolean isInterstitialAdReady() {
        Log.i(TAG, "isInterstitialAdReady: " + AdManager.getInstance().isInterstitialAdReady());
        return AdManager.getInstance().isInterstitialAdReady();
    }

    public void showInterstitialAd() {
        Log.i(TAG, "showInterstitialAd: ");
        AdManager.getInstance().showInterstitialAd();
    }

    public boolean isRewardedAdReady() {
        Log.i(TAG, "isRewardedAdReady: " + AdManager.getInstance().isRewardedAdReady());
        return AdManager.getInstance().isRewardedAdReady();
    }

    public void showRewardedAd() {
        Log.i(TAG, "showRewardedAd: ");
        AdManager.getInstance().showRewardedAd();
    }

    @Override
    public void onBannerAdLoadState(boolean loaded) {
        Log.i(TAG, "onBannerAdLoadState: " + loaded);
        // Booleans reach Unity as the strings "true" or "false".
        UnityPlayer.UnitySendMessage(unityObjectName, "OnBannerAdLoadState", "" + loaded);
    }

    @Override
    public void onInterstitialAdLoadState(boolean loaded) {
        Log.i(TAG, "onInterstitialAdLoadState: " + loaded);
        UnityPlayer.UnitySendMessage(unityObjectName, "OnInterstitialAdLoadState", "" + loaded);
    }

    @Override
    public void onRewardedAdLoadState(boolean loaded) {
        Log.i(TAG, "onRewardedAdLoadState: " + loaded);
        UnityPlayer.UnitySendMessage(unityObjectName, "OnRewardedAdLoadState", "" + loaded);
    }

    @Override
    public void onInterstitialAdDisplay() {
        Log.i(TAG, "onInterstitialAdDisplay: ");
        UnityPlayer.UnitySendMessage(unityObjectName, "OnInterstitialAdDisplay", "");
    }

    @Override
    public void onInterstitialAdHidden() {
        Log.i(TAG, "onInterstitialAdHidden: ");
        UnityPlayer.UnitySendMessage(unityObjectName, "OnInterstitialAdHidden", "");
    }

    @Override
    public void onRewardedAdDisplay() {
        Log.i(TAG, "onRewardedAdDisplay: ");
        UnityPlayer.UnitySendMessage(unityObjectName, "OnRewardedAdDisplay", "");
    }

    @Override
    public void onRewardedAdComplete() {
        Log.i(TAG, "onRewardedAdComplete: ");
        UnityPlayer.UnitySendMessage(unityObjectName, "OnRewardedAdComplete", "");
    }

    @Override
    public void onRewardedAdHidden(boolean b) {
        Log.i(TAG, "onRewardedAdHidden: ");
        // The flag passed in is forwarded as "true" or "false"; the other callbacks send an empty
        // string.
        UnityPlayer.UnitySendMessage(unityObjectName, "OnRewardedAdHidden", "" + b);
    }

    @Override
    public void onUserRewarded() {
        Log.i(TAG, "onUserRewarded: ");
        UnityPlayer.UnitySendMessage(unityObjectName, "OnUserRewarded", "");
    }

    /**
     * This field is assigned in onCreate, so calling startVibrator before then would use null.
     */
    Vibrator vibrator;

    // long数组(开启震动imestamp，震动时长timestamp,...),repeat,是否重复
    // repeat<0 震动一下 ; >=0重复震动
    public void startVibrator(long[] pattern, int repeat) {
        vibrator.vibrate(pattern, repeat);
    }

    /**
     * The locale is captured once in onCreate, so a language change made while the app runs is not
     * seen by these getters.
     */
    Locale locale;

    public String getLanguage() {
        return locale.getLanguage();
    }

    public String getCountry() {
        return locale.getCountry();
    }

    /**
     * This joins with an underscore, for example "zh_TW"; when the country is empty the result
     * ends in "_".
     */
    public String getLanguageAndCountry() {
        String language = getLanguage() + "_" + getCountry();
        Log.i(TAG, "getLanguageAndCountry: " + language);
        return language;
    }

    public static String getCurrentTimeZone() {

        TimeZone tz = TimeZone.getDefault();
        // Only the raw offset is used, so daylight saving time is left out of the result.
        return createGmtOffsetString(true, true, tz.getRawOffset());
    }

    /**
     * This turns milliseconds into a signed hours and minutes string. For example, -19,800,000 ms
     * is -330 minutes, which gives "GMT-05:30", with the prefix and colon each controlled by its
     * flag.
     */
    public static String createGmtOffsetString(boolean includeGmt, boolean includeMinuteSeparator, int offsetMillis) {
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            // The value is made positive here so that the division and remainder below give
            // non-negative hours and minutes.
            offsetMinutes = -offsetMinutes;
        }
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);
        appendNumber(builder, 2, offsetMinutes / 60);
        if (includeMinuteSeparator) {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetMinutes % 60);
        return builder.toString();
    }

    /**
     * This pads with leading zeros up to count digits. For example, 5 with a count of 2 becomes
     * "05", and a value that is already longer is appended whole.
     */
    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }

    public void initNativeAd(String unitId) {
        // The unit id comes from the caller; this activity is given to the manager as its context
        // and listener.
        NativeAdManager.getInstance().init(this, unitId, this, true, false);
    }

    public boolean isNativeAdReady() {
        Log.i(TAG, "isNativeAdReady: ");
        return NativeAdManager.getInstance().isNativeAdReady();
    }

    public void showNativeAd(String transform) {
        Log.i(TAG, "showNativeAd: ");
        // The transform is a JSON layout string, like the ones built by the transform helpers
        // below.
        NativeAdManager.getInstance().showNativeAd(transform);
    }

    public boolean isNativeAdPlaying() {
        Log.i(TAG, "isNativeAdPlaying: ");
        return NativeAdManager.getInstance().isNativeAdPlaying();
    }

    public void hideNativeAd() {
        Log.i(TAG, "hideNativeAd: ");
        NativeAdManager.getInstance().hideNativeAd();
    }

    public String getVersionName() {
        // An empty string is returned if the package lookup throws.
        String versionName = "";
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void onNativeAdLoaded(String placementId, String transform) {
        Log.i(TAG, "onNativeAdLoaded: ");
        // The placement and transform arguments are not forwarded; Unity receives an empty
        // payload.
        UnityPlayer.UnitySendMessage(unityObjectName, "OnNativeAdLoaded", "");
    }

    FrameLayout adRootFrameLayout;

    EditText positionXText;

    EditText positionYText;

    EditText widthText;

    EditText heightText;

    private void testNativeAd() {
        // The panel is inflated into a new FrameLayout added on top of the root content view, so
        // it sits above the Unity view.
        final LayoutInflater layoutInflater = activity.getLayoutInflater();
        ViewGroup parentLayout = activity.findViewById(android.R.id.content);

        adRootFrameLayout = new FrameLayout(activity);
        parentLayout.addView(adRootFrameLayout);
        layoutInflater.inflate(R.layout.activity_main, adRootFrameLayout);

        // findViewById searches the whole window, so it finds these views inside the frame that
        // was just inflated.
        positionXText = findViewById(R.id.PositionX);
        positionYText = findViewById(R.id.PositionY);
        widthText = findViewById(R.id.Width);
        heightText = findViewById(R.id.Height);

        Button showMediumNative = findViewById(R.id.Button1);
        // Each show button reads the four text fields when it is clicked, not at setup, so edits
        // made before a click take effect.
        showMediumNative.setOnClickListener(v -> NativeAdManager.getInstance().showNativeAd(getMediumNativeAdTransform()));

        Button showSmallNative = findViewById(R.id.Button2);
        showSmallNative.setOnClickListener(v -> NativeAdManager.getInstance().showNativeAd(getSmallNativeAdTransform()));

        Button hideNative = findViewById(R.id.Button3);
        hideNative.setOnClickListener(v -> NativeAdManager.getInstance().hideNativeAd());

        Button nativeState = findViewById(R.id.Button5);
        nativeState.setOnClickListener(v -> {

        });

        Button removeNativeAds = findViewById(R.id.Button6);
        removeNativeAds.setOnClickListener(v -> {

        });

        Button getNativeAdPlacement = findViewById(R.id.Button7);
        getNativeAdPlacement.setOnClickListener(v -> {

        });
    }

    String getSmallNativeAdTransform()
    {
        // Integer.parseInt throws NumberFormatException if any field is empty or not numeric, and
        // the click handler does not catch it.
        int positionX = Integer.parseInt(positionXText.getText().toString());
        int positionY = Integer.parseInt(positionYText.getText().toString());
        int width = Integer.parseInt(widthText.getText().toString());
        int height = Integer.parseInt(heightText.getText().toString());
        // The last argument, 0, is the only difference from the medium transform, which passes 1.
        // Gson turns the config's fields into the JSON string.
        NativeAdDisplayConfig adConfig = new NativeAdDisplayConfig(positionX, positionY, width, height, 0);
        return new Gson().toJson(adConfig);
    }

    String getMediumNativeAdTransform()
    {
        int positionX = Integer.parseInt(positionXText.getText().toString());
        int positionY = Integer.parseInt(positionYText.getText().toString());
        int width = Integer.parseInt(widthText.getText().toString());
        int height = Integer.parseInt(heightText.getText().toString());
        NativeAdDisplayConfig adConfig = new NativeAdDisplayConfig(positionX, positionY, width, height, 1);
        return new Gson().toJson(adConfig);
    }

    public void logAdjustEvent(String event){
        // The string passed in is used directly as the event token, and the event is sent with no
        // extra parameters.
        AdjustEvent adjustEvent = new AdjustEvent(event);
        Adjust.trackEvent(adjustEvent);
    }
}
