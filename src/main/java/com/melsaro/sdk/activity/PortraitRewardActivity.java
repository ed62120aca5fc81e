/*
 * Hosts a rewarded ad in portrait orientation, matching the landscape activity but with the
 * portrait layout and its arp view ids: onCreate binds the countdown, volume, video and action
 * views into inherited BaseRewardActivity fields, then starts the reward flow through initReward.
 */
package com.melsaro.sdk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.core.widget.MyCircleProgress;
import com.melsaro.sdk.thirdParty.jzvideo.MyVideoPlayer;

public class PortraitRewardActivity extends BaseRewardActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mery_activity_reward_portrait);

		circleProgress = (MyCircleProgress) findViewById(R.id.mcp_arp_time);
		infoLayout = (RelativeLayout) findViewById(R.id.rl_arp_time);
		countdownText = (TextView) findViewById(R.id.tv_arp_time);
		volumeView = (ImageView) findViewById(R.id.iv_arp_volume);
		volumeLayout = (RelativeLayout) findViewById(R.id.rl_arp_volume);
		videoPlayer = (MyVideoPlayer) findViewById(R.id.mvp_arp_video);
		actionLayout = (RelativeLayout) findViewById(R.id.rl_arp_bottom);
		iconView = (ImageView) findViewById(R.id.iv_arp_icon);
		titleView = (TextView) findViewById(R.id.tv_arp_title);
		descView = (TextView) findViewById(R.id.tv_arp_detail);
		actionButton = (Button) findViewById(R.id.btn_arp_section);
		// Calling initReward last keeps every view field set before the shared reward logic runs;
		// moving it above a lookup would leave that field unassigned when initReward starts.
		initReward();
	}
}
