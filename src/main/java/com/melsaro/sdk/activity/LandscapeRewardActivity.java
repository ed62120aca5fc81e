/*
 * Hosts a rewarded ad in landscape orientation: onCreate inflates the landscape layout, binds its
 * countdown ring, volume toggle, video player and bottom action card into view fields inherited
 * from BaseRewardActivity, and then hands control to initReward.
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

public class LandscapeRewardActivity extends BaseRewardActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mery_activity_reward_landscape);

		circleProgress = (MyCircleProgress) findViewById(R.id.mcp_arl_time);
		infoLayout = (RelativeLayout) findViewById(R.id.rl_arl_time);
		countdownText = (TextView) findViewById(R.id.tv_arl_time);
		volumeView = (ImageView) findViewById(R.id.iv_arl_volume);
		volumeLayout = (RelativeLayout) findViewById(R.id.rl_arl_volume);
		videoPlayer = (MyVideoPlayer) findViewById(R.id.mvp_arl_video);
		actionLayout = (RelativeLayout) findViewById(R.id.rl_arl_bottom);
		iconView = (ImageView) findViewById(R.id.iv_arl_icon);
		titleView = (TextView) findViewById(R.id.tv_arl_title);
		descView = (TextView) findViewById(R.id.tv_arl_detail);
		actionButton = (Button) findViewById(R.id.btn_arl_section);
		// initReward is called only after setContentView and every lookup above, so each view
		// field it may read is already assigned.
		initReward();
	}
}
