/*
 * Plays a rewarded video ad and reports its lifecycle to the static RewardVideoADListener. The
 * view and player fields must be bound before initReward runs. initReward reads the ad model from
 * the intent, fills the playback and end-card views, starts a load timeout and hands the model to
 * the player. The player's callbacks drive the rest: the first start reports exposure, progress
 * ticks cancel the timeout and update the countdown, ring and buttons, and completion grants the
 * reward and shows the end card. The paused flag, set in onPause and onResume, freezes both the
 * timeout and progress handling.
 */
package com.melsaro.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.config.ADSetting;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.rewardvideo.RewardVideoADListener;
import com.melsaro.sdk.core.widget.BaseVideoListener;
import com.melsaro.sdk.core.widget.MyCircleProgress;
import com.melsaro.sdk.listener.BaseCallBackListener;
import com.melsaro.sdk.listener.VideoProgressListener;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import cn.jzvd.Jzvd;
import com.melsaro.sdk.thirdParty.jzvideo.MyVideoPlayer;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.ADLog;
import com.melsaro.sdk.util.ADStringUtil;
import com.melsaro.sdk.util.Constants;
import com.melsaro.sdk.util.WeakRefHandler;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseRewardActivity extends Activity {
    /**
     * Receives show, exposure, completion, reward, close and error events. Because it is static,
     * it must be assigned before the activity starts and is shared by every instance.
     */
    public static RewardVideoADListener listener;
    /**
     * Called on each start callback from the player; it is cleared when the early close button is
     * used and in onDestroy.
     */
    public static BaseCallBackListener playingListener;

    /**
     * Passed unchanged to the player in initRewardData.
     */
    public static long responseTimeStamp;

    MyVideoPlayer videoPlayer;

    RelativeLayout infoLayout;
    TextView countdownText;

    MyCircleProgress circleProgress;
    ImageView closeView;
    ImageView closeLeftView;
    ImageView volumeView;
    RelativeLayout volumeLayout;

    RelativeLayout actionLayout;
    ImageView iconView;
    TextView titleView;
    TextView descView;
    Button actionButton;
    RelativeLayout endLayout;

    ImageView endIconView;
    TextView endTitleView;
    TextView endDetailView;
    Button endButton;

    TextView sourceInfoView;
    ImageView sourceLogoView;
    TextView endSourceView;
    ImageView endLogoView;

    /**
     * initReward overwrites this from the configured timeout in milliseconds, and each unpaused
     * timer tick subtracts tickStep.
     */
    private int waitSeconds = 15;//超过时间未收到播放回调 给用户一个错误回调
    private int tickStep = 1;//计时器单位  秒
    private Timer timeOutTimer;
    private TimerTask timeOutTask;

    /**
     * Handed to AdController.handleTouchEvent with every touch on the action views, and cleared in
     * onDestroy.
     */
    protected HashMap<String, Integer> clickLocation = new HashMap<>();
    AdController adController;
    AdModel adModel;

    boolean volumeEnabled;
    boolean paused = false;
    boolean playing;
    /**
     * Guards onADExposure so it is reported once even if the player reports start again, for
     * example after a resume.
     */
    boolean exposed = false;
    /**
     * Guards onReward so showEnd grants the reward once.
     */
    boolean rewarded = false;
    /**
     * Read once at construction; back navigation works only when this is true.
     */
    boolean devMode = ADSetting.getInstance().isDev();

    /**
     * DESC : 倒计时
     */
    private long remainingSeconds;
    /**
     * Keeps the slide-in animation of the action bar to the first progress tick past two seconds.
     */
    boolean ctaAnimPending = true;

    private Handler.Callback timeOutCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Only the timer task sends what == 1.
                if (msg.what == 1) {

                    // While paused the count is frozen, so time spent in the background does not
                    // use up the timeout.
                    if (!paused) {
                        waitSeconds = waitSeconds - tickStep;
                        ADLog.dd("timeOut waitSec == " + waitSeconds);

                        // With a 5000 ms timeout, waitSeconds starts at 5, and the fifth unpaused
                        // tick brings it to 0, which reports error 301 and closes the screen.
                        if (waitSeconds <= 0) {
                            cancelTimeOut();
                            if ( listener != null)
                                listener.onNoAD(ADError.parseErr(301, "激励视频加载超时"));
                            finish();
                        }
                    } else {
                        ADLog.high("视频已暂停，倒计时同步暂停");
                    }
                }
            } catch (Throwable t) {
            }
            // Returning true marks the message as handled, so the handler does no further
            // processing of it.
            return true;
        }
    };
    private Handler timeOutHandler = new WeakRefHandler(timeOutCallback);

    /**
     * Fills the title, description, icon, source text and source logo on both the in-video action
     * bar and the end card, hiding the views whose data is empty. Any exception, such as an
     * unbound view, is caught here and leaves the remaining views and the touch listeners unset.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupAdViews() {
        try {
            endLayout = findViewById(R.id.rl_rev_end);
            endTitleView = findViewById(R.id.tv_rev_title);
            endDetailView = findViewById(R.id.tv_rev_detail);
            endIconView = findViewById(R.id.iv_rev_end_icon);

            endButton = findViewById(R.id.btn_rev_section);

            endSourceView = findViewById(R.id.tv_rev_source);
            endLogoView = findViewById(R.id.iv_rev_logo);


            closeView = (ImageView) findViewById(R.id.iv_arp_close);
            closeLeftView = (ImageView) findViewById(R.id.iv_arp_close_left);


            sourceLogoView = findViewById(R.id.iv_rsi_logo);
            sourceInfoView = findViewById(R.id.tv_rsi_source);


            // With no model the content stays as laid out, but the touch listeners below are still
            // attached.
            if (adModel != null) {
                String imgUrl = adModel.logo;
                String imgSourceUrl = adModel.source_logo;
                String title = adModel.title;
                String desc = adModel.desc;
                String source = adModel.adsource;

                if (ADStringUtil.isEmpty(title)) {
                    titleView.setVisibility(View.GONE);
                    endTitleView.setVisibility(View.GONE);
                } else {
                    titleView.setText(title);
                    endTitleView.setText(title);
                }
                if (ADStringUtil.isEmpty(desc)) {
                    descView.setVisibility(View.GONE);
                    endDetailView.setVisibility(View.GONE);
                } else {
                    descView.setText(desc);
                    endDetailView.setText(desc);
                }

                // An empty source leaves both source text views with their layout text.
                if (!ADStringUtil.isEmpty(source)) {
                    endSourceView.setText(source);
                    sourceInfoView.setText(source);
                }

                if (ADStringUtil.isEmpty(imgUrl)) {
                    iconView.setVisibility(View.GONE);
                    endIconView.setVisibility(View.GONE);
                } else {
                    try {
                        Glide.with(this).load(imgUrl).into(iconView);
                        Glide.with(this).load(imgUrl).into(endIconView);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                // Both logos are made visible first and hidden only if their own load fails. Each
                // view gets its own listener because each hides only itself. Returning false lets
                // Glide still deliver the result to the target.
                if (!ADStringUtil.isEmpty(imgSourceUrl)) {
                    try {
                        endLogoView.setVisibility(View.VISIBLE);
                        sourceLogoView.setVisibility(View.VISIBLE);
                        Glide.with(this).load(imgSourceUrl).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                endLogoView.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                endLogoView.setVisibility(View.VISIBLE);
                                return false;
                            }
                        }).into(endLogoView);

                        Glide.with(this).load(imgSourceUrl).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                sourceLogoView.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                sourceLogoView.setVisibility(View.VISIBLE);
                                return false;
                            }
                        }).into(sourceLogoView);

                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                // Download ads get download labels; every other action gets detail labels.
                if (adModel.action == Constants.AD_ACTION_DOWNLOAD) {
                    actionButton.setText("下载");//按钮
                    endButton.setText("立即下载");
                } else {
                    actionButton.setText("详情");
                    endButton.setText("查看详情");
                }
            }

            // Returning true consumes each touch, so clicks on these views are reported only
            // through handleTouchEvent.
            View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    adController.handleTouchEvent(clickLocation, event,
                            adModel, v, BaseRewardActivity.listener);
                    return true;
                }
            };

            actionButton.setOnTouchListener(onTouchListener);
            endButton.setOnTouchListener(onTouchListener);
            actionLayout.setOnTouchListener(onTouchListener);
            endLayout.setOnTouchListener(onTouchListener);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * DESC : 开启循环计时器
     */
    private void startTimeOutCount() {
        try {
            ADLog.dd("startTimeOutCounting");
            if (timeOutTimer == null) {
                timeOutTimer = new Timer();
            }
            if (timeOutTask == null) {
                timeOutTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Timer runs tasks on its own background thread, so the tick is sent as a
                        // message and counted in the handler callback.
                        Message msg = new Message();
                        msg.what = 1;
                        timeOutHandler.sendMessage(msg);
                    }
                };
            }
            timeOutTimer.schedule(timeOutTask, 1000, tickStep * 1000);//延迟一秒开始

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Ends playback: stops the timeout, grants the reward once, shows only the top close button,
     * replaces the player with its thumbnail and shows the end card with a repeating pulse on its
     * button.
     */
    private void showEnd() {
        try {
            cancelTimeOut();

            if ( listener != null && !rewarded) {
                listener.onReward();
                rewarded = true;
            } else {
                ADLog.high("showEnd() listener = " + listener + "  or hasRewarded");
            }
            closeView.setVisibility(View.VISIBLE);
            closeLeftView.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);

            countdownText.setVisibility(View.GONE);
            volumeLayout.setVisibility(View.GONE);

            // The player is destroyed before the thumbnail is shown, so the last frame is not left
            // on screen.
            videoPlayer.destroy();
            videoPlayer.thumbImageView.setVisibility(View.VISIBLE);

            endLayout.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.Pulse).repeat(YoYo.INFINITE).pivot(Float.MAX_VALUE, Float.MAX_VALUE).duration(1200).playOn(endButton);


        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void updateVolumeIcon() {
        try {
            if (!volumeEnabled) {
                volumeView.setBackgroundResource(R.drawable.mery_ic_express_volume_off);
            } else {
                volumeView.setBackgroundResource(R.drawable.mery_ic_express_volume_on);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Also clears paused, so progress and the timeout start counting again.
     */
    final void resumeVideo() {
        try {
            Jzvd.goOnPlayOnResume();
            paused = false;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Setting paused makes the timeout handler and the progress listener skip their work until
     * resumeVideo runs.
     */
    final void pauseVideo() {
        try {
            Jzvd.clearSavedProgress(this, null);
            Jzvd.goOnPlayOnPause();
            paused = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Called from every progress tick as well as on completion and destroy. After the first call
     * the null checks skip the timer work, and only the removal of queued ticks repeats.
     */
    private void cancelTimeOut() {
        try {
            if (timeOutTimer != null) {
                timeOutTimer.cancel();
                timeOutTimer.purge();
                timeOutTimer = null;
            }
            if (timeOutTask != null) {
                timeOutTask.cancel();
                timeOutTask = null;
            }
            // A tick already queued would still count down after the cancel.
            timeOutHandler.removeMessages(1);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Must run after the view and player fields are bound. It reports onADShow first and only then
     * reads the intent. Any failure during setup reports error 301 and closes the screen.
     */
    public void initReward() {
        try {
            if (listener != null) {
                listener.onADShow();
                ADLog.max("listener == " + listener.toString());
            }

            // A timeout of 10000 ms gives 10 ticks. Anything under 1000 ms gives 0, so no timer
            // starts and loading never times out.
            waitSeconds = ADSetting.getInstance().getVideoTimeOut() / 1000;
            if (waitSeconds > 0) {
                startTimeOutCount();
            }

            adModel = (AdModel) getIntent().getSerializableExtra("data");
            // Sound is on by default when the extra is missing.
            volumeEnabled = getIntent().getBooleanExtra("volumeEnable", true);
            adController = new AdController(this);

            setupAdViews();

            // These stay hidden until playback starts or progress reaches the thresholds in the
            // progress listener.
            closeView.setVisibility(View.GONE);
            closeLeftView.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            volumeLayout.setVisibility(View.GONE);

            initCirclePro();

            updateVolumeIcon();
            volumeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The current state is passed as the mute flag: with sound on this mutes. The
                    // flag is then flipped to match.
                    videoPlayer.muteVideo(volumeEnabled);

                    volumeEnabled = !volumeEnabled;

                    updateVolumeIcon();
                }
            });
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( listener != null) {
                        listener.onADClose();
                    } else {
                        ADLog.high("closeView.setOnClickListener() listener = null");
                    }
                    finish();
                }
            });
            // The early close button asks for confirmation first. The stored callback reports
            // onADClose and finishes this screen only if the user confirms. Opening the dialog
            // pauses the video through onPause, and cancelling resumes it through onResume.
            closeLeftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared so that later start callbacks no longer notify the playing listener
                    // once the user has chosen to leave.
                    playingListener = null;

                    AskDialogActivity.listener = new BaseCallBackListener() {
                        @Override
                        public void call() {
                            if (listener != null) {
                                listener.onADClose();
                            }

                            finish();
                        }
                    };
                    startActivity(new Intent(BaseRewardActivity.this, AskDialogActivity.class));
                }
            });


            // The player takes a mute flag, which is the inverse of volumeEnabled.
            videoPlayer.initRewardData(this, responseTimeStamp,
                    adModel, !volumeEnabled, new BaseVideoListener() {

                        @Override
                        public void init() {

                        }

                        @Override
                        public void loading() {

                        }

                        @Override
                        public void loaded() {

                        }

                        @Override
                        public void ready(long duration) {

                        }

                        @Override
                        public void start() {
                            // Playback starting counts as the exposure, reported once per
                            // activity.
                            if (listener != null && !exposed) {
                                listener.onADExposure();
                                exposed = true;
                            }
                            if (playingListener != null) {
                                playingListener.call();
                            }
                            playing = true;
                            infoLayout.setVisibility(View.VISIBLE);
                            volumeLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void pause() {

                        }

                        @Override
                        public void complete() {
                            if (listener != null) {
                                listener.onVideoComplete();
                            } else {
                                ADLog.high("complete() listener = null");
                            }
                            // Completion is reported before showEnd, which then grants the reward.
                            showEnd();
                        }

                        @Override
                        public void error(ADError adError) {
                            if ( listener != null) {
                                listener.onNoAD(adError);
                            }
                            // A playback error reports no ad and closes the screen without a
                            // reward.
                            finish();
                        }
                    });

            videoPlayer.setVideoProgressListener(new VideoProgressListener() {
                @Override
                public void opProgress(int percent, long current, long duration) {
                    // Ticks that arrive while paused are ignored, so the countdown, ring and
                    // buttons freeze with the video.
                    if ( !paused) {
                        // The first progress tick proves the video is playing, so the load timeout
                        // is no longer needed.
                        cancelTimeOut();
                        // The integer division drops the remainder and the +1 rounds the shown
                        // value up. With duration 30000 and current 12500 this gives 17 + 1 = 18,
                        // and with 200 ms left it still shows 1.
                        remainingSeconds = (duration - current) / 1000 + 1;
                        ADLog.dd("剩余时间 == " + remainingSeconds);
                        if (remainingSeconds >= 0) {
                            countdownText.setText(remainingSeconds + "");
                        }

                        // The action bar appears after two seconds of playback.
                        if (current > 2000) {
                            actionLayout.setVisibility(View.VISIBLE);

                            if (ctaAnimPending) {
                                YoYo.with(Techniques.SlideInUp).duration(800).playOn(actionLayout);
                                ctaAnimPending = false;
                            }
                        }


                        // preClose is compared in seconds. With preClose 5 the early close button
                        // appears once playback passes 5000 ms.
                        if (current > (adModel.preClose * 1000)) {

                            closeLeftView.setVisibility(View.VISIBLE);
                        }
                        circleProgress.setProgress(percent);

                    } else {
                        ADLog.high("视频已暂停，倒计时同步暂停");
                    }
                }
            });
        } catch (Throwable t) {
            // Any setup failure counts as a load failure: error 301 is reported and the screen
            // closes.
            t.printStackTrace();
            if ( listener != null) {
                listener.onNoAD(ADError.parseErr(301, "激励视频初始化异常"));
            }
            finish();
        }
    }

    // 初始化环形progress bar视图
    public void initCirclePro() {
        try {
            circleProgress.setBackGroundColor(
                    ContextCompat.getColor(this, R.color.mery_dark_gray));
            circleProgress.setRingBackgroundColor(
                    ContextCompat.getColor(this, R.color.mery_light_gray));
            circleProgress.setProgressColor(ContextCompat.getColor
                    (this, R.color.mery_white));
            circleProgress.setProgress(0);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        try {
            // Outside dev mode back is swallowed, so the ad can be left only through the close
            // buttons.
            if (devMode)
                super.onBackPressed();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseVideo();
    }

    @Override
    protected void onDestroy() {
        // Releases the player, the click data and the timer. super.onDestroy sits in finally so it
        // runs even if any of these steps throws.
        try {
            playingListener = null;
            videoPlayer.destroy();
            if (clickLocation != null) {
                clickLocation.clear();
            }
            cancelTimeOut();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            super.onDestroy();
        }
    }
}
