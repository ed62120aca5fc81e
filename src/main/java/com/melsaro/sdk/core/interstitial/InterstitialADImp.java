/*
 * Builds and shows an interstitial ad. When a request succeeds, adRequestOk builds a
 * RelativeLayout holding either a Glide-loaded image or a video player with a volume toggle, adds
 * source text and a close icon, and reports onADReceive. show() then puts that layout in a
 * full-screen Dialog or, when popupMode is set, a PopupWindow, sized from adWidth and adHeight
 * (80% of the screen by default, changed through setMaxSize). contentLayout is the shared state:
 * null means nothing is loaded or the ad was closed, and show(), the image callback and close()
 * all check it. An activity lifecycle callback resumes or pauses video for the host activity and
 * calls destroy() when that activity is destroyed.
 */
package com.melsaro.sdk.core.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.BaseSingleAd;
import com.melsaro.sdk.core.config.BaseADImageRender;
import com.melsaro.sdk.core.config.LifeCallBack;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.widget.BaseVideoListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import cn.jzvd.Jzvd;
import com.melsaro.sdk.thirdParty.jzvideo.MyVideoPlayer;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.ADLog;
import com.melsaro.sdk.util.BSUtil;
import com.melsaro.sdk.util.CacheUtil;
import com.melsaro.sdk.util.Constants;

public class InterstitialADImp extends BaseSingleAd {

	/**
	 * Upper bounds for the ad box, 80% of the screen at construction: a 1080x1920 screen gives
	 * 864x1536.
	 */
	int adWidth;
	int adHeight;
	// 初始布局高度，55dp
	int layoutHeight;
	Dialog dialog;
	PopupWindow popupWindow;
	/**
	 * Read only by show() and the image callback, so isPopupWindow must be called before show() to
	 * change the container.
	 */
	boolean popupMode = false;
	RelativeLayout contentLayout;
	/**
	 * popupOffsetX and popupOffsetY are used only on the API 24 popup path.
	 */
	int popupOffsetX = 0;
	int popupOffsetY = 0;
	InterstitialADListener adListener;
	LifeCallBack lifeCallBack;
	MyVideoPlayer videoPlayer;
	/**
	 * Starts unmuted; the value is handed to the player at init and flipped by the volume icon.
	 */
	boolean muted = false;
	boolean isVideoAd = false;
	int videoWidth = adWidth;
	/**
	 * Set in adRequestOk for video creatives and used by show() to size the video layout.
	 */
	int videoHeight;
	ImageView volumeIcon;

