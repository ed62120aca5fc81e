/*
 * Immutable video options that can only be built through Builder, which defaults to policy 1 and
 * muted autoplay. build copies the builder's current values, so changing the builder afterwards
 * leaves options already built unchanged.
 */
package com.melsaro.sdk.core.config;

import android.support.annotation.Keep;

/**
 * 视频播放选项：自动播放策略和是否静音自动播放。
 * 策略 0 仅 wifi 下自动播放，1 总是自动播放，2 不自动播放。
 */
@Keep
public class VideoOption {
    private final int policy;
    private final boolean autoPlayMuted;

    /**
     * Private, so Builder is the only way to create an instance.
     */
    private VideoOption(Builder builder) {
        this.policy = builder.policy;
        this.autoPlayMuted = builder.autoPlayMuted;
    }

    public int getPolicy() {
        return policy;
    }

    public boolean isAutoPlayMuted() {
        return autoPlayMuted;
    }

    @Keep
    public static class Builder {
        private int policy = 1;
        private boolean autoPlayMuted = true;

        /**
         * The policy is not range-checked; a value outside 0 to 2 is stored as given.
         */
        public Builder setAutoPlayPolicy(int policy) {
            this.policy = policy;
            return this;
        }

        public Builder setAutoPlayMuted(boolean autoPlayMuted) {
            this.autoPlayMuted = autoPlayMuted;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
