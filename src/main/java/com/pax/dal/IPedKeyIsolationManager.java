/*
 * Extends IPed with calls for sharing keys and changing their owner, generating and writing keys,
 * advancing an AES DUKPT KSN, converting PIN blocks and migrating keys, all raising
 * PedDevException.
 */
package com.pax.dal;

import com.pax.dal.exceptions.PedDevException;

/**
 * PedKeyIsolation Manager interface
 * <p>
 */

public interface IPedKeyIsolationManager extends IPed {

    void shareKey(byte keyIndex, int destIndex, String destSID, int passwordLen) throws PedDevException;

    void changeKeyOwner(byte keyIndex, int srcIndex, String srcSID, int passwordLen) throws PedDevException;

    void genRandomKeyForNP(int keyType, int keyIndex, int option) throws PedDevException;

    void writeKeyVarForNP(int keyType, int keyIndex, int keyLen, int encrypKeyIndex, byte[] KeyValue) throws PedDevException;

    void increaseAesDukptKsn(byte keyIndex) throws PedDevException;

    byte[] convertPinBlock(byte keyIndexS, byte keyIndexD, byte[] desStInfo, byte keyDesIndex, byte keyMacIndex, byte[] pan_bcd, byte format) throws PedDevException;

    /**
     * The override ties this to an inherited eraseKey of the same signature, so implementers
     * supply one method for both.
     */
    @Override
    void eraseKey(byte keyType, byte keyIdx) throws PedDevException;

    void migratePedKeys() throws PedDevException;

}
