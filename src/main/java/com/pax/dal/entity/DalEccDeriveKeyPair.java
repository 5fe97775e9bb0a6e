/*
 * Pairs a derived MAC key with a derived data key. The constructor keeps the array references it
 * is given, so later changes the caller makes to those arrays show through the getters.
 */
package com.pax.dal.entity;

public class DalEccDeriveKeyPair {
    private byte[] macKey = null;
    private byte[] dataKey = null;

    public DalEccDeriveKeyPair(byte[] macKey, byte[] dataKey) {
        this.macKey = macKey;
        this.dataKey = dataKey;
    }

    public byte[] getMacKey() {
        return macKey;
    }

    public byte[] getDataKey() {
        return dataKey;
    }
}
