package com.pax.dal;

import android.content.Context;

import com.pax.dal.exceptions.WLEKUDevException;

/**
 * Write-protect types are 0, 1 and 2; setEKUWpType treats any other value the same as 0.
 */
public interface IWLEKUManager {

    /**
     *
     * @return ekuType 0x0:EKU_WP_TYPE_LOCK   support low-level format and writable
                       0x1:EKU_WP_TYPE_FREE   support low-level format
                       0x02:EKU_WP_TYPE_WR    support writable

     * @throws WLEKUDevException
     */
    int getEKUWpType() throws WLEKUDevException;

    /**
     *
     * @param ekuType 0 EKU_WP_TYPE_LOCK: support low-level format and writable (this is default type when EKU initial)
                      1 EKU_WP_TYPE_FREE: support low-level format
                      2 EKU_WP_TYPE_WR: support writable
                        other value: support low-level format and writable
     * @throws WLEKUDevException
     */
    void setEKUWpType(int ekuType) throws WLEKUDevException;

    /**
     *
     * @param callback receives the format result
     * @throws WLEKUDevException
     */
    void formatEKU(Context context, WLEKUFormatListener callback) throws WLEKUDevException;

    /**
     * Callback,to handle format EKU result
     */
    interface WLEKUFormatListener{
        /**
         * Receives the result of formatEKU, which itself returns nothing.
         */
        void onResult(int ret);
    }
}