	public InterstitialADImp(Activity activity, String adPositionId, InterstitialADListener adListener) {
		super(activity, adPositionId);
		this.adListener = adListener;
		try {
			// On a 1080-wide screen adWidth is 864 and popupOffsetX is (1080-864)/2 = 108,
			// centring the box; popupOffsetY centres the initial 55dp strip vertically.
			adWidth = (screenWidth * 8) / 10;
			adHeight = (screenHeight * 8) / 10;
			layoutHeight = BSUtil.dip2px(mActivity, 55f);
			popupOffsetX = (screenWidth - adWidth) / 2;
			popupOffsetY = (screenHeight - layoutHeight) / 2;
			if (lifeCallBack == null) {
				lifeCallBack = new LifeCallBack() {
					@Override
					public void onActivityDestroyed(Activity activity) {
						super.onActivityDestroyed(activity);
						// Application callbacks fire for every activity, so each handler acts only
						// for the activity that owns this ad.
						if (activity == mActivity) {
							InterstitialADImp.this.destroy();
						}
					}
					@Override
					public void onActivityResumed(Activity activity) {
						super.onActivityResumed(activity);
						if (activity == mActivity) {
							Jzvd.goOnPlayOnResume();
						}
					}
					@Override
					public void onActivityPaused(Activity activity) {
						super.onActivityPaused(activity);
						if (activity == mActivity) {
							Jzvd.clearSavedProgress(activity, null);
							Jzvd.goOnPlayOnPause();
						}
					}
				};
			}
			if (activity != null) {
				// Unregistering first means the same callback object is never registered twice,
				// which would fire each event twice.
				activity.getApplication().unregisterActivityLifecycleCallbacks(lifeCallBack);
				activity.getApplication().registerActivityLifecycleCallbacks(lifeCallBack);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void showDialog() {
		try {
			// The dialog cannot be cancelled by back or an outside touch, so only the close icon
			// or close() dismisses it.
			dialog = new Dialog(mActivity, R.style.FullScreenDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setContentView(contentLayout);
			dialog.show();
			Window window = dialog.getWindow();
			if (window != null) {
				// A transparent background and zero decor padding let the window match the layout,
				// whose width is fixed to adWidth while the height wraps.
				window.setBackgroundDrawableResource(android.R.color.transparent);
				window.getDecorView().setPadding(0, 0, 0, 0);
				WindowManager.LayoutParams layoutParam = window.getAttributes();
				layoutParam.gravity = Gravity.CENTER;
				layoutParam.width = adWidth;
				layoutParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(layoutParam);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void showPopupWindow() {
		try {
			popupWindow = new PopupWindow(contentLayout,
					adWidth, WindowManager.LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// On API 24 the popup is placed with showAsDropDown and the computed offsets; on other
			// versions it is centred with a y offset of half the status bar height.
			if (Build.VERSION.SDK_INT == 24) {
				popupWindow.showAsDropDown(mActivity.getWindow().getDecorView(),
						popupOffsetX, popupOffsetY, Gravity.CENTER);
			} else {
				popupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0,
						BSUtil.getStatusBarHeight(mActivity) / 2);
			}
			popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
			// Non-focusable, so the host activity keeps key input while the popup is up.
			popupWindow.setFocusable(false);
			popupWindow.update();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	public void isPopupWindow(boolean popupMode) {
		this.popupMode = popupMode;
	}


	public void closePopupWindow() {
		try {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void closeDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clamps width to [screenWidth/3, screenWidth] and height to [screenHeight/3, screenHeight]:
	 * on a 1080-wide screen 200 becomes 360 and 2000 becomes 1080. Only popupOffsetX is
	 * recomputed. Call it before the ad loads, because adRequestOk reads these bounds for the
	 * image limits and video size.
	 */
	public void setMaxSize(int width, int height) {
		int maxWidth = screenWidth;
		int minWidth = screenWidth / 3;
		int minHeight = screenHeight / 3;
		if (width > maxWidth) {
			adWidth = maxWidth;
		} else if (width < minWidth) {
			adWidth = minWidth;
		} else {
			adWidth = width;
		}
		if (height > screenHeight) {
			adHeight = screenHeight;
		} else if (height < minHeight) {
			adHeight = minHeight;
		} else {
			adHeight = height;
		}
		popupOffsetX = (screenWidth - adWidth) / 2;
	}

	public void close() {
		try {
			closePopupWindow();
			closeDialog();
			// Setting contentLayout to null makes show() report that nothing is loaded and makes a
			// still-pending image load skip display, so a closed ad needs a new load before it can
			// be shown.
			if (contentLayout != null) {
				contentLayout.removeAllViews();
				contentLayout.setVisibility(View.GONE);
				contentLayout = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void show() {
		try {
			if (contentLayout == null) {
				ADLog.e("插屏布局初始化失败");
				BSUtil.doErrorTips(mActivity, "请先加载插屏广告");
				return;
			}
			// Refuses a second show while either container is still visible.
			if ((dialog != null && dialog.isShowing())
					|| (popupWindow != null && popupWindow.isShowing())) {
				BSUtil.doErrorTips(mActivity,"当前广告正在展示中");
				return;
			}
			BSUtil.HideKeyboard(mActivity);
			try {
				// Any earlier container that is no longer showing is dismissed and dropped, so
				// each show() creates a fresh one.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			if (popupMode) {
				showPopupWindow();
			} else {
				showDialog();
			}
			// Image ads start at adWidth x 55dp; the image callback resizes the layout once the
			// real image size is known.
			if (!isVideoAd) {
				BSUtil.reSizeLayoutOnFrame(contentLayout, adWidth, layoutHeight);
			} else {
				BSUtil.reSizeLayoutOnFrame(contentLayout, videoWidth, videoHeight, true);
			}
			if (adListener != null) {
				adListener.onADOpened();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// Any failure while showing tears the layout down, so the ad must be loaded again.
			close();
		}
	}

	private void addVolumeIcon() {
		try {
			// The icon stays hidden until the player's start() callback makes it visible.
			volumeIcon = new ImageView(mActivity);
			updateVolumeIcon();
			int iconSize = BSUtil.dip2px(mActivity, 20);
			contentLayout.removeView(volumeIcon);
			RelativeLayout.LayoutParams volumeLayout = new RelativeLayout.LayoutParams(iconSize, iconSize);
			volumeLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			volumeLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// The margins are raw pixels, not dp, so the inset changes with screen density.
			volumeLayout.setMargins(23, 23, 0, 0);
			contentLayout.addView(volumeIcon, volumeLayout);
			volumeIcon.setVisibility(View.GONE);
			volumeIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the shared muted flag, pushes it to the player, then swaps the
					// drawable to match.
					muted = !muted;
					videoPlayer.muteVideo(muted);
					updateVolumeIcon();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateVolumeIcon() {
		try {
			if (muted) {
				volumeIcon.setBackgroundResource(R.drawable.mery_ic_express_volume_off);
			} else {
				volumeIcon.setBackgroundResource(R.drawable.mery_ic_express_volume_on);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void adRequestOk(final AdModel model) {
		try {
			if (adController != null && adController.isADNotReady(this, model, Constants.ADTYPE_INTERSTITIAL, adListener)) {
				return;
			}
			View adView = null;
			contentLayout = new RelativeLayout(mActivity);
			// Set before branching so that show() later picks the matching sizing path.
			isVideoAd = model.creative_type == Constants.CREATIVE_TYPE_INTERSTITIAL_VIDEO;
			if (model.creative_type == Constants.CREATIVE_TYPE_INTERSTITIAL_IMAGE) {
				contentLayout.setBackgroundColor(Color.LTGRAY);
				final ImageView iv = new ImageView(mActivity);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setAdjustViewBounds(true);
				iv.setMaxWidth(adWidth);
				iv.setMaxHeight(adHeight);
				iv.setClickable(true);
				iv.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (adController != null) {
							adController.handleTouchEvent(clickLocation, event, model, v, adListener);
						}
						// Returning false leaves the event unconsumed, so the view's normal touch
						// handling still runs after the controller sees it.
						return false;
					}
				});
				adView = iv;
				final BaseADImageRender<Drawable> imageRender = new BaseADImageRender<Drawable>(mActivity, adListener) {

					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						// A failed image load closes the layout, so show() will then refuse to
						// run.
						close();
						return super.onLoadFailed(e, model, target, isFirstResource);
					}

					@Override
					public boolean resourceLoaded(Drawable resource) {
						// An ad closed while its image loaded is not shown.
						if (contentLayout == null) {
							return false;
						}
						if (adController != null) {
							adController.onAdShow(InterstitialADImp.this, model, adListener);
						}
						contentLayout.setBackgroundColor(Color.TRANSPARENT);
						int width = resource.getIntrinsicWidth();// 获得图片的真实宽度
						int height = resource.getIntrinsicHeight();// 获得图片的真实高度
						int orientation = InterstitialADImp.this.getResources().getConfiguration().orientation;
						// Height is capped at adHeight and width follows the image ratio, then is
						// capped at adWidth. With an 864x1536 box, a 600x1000 image stays
						// 600x1000; a 1200x2000 image gets height 1536 and width 1200*1536/2000 =
						// 921, cut to 864.
						int layoutHeight = height > adHeight ? adHeight : height;
						int layoutWidth = width * layoutHeight / height;
						if (layoutWidth > adWidth) {
							layoutWidth = adWidth;
						}
						BSUtil.reSizeLayoutOnFrame(contentLayout, layoutWidth, layoutHeight, true);
						ADLog.dd("layoutWidth == " + layoutWidth + "  layoutHeight == " + layoutHeight + "  width == " + width + "  height == " + height);
						if (popupMode && popupWindow != null && popupWindow.isShowing()) {
							if (Build.VERSION.SDK_INT == 24) {
								// On API 24 the popup is moved once the real height is known: with
								// a 1920-high screen and layoutHeight 1000, the y offset is 960 -
								// 666 = 294.
								popupOffsetY = screenHeight / 2 - layoutHeight * 2 / 3;
								ADLog.dd("popOffY == " + popupOffsetY + "  width == " + width + "  height == " + height);
								popupWindow.update(contentLayout, popupOffsetX, popupOffsetY, -1, -1);
							}
						}
						return false;
					}
				};

				isDevDebug();
				// Only the first entry of model.image is used, passed through CacheUtil before
				// loading.
				final String imageUrl = CacheUtil.checkOutPicCachedResource(mActivity, model.image.get(0));

				if (isDevDebug()) {
					// In dev debug the load is posted with zero delay to this thread's Handler, so
					// it runs after adRequestOk has finished assembling the layout.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Glide.with(mActivity)
									.load(imageUrl).listener(imageRender).into(iv);
						}
					}, 0);
				} else {
					try {
						Glide.with(mActivity)
								.load(imageUrl).listener(imageRender).into(iv);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				if (adView != null && contentLayout != null) {
					// Glide was already started on iv above; the view is placed in the freshly
					// cleared layout here.
					contentLayout.removeAllViews();
					contentLayout.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			} else if (model.creative_type == Constants.CREATIVE_TYPE_INTERSTITIAL_VIDEO) {
				contentLayout.setBackgroundColor(Color.BLACK);
				videoWidth = adWidth;
				// 竖向视频
				boolean portrait = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
				if (portrait) {
					// Portrait assumes a 720x1280 video: an 864 width gives height 1536; if that
					// exceeds adHeight, the height is capped and the width is recomputed from the
					// same ratio.
					videoHeight = (int) (adWidth / 720f * 1280.0);
					if (videoHeight > adHeight) {
						videoHeight = adHeight;
						videoWidth = (int) (videoHeight / 1280f * 720.0);
					}
				} else {
					// 横向视频
					videoHeight = (int) (adWidth / 1280f * 720.0);
					if (videoHeight > adHeight) {
						videoHeight = adHeight;
						videoWidth = (int) (videoHeight / 720f * 1280f);
					}
				}
				ADLog.high("video layout size, vw = " + adWidth
						+ ", vh = " + videoHeight);
				BSUtil.reSizeLayoutOnFrame(contentLayout, videoWidth, videoHeight, true);
				videoPlayer = new MyVideoPlayer(mActivity);
				videoPlayer.initCache(mActivity);
				BaseVideoListener videoListener = new BaseVideoListener() {

					@Override
					public void init() {

					}

					@Override
					public void loading() {

					}

					@Override
					public void ready(long duration) {

					}

					@Override
					public void loaded() {

					}

					@Override
					public void start() {
						volumeIcon.setVisibility(View.VISIBLE);
					}

					@Override
					public void pause() {

					}

					@Override
					public void complete() {

					}

					@Override
					public void error(ADError error) {

					}
				};
				View.OnTouchListener touchListener = new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (adController != null) {
							adController.handleTouchEvent(clickLocation, event, model, v, adListener);
						}
						return false;
					}
				};
				videoPlayer.initInterstitialData(adController, this, mAdModel, muted, videoListener, touchListener);
				contentLayout.addView(videoPlayer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// The icon is added after the player, so it is drawn on top of the video.
				addVolumeIcon();
			}else {
				// Any other creative type is reported as an error, and neither the close icon nor
				// onADReceive is set up.
				AdController.handleAdError(mActivity, ADError.parseErr(211), adListener);
				return;
			}
			addAdResourceText(contentLayout);
			if(adController != null){
				// Listeners hear onADClosed before close() tears the layout down.
				adController.addCloseIcon(contentLayout, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (adListener != null) {
							adListener.onADClosed();
						}
						close();
					}
				}, 2);
			}
			if(adListener != null){
				adListener.onADReceive();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// Any exception while building is reported to the listener as an ad error rather than
			// thrown.
			AdController.handleAdError(mActivity, e, adListener);
		}
	}

	@Override
	public void adRequestError(ADError adError) {
		AdController.handleAdError(mActivity, adError, adListener, false);
	}

	@Override
	public void destroy() {
		try {
			if (adListener != null ) {
				// The listener is cleared first, so no callbacks reach the app during teardown.
				adListener = null;
			}
			if (mActivity != null) {
				// Unregistering drops the Application's reference to the callback, which in turn
				// holds this instance.
				mActivity.getApplication().unregisterActivityLifecycleCallbacks(lifeCallBack);
			}
			close();
			if (lifeCallBack != null) {
				lifeCallBack.listener = null;
			}
			if (videoPlayer != null) {
				videoPlayer.destroy();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// super.destroy() sits in finally, so base teardown runs even if a step above throws.
			super.destroy();
		}
	}
}
