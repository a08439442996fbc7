/*
 * Supplies a wheel with items from a list of strings given at construction; indexes outside the
 * list yield null, and the reported maximum length is always 0.
 */
package com.talrivan.vcard.ui.view.wheel;

import java.util.ArrayList;
import java.util.List;

/**
 * 农历Adapter
 */
public class LunarNumericWheelAdapter implements WheelAdapter {
   
    // items
    private List<String> mList = new ArrayList<String>();
    
    /**
     * Constructor
     */
    public LunarNumericWheelAdapter(List<String> list) {
    	// Keeps the caller's list object itself, so later changes to that list show up in the
    	// wheel.
    	this.mList = list;
    }

    @Override
    public String getItem(int index) {
        // An index of -1 or one equal to the size returns null instead of throwing.
        if (index >= 0 && index < getItemsCount()) {
            return mList.get(index);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return mList.size();
    }

    @Override
    public int getMaximumLength() {
        return 0;
    }
}
