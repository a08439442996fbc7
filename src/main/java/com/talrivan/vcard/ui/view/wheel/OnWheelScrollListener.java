/*
 * Callbacks for when a wheel starts and stops scrolling.
 */
package com.talrivan.vcard.ui.view.wheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
