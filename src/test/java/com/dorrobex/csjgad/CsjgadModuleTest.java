/*
 * Robolectric tests that drive the csjgad module the way the page would, through a Host that each
 * test builds fresh in setUp. Each test calls jsmethod_ methods by name with JSON parameters. It
 * then checks three things: the callback answers, collected in call order in host.answers; the
 * events the module sent to the page with api.sendEvent; and the views under the Activity's
 * content and the layout's banner_container. Most jobs need initAd first and loadAd before showAd,
 * because the SDK's started state and the loaded or cached ad carry over from call to call.
 */
package com.dorrobex.csjgad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The module's jobs, called the way the engine calls them, on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CsjgadModuleTest {
    /**
     * rewardVideoChecksItsArguments removes keys from this JSON by exact substring with
     * String.replace, so each "key":"value", piece must keep this exact spelling and trailing
     * comma, or those replaces silently change nothing.
     */
    private static final String REWARD = "{\"adType\":\"reward\",\"functionType\":\"coin\",\"userId\":\"u1\","
            + "\"adId\":\"946001\",\"rewardName\":\"gold\",\"rewardAmount\":5}";
    /**
     * Every adId here is all digits, which the SDK under test serves; the tests swap the digits
     * for "abc" to get a refused load with code 20001.
     */
    private static final String INTERSTITIAL = "{\"adType\":\"interstitial\",\"functionType\":\"inter\",\"adId\":\"950001\"}";
    private static final String SPLASH = "{\"adType\":\"splash\",\"functionType\":\"splash\",\"adId\":\"887001\"}";
    /**
     * containerId names R.id.banner_container in activity_main, and the height of 50 is what the
     * attached banner's layout params are checked against.
     */
    private static final String BANNER = "{\"adType\":\"banner\",\"adId\":\"948001\",\"containerId\":\"banner_container\","
            + "\"width\":320,\"height\":50}";
    /**
     * adCount 2 is echoed in loadAd's message, while the overlay holds only one rendered ad at a
     * time.
     */
    private static final String DRAW = "{\"adType\":\"draw\",\"adId\":\"949001\",\"adCount\":2}";

    private Host host;
    private ViewGroup content;
    private FrameLayout bannerContainer;

    @Before
    public void setUp() {
        host = new Host();
        // Overlays for splash and Draw ads are added to content after the layout's own root, so a
        // child count of 2 means an overlay is up and 1 means it is gone.
        content = host.activity.findViewById(android.R.id.content);
        bannerContainer = host.activity.findViewById(R.id.banner_container);
    }

    private void initAd() throws Exception {
        host.call("initAd", "{\"appId\":\"5001121\",\"appName\":\"Demo\"}");
    }

    /**
     * The index counts every answer in order, initAd's included, so after initAd the first load
     * answer is at 1; ret() is null for an error answer, so reading from it then throws.
     */
    private JSONObject ret(int index) {
        return host.answers.get(index).ret();
    }

    /**
     * Reads the most recent answer only, so it must follow the call under test directly; err() is
     * null if that call succeeded.
     */
    private JSONObject lastErr() {
        return host.lastAnswer().err();
    }

    /** Asserts the page got these events, in order, each as "name event", and returns their extras. */
    private List<JSONObject> assertEvents(String... expected) throws Exception {
        // pageEvents builds a new list on each call, so replacing entries with their extras below
        // leaves the host's record untouched.
        List<JSONObject> events = host.pageEvents();
        // The count must match exactly, so calling with no names asserts that no event reached the
        // page.
        assertEquals(expected.length, events.size());
        for (int i = 0; i < expected.length; i++) {
            JSONObject event = events.get(i);
            assertEquals(expected[i], event.getString("name") + " " + event.getJSONObject("extra").getString("event"));
            events.set(i, event.getJSONObject("extra"));
        }
        return events;
    }

    // Job 1: privacy settings

    @Test
    public void privacyConfigIsEchoedAndBoundToTheSdkByInitAd() throws Exception {
        host.call("updatePrivacyConfig", "{\"allowLocation\":true,\"allowAppList\":true,\"installUninstallListen\":\"1\"}");
        JSONObject config = ret(0).getJSONObject("config");
        assertTrue(config.getBoolean("allowLocation"));
        // allowPhoneState was not passed, so it is echoed as false, and installUninstallListen
        // stays the string "1".
        assertFalse(config.getBoolean("allowPhoneState"));
        assertTrue(config.getBoolean("allowAppList"));
        assertEquals("1", config.getString("installUninstallListen"));

        // The privacy config stored earlier is what initAd hands to the SDK, so
        // updatePrivacyConfig must come before initAd to take effect.
        initAd();
        TTCustomController bound = TTAdSdk.getAdConfig().getCustomController();
        assertTrue(bound.isCanUseLocation());
        assertFalse(bound.isCanUsePhoneState());
        assertTrue(bound.alist());
        assertEquals("1", bound.userPrivacyConfig().get("installUninstallListen"));
    }

    // Job 2: start the ad SDK

    @Test
    public void initAdAnswersOnceTheSdkHasStarted() throws Exception {
        initAd();
        assertTrue(ret(0).getBoolean("sdkReady"));
        assertEquals("5001121", TTAdSdk.getAdConfig().getAppId());
        TTCustomController bound = TTAdSdk.getAdConfig().getCustomController();
        // Without updatePrivacyConfig, the bound controller carries defaults: false for location
        // and "0" for installUninstallListen.
        assertFalse(bound.isCanUseLocation());
        assertEquals("0", bound.userPrivacyConfig().get("installUninstallListen"));
    }

    @Test
    public void initAdChecksTheAppId() throws Exception {
        // An empty appId is refused with 100 and a non-digit one with 101; after both refusals,
        // loadAd is refused too, with 500.
        host.call("initAd", "{\"appId\":\"\"}");
        assertEquals(100, lastErr().getInt("code"));
        host.call("initAd", "{\"appId\":\"abc\"}");
        assertEquals(101, lastErr().getInt("code"));
        host.call("loadAd", SPLASH);
        assertEquals(500, lastErr().getInt("code"));
    }

    // Job 3: personalised ads

    @Test
    public void personalAdSettingUpdatesTheSdkConfig() throws Exception {
        // Needs no initAd: the setting goes straight into TTAdSdk's data string as a JSON array of
        // name and value.
        host.call("updatePersonalAdSetting", "{\"personalAdsType\":\"0\"}");
        assertEquals("0", ret(0).getString("personalAdsType"));
        JSONArray data = new JSONArray(TTAdSdk.getData());
        assertEquals("personal_ads_type", data.getJSONObject(0).getString("name"));
        assertEquals("0", data.getJSONObject(0).getString("value"));

        host.call("updatePersonalAdSetting", "{\"personalAdsType\":\"2\"}");
        // "2" is refused with 800, and the data still holds the earlier "0", so a refused value
        // never reaches the SDK.
        assertEquals(800, lastErr().getInt("code"));
        assertEquals("[{\"name\":\"personal_ads_type\",\"value\":\"0\"}]", TTAdSdk.getData());
    }

    // Job 4: splash ad

    @Test
    public void splashIsShownOverThePageUntilItsCountdownEnds() throws Exception {
        initAd();
        host.call("loadAd", SPLASH);
        assertTrue(ret(1).has("msg"));
        // The splash overlay is added over the page and holds the single creative view.
        assertEquals(2, content.getChildCount());
        ViewGroup overlay = (ViewGroup) content.getChildAt(1);
        assertEquals(1, overlay.getChildCount());
        List<JSONObject> events = assertEvents("onsplashAdEvent adShown");
        assertEquals("splash", events.get(0).getString("functionType"));

        // Running the clock past the countdown makes the ad close with type 2, which the module
        // reports as adTimeOver then forceJump before removing the overlay.
        host.advance(CSJSplashAd.COUNTDOWN_MS);
        assertEvents("onsplashAdEvent adShown", "onsplashAdEvent adTimeOver", "onsplashAdEvent forceJump");
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void splashChecksItsArgumentsAndJumpsWhenTheSdkRefuses() throws Exception {
        initAd();
        // A missing functionType or adId is refused before any load, and no event is sent.
        host.call("loadAd", "{\"adType\":\"splash\",\"adId\":\"887001\"}");
        assertTrue(lastErr().getString("error").contains("functionType"));
        host.call("loadAd", "{\"adType\":\"splash\",\"functionType\":\"splash\"}");
        assertTrue(lastErr().getString("error").contains("adId"));
        assertEvents();

        // The refused load puts code:20001 in the error text and sends forceJump, but the overlay
        // stays as child 1 and is only set GONE, unlike the countdown path, which removes it.
        host.call("loadAd", "{\"adType\":\"splash\",\"functionType\":\"splash\",\"adId\":\"abc\"}");
        assertTrue(lastErr().getString("error").contains("code:20001"));
        assertEvents("onsplashAdEvent forceJump");
        assertEquals(View.GONE, content.getChildAt(1).getVisibility());
    }

    // Job 5: splash back from background

    @Test
    public void splashSendsForceJumpWhenThePageComesBackFromTheBackground() throws Exception {
        initAd();
        host.call("loadAd", SPLASH);
        // The Activity is stopped before the countdown ends, so only adShown has arrived.
        host.background();
        assertEvents("onsplashAdEvent adShown");
        host.foreground();
        List<JSONObject> events = host.pageEvents();
        // Only the second event is checked, so further events may follow forceJump after the
        // return.
        assertTrue(events.size() > 1);
        assertEquals("forceJump", events.get(1).getJSONObject("extra").getString("event"));
    }

    // Job 6: reward video

    @Test
    public void rewardVideoIsCachedThenPlayedWithItsReward() throws Exception {
        initAd();
        host.call("loadAd", REWARD);
        assertTrue(ret(1).has("msg"));
        // showAd plays the cached video through synchronously, so all four events are in place
        // once the call returns.
        host.call("showAd", "{}");
        List<JSONObject> events = assertEvents("oncoinAdEvent adShow", "oncoinAdEvent videoComplete",
                "oncoinAdEvent onRewardArrived", "oncoinAdEvent adClosed");
        // The reward's data arrives as a JSON string inside the extra, and rewardAmount 5 comes
        // back as the string "5".
        JSONObject reward = new JSONObject(events.get(2).getString("data"));
        assertTrue(reward.getBoolean("isValid"));
        assertEquals("u1", reward.getString("userId"));
        assertEquals("gold", reward.getString("rewardName"));
        assertEquals("5", reward.getString("rewardAmount"));
        assertEquals("coin", events.get(2).getString("functionType"));

        // Showing consumed the cached ad, so a second showAd gets an error answer under showAd and
        // adds no events, leaving the count at 4.
        host.call("showAd", "{}");
        assertEquals("showAd", host.lastAnswer().method());
        assertTrue(lastErr().getString("error").contains("缓存"));
        assertEquals(4, host.pageEvents().size());
    }

    @Test
    public void rewardVideoChecksItsArguments() throws Exception {
        initAd();
        host.call("loadAd", REWARD.replace("\"userId\":\"u1\",", ""));
        assertTrue(lastErr().getString("error").contains("userId"));
        host.call("loadAd", REWARD.replace("\"functionType\":\"coin\",", ""));
        assertTrue(lastErr().getString("error").contains("functionType"));
        host.call("loadAd", REWARD.replace("\"adId\":\"946001\",", ""));
        assertTrue(lastErr().getString("error").contains("adId"));
        host.call("loadAd", REWARD.replace("946001", "abc"));
        assertTrue(lastErr().getString("error").contains("code:20001"));
    }

    // Job 7: interstitial

    @Test
    public void interstitialIsCachedThenPlayed() throws Exception {
        initAd();
        host.call("loadAd", INTERSTITIAL);
        assertTrue(ret(1).has("msg"));
        // A ritScene index of 0 is accepted, and the ad plays with three events.
        host.call("showAd", "{\"ritScene\":0}");
        List<JSONObject> events = assertEvents("oninterAdEvent adShow", "oninterAdEvent videoComplete",
                "oninterAdEvent adClosed");
        assertEquals("inter", events.get(0).getString("functionType"));
    }

    @Test
    public void interstitialFallsBackToTheCustomSceneAndRefusesAnUncachedAd() throws Exception {
        initAd();
        host.call("loadAd", INTERSTITIAL);
        host.call("showAd", "{\"ritScene\":99}");
        assertEquals(3, host.pageEvents().size());
        // Two answers, from initAd and loadAd, show that a successful interstitial showAd sends no
        // answer, only page events.
        assertEquals(2, host.answers.size());

        // The earlier ad has been shown and this load is refused, so the next showAd finds nothing
        // cached and the event count stays at 3.
        host.call("loadAd", INTERSTITIAL.replace("950001", "abc"));
        assertTrue(lastErr().getString("error").contains("code:20001"));
        host.call("showAd", "{}");
        assertEquals("showAd", host.lastAnswer().method());
        assertTrue(lastErr().getString("error").contains("缓存"));
        assertEquals(3, host.pageEvents().size());
    }

    // Job 8: banner

    @Test
    public void bannerIsRenderedThenAttachedToItsContainer() throws Exception {
        initAd();
        host.call("loadAd", BANNER);
        // A banner load yields two answers, status true at 1 and the adRendered event at 2, yet
        // nothing is attached until showAd.
        assertTrue(ret(1).getBoolean("status"));
        assertEquals("adRendered", ret(2).getString("event"));
        assertEquals(0, bannerContainer.getChildCount());

        host.call("showAd", "{}");
        assertTrue(host.lastAnswer().ret().getBoolean("status"));
        assertEquals(1, bannerContainer.getChildCount());
        assertEquals(50, bannerContainer.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void bannerNeedsAKnownContainerAndAServedCodeId() throws Exception {
        initAd();
        // An unknown containerId is refused with 507 before loading. A refused load then reports
        // 20001 as the numeric code, not in the text, and leaves showAd with nothing to show
        // (601).
        host.call("loadAd", BANNER.replace("banner_container", "no_such_view"));
        assertEquals(507, lastErr().getInt("code"));
        host.call("loadAd", BANNER.replace("948001", "abc"));
        assertEquals(20001, lastErr().getInt("code"));
        host.call("showAd", "{}");
        assertEquals("showAd", host.lastAnswer().method());
        assertEquals(601, lastErr().getInt("code"));
        assertEquals(0, bannerContainer.getChildCount());
    }

    // Job 9: Draw ads

    @Test
    public void drawAdsAreShownInACentredOverlay() throws Exception {
        initAd();
        host.call("loadAd", DRAW);
        // The msg reports both loaded ads, while the overlay is centred and holds a single
        // rendered ad 500 high.
        assertTrue(ret(1).getString("msg").contains("共2条"));
        FrameLayout overlay = (FrameLayout) content.getChildAt(1);
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) overlay.getLayoutParams()).gravity);
        assertEquals(1, overlay.getChildCount());
        View lastRendered = overlay.getChildAt(0);
        assertEquals(500, lastRendered.getLayoutParams().height);

        // showAd swaps in a different ad view in place of the one shown, so the child count stays
        // at 1.
        host.call("showAd", "{}");
        assertEquals(1, overlay.getChildCount());
        assertNotSame(lastRendered, overlay.getChildAt(0));

        host.call("loadAd", "{\"adType\":\"draw\"}");
        assertTrue(lastErr().getString("error").contains("adId"));
    }

    // Job 10: release an ad

    @Test
    public void destroyAdEmptiesOverlaysAndContainers() throws Exception {
        // destroyAd with nothing loaded is refused with 700.
        host.call("destroyAd", "{}");
        assertEquals(700, lastErr().getInt("code"));

        initAd();
        host.call("loadAd", BANNER);
        host.call("showAd", "{}");
        host.call("destroyAd", "{}");
        assertTrue(host.lastAnswer().ret().has("msg"));
        assertEquals(0, bannerContainer.getChildCount());

        // destroyAd removes the Draw overlay from content and drops the loaded ads, so a following
        // showAd gets 601.
        host.call("loadAd", DRAW);
        assertEquals(2, content.getChildCount());
        host.call("destroyAd", "{}");
        assertEquals(1, content.getChildCount());
        host.call("showAd", "{}");
        assertEquals(601, lastErr().getInt("code"));
    }

    // Job 11: guards of load and show

    @Test
    public void loadAndShowGuardTheirCalls() throws Exception {
        // showAd before anything is loaded gets 601, even before initAd.
        host.call("showAd", "{}");
        assertEquals(601, lastErr().getInt("code"));
        initAd();
        // A missing adType gets 502. "Splash" with a capital S gets 503, so adType matching is
        // case-sensitive, and no overlay is added.
        host.call("loadAd", "{}");
        assertEquals(502, lastErr().getInt("code"));
        host.call("loadAd", SPLASH.replace("\"splash\",\"function", "\"Splash\",\"function"));
        assertEquals(503, lastErr().getInt("code"));
        assertEquals(1, content.getChildCount());
        host.call("showAd", "{}");
        assertEquals(601, lastErr().getInt("code"));
    }
}
