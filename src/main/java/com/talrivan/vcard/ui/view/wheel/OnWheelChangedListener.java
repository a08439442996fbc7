package com.talrivan.vcard.ui.view.wheel;

/**
 * Receives the wheel's old and new values on each change.
 */
public interface OnWheelChangedListener {
    
    /**
     * 滚轮滚动
     * @param wheel 滚轮
     * @param oldValue 原来的值
     * @param newValue 新的值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
