/*
 * A generic callback that hands one result value of type T to its receiver.
 */
package com.melsaro.sdk.listener;

/**
 * 带结果的回调
 */
public interface MercuryCallBack<T> {
    void call(T result);
}
