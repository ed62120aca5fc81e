/*
 * Robolectric tests of RewardVideoAD. An ad is loaded, the test waits for its video to be cached,
 * and showAD starts a portrait or landscape page. That page is built and played to the reward on
 * ShadowMediaPlayer media registered for the proxy url. The listener writes each callback into
 * heard, so every test checks the order of callbacks as a list, along with the tracking hits, the
 * volume, the page's finishing, and the error codes for a timeout and for a show before load.
 */
package com.melsaro.sdk;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.activity.BaseRewardActivity;
import com.melsaro.sdk.activity.LandscapeRewardActivity;
import com.melsaro.sdk.activity.PortraitRewardActivity;
import com.melsaro.sdk.core.config.ADSetting;
import com.melsaro.sdk.core.config.MercuryAD;
import com.melsaro.sdk.core.rewardvideo.RewardVideoAD;
import com.melsaro.sdk.core.rewardvideo.RewardVideoADListener;
import com.melsaro.sdk.util.ADError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest extends SdkTestBase {

    /**
     * Each callback appends one word, and onNoAD appends its error code, so a whole run can be
     * compared as one list.
     */
    private final List<String> heard = new ArrayList<>();
    private final RewardVideoADListener listener = new RewardVideoADListener() {
        public void onADLoad() { heard.add("load"); }
        public void onVideoCached() { heard.add("cached"); }
        public void onADShow() { heard.add("show"); }
        public void onReward() { heard.add("reward"); }
        public void onVideoComplete() { heard.add("complete"); }
        public void onADClose() { heard.add("close"); }
        public void onADExposure() { heard.add("exposure"); }
        public void onADClicked() { heard.add("click"); }
        public void onNoAD(ADError error) { heard.add("noAD " + error.code); }
    };

    @After
    public void resetTimeOut() {
        // One test shortens the video timeout, and MercuryAD keeps that setting, so it is set back
        // to -1 after every test.
        MercuryAD.setVideoTimeOut(-1);
    }

    /** Loads the ad, waits for its video in the cache, shows it and returns the page's intent. */
    private Intent loadAndShow(RewardVideoAD ad) throws Exception {
        // loadAD and the cache callback must both come before showAD; the page's intent is then
        // read from the host's shadow.
        ad.loadAD();
        waitFor("the video cached", () -> heard.contains("cached"));
        ad.showAD();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Gives the page's player its surface (no display under Robolectric), plays until the reward
     * and returns the volume the media player had once playing.
     */
    private float playToReward(BaseRewardActivity page, int playerId) throws Exception {
        Jzvd player = page.findViewById(playerId);
        // The surface listener is called by hand with a 320 x 480 texture so that the player can
        // start.
        player.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);
        // Jzvd's progress timer ticks every 300 ms of real time: about one tick per second of video.
        long end = System.currentTimeMillis() + 15000;
        float volume = -1;
        while (!heard.contains("reward") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            Thread.sleep(350);
            if (volume < 0 && heard.contains("exposure")) {
                volume = shadowOf(((JZMediaSystem) player.mediaInterface).mediaPlayer).getLeftVolume();
            }
        }
        return volume;
    }

    private static void addVideo(int durationMs) {
        // The player is given the proxy's url for the video, here the cached file's.
        String url = ADSetting.getInstance().getProxy().getProxyUrl("http://raddus.ads.example/media/video.mp4");
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
    }

    @Test
    public void loadShowRewardAndClose() throws Exception {
        RewardVideoAD ad = new RewardVideoAD(activity, "reward-video", listener);
        Intent intent = loadAndShow(ad);
        assertEquals(PortraitRewardActivity.class.getName(), intent.getComponent().getClassName());
        // The loaded ad already has its id, but hasShown stays false until the page plays.
        assertEquals("reward-video-1", ad.getADID());
        assertFalse(ad.hasShown());

        addVideo(8000);
        PortraitRewardActivity page = Robolectric.buildActivity(PortraitRewardActivity.class, intent).setup().get();
        // Sound is on by default, so the player's left volume is 1.
        assertEquals(1f, playToReward(page, R.id.mvp_arp_video), 0f);
        assertTrue(ad.hasShown());
        // After the reward the end view is visible, and the close button finishes the page with
        // close as the last callback.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_rev_end).getVisibility());
        page.findViewById(R.id.iv_arp_close).performClick();

        assertEquals(Arrays.asList("load", "cached", "show", "exposure", "complete", "reward", "close"), heard);
        assertTrue(page.isFinishing());
        // The end report is waited for; each earlier video report must have been sent exactly
        // once.
        waitFor("the end tracking", () -> server.hits("/track/end").size() == 1);
        for (String track : new String[]{"/track/imp", "/track/start", "/track/first", "/track/mid", "/track/third"}) {
            assertEquals(track, 1, server.hits(track).size());
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeHostGetsTheLandscapePageWithSoundOff() throws Exception {
        RewardVideoAD ad = new RewardVideoAD(activity, "reward-video", listener);
        ad.setDefaultVolumeEnable(false);
        Intent intent = loadAndShow(ad);
        assertEquals(LandscapeRewardActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("volumeEnable", true));

        addVideo(4000);
        LandscapeRewardActivity page = Robolectric.buildActivity(LandscapeRewardActivity.class, intent).setup().get();
        // With sound off the volume is 0; no close is expected, since the page is never closed.
        assertEquals(0f, playToReward(page, R.id.mvp_arl_video), 0f);
        assertEquals(Arrays.asList("load", "cached", "show", "exposure", "complete", "reward"), heard);
    }

    @Test
    public void videoThatNeverStartsTimesOutWith301() throws Exception {
        // The page gets 1000 ms for the video to start.
        MercuryAD.setVideoTimeOut(1000);
        Intent intent = loadAndShow(new RewardVideoAD(activity, "reward-video", listener));
        // No surface is given, so the player stays preparing.
        PortraitRewardActivity page = Robolectric.buildActivity(PortraitRewardActivity.class, intent).setup().get();
        // The first four callbacks end in noAD 301, and the page finishes.
        waitFor("the timeout", () -> heard.contains("noAD 301"));
        assertEquals(Arrays.asList("load", "cached", "show", "noAD 301"), heard.subList(0, 4));
        assertTrue(page.isFinishing());
    }

    @Test
    public void showBeforeLoadGivesNoAdAndNoPage() throws Exception {
        RewardVideoAD ad = new RewardVideoAD(activity, "reward-video", listener);
        // showAD before loadAD reports noAD 204 alone and starts no page.
        ad.showAD();
        assertEquals(Arrays.asList("noAD 204"), heard);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
