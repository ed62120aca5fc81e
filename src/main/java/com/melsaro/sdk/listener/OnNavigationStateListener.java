package com.melsaro.sdk.listener;

/**
 * 导航栏状态回调
 */
public interface OnNavigationStateListener {
    /**
     * @param isShowing 导航栏是否存在
     * @param height    底部留出的高度，px
     */
    void onNavigationState(boolean isShowing, int height);
}
