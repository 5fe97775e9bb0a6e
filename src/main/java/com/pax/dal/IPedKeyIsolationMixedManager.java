/*
 * Declares a PED key-management surface: writing plain, AES, RSA and DUKPT keys, reading KCVs and
 * KSNs, and computing MACs, PIN blocks and DES or AES results. Keys are addressed by byte group or
 * index values. Every method except the two listener setters raises PedDevException. DUKPT MAC,
 * PIN and data calls return DUKPTResult objects, and the RSA read and recover calls return their
 * own info types.
 */
package com.pax.dal;

import com.pax.dal.entity.DUKPTResult;
import com.pax.dal.entity.EAlgorithmType;
import com.pax.dal.entity.ECheckMode;
import com.pax.dal.entity.RSAKeyInfo;
import com.pax.dal.entity.RSARecoverInfo;
import com.pax.dal.exceptions.PedDevException;

/**
 * PedKeyIsolationMixed Manager interface
 * <p>
 */

public interface IPedKeyIsolationMixedManager {

    void writeTIK(byte type, byte keyIdx, byte[] tik, byte[] keyCheck, ECheckMode checkMode, byte[] ksn) throws PedDevException;

    void writeKey(byte keyType, byte keyIdx, byte algorithm, byte srcKeyIdx, byte[] keyValue, ECheckMode checkMode, byte[] keyCheck) throws PedDevException;

    /**
     * Takes the same parameters as writeKey, with ksn and option added.
     */
    void writeKeyEx(byte keyType, byte keyIdx, byte algorithm, byte srcKeyIdx, byte[] keyValue, ECheckMode checkMode, byte[] keyCheck, byte[] ksn, byte option) throws PedDevException;

    void deriveKeyBySecureData(byte keyType, byte keyIndex, byte algorithm, byte srcKeyIndex, byte type, byte[] secureData, byte secureDataLen) throws PedDevException;

    byte[] getDUKPTKsn(byte keyIdx) throws PedDevException;

    void incDUKPTKsn(byte keyIdx) throws PedDevException;

    byte[] getKCV(byte keyType, byte keyIndex, byte algorithm, byte[] KCV) throws PedDevException;

    byte[] getMac(byte dukptGroupIndex, byte[] input, byte mode) throws PedDevException;

    void setInputBlindListener(IPed.IPedInputBlindListener listener);

    void setInputPinListener(IPed.IPedInputPinListener listener);

    byte[] getPinBlock(byte pedGroupIndex, String pan, byte[] ref, byte format, int timeoutMs) throws PedDevException;

    /**
     * Overload of the call above with an extra isOnline argument.
     */
    byte[] getPinBlock(byte pedGroupIndex, String pan, byte[] ref, byte format, int timeoutMs, int isOnline) throws PedDevException;

    void genRsaKey(byte groupIdx, byte keyIdx, byte mode, short length, byte extFlag) throws PedDevException;

    RSAKeyInfo readRSAKey(byte keyIdx) throws PedDevException;

    RSARecoverInfo RSARecover(byte keyIdx, byte[] input) throws PedDevException;

    /**
     * Takes the same RSAKeyInfo type that readRSAKey returns.
     */
    void writeRSAKey(byte mode, RSAKeyInfo keyInfo) throws PedDevException;

    byte[] calcDes(byte groupIndex, byte[] data, byte mode) throws PedDevException;

    byte[] calcDesExMode(byte keyIdx, byte[] input, byte[] vector, byte mode) throws PedDevException;

    void eraseKey(byte keyType, byte keyIdx) throws PedDevException;

    void injectKeyBlock(byte nGroupIdx, byte keyIdx, byte algorithm, byte mode, byte[] keyBlock) throws PedDevException;

    void writeAesKey(byte groupIdx, byte keyIdx, byte keyLen, byte algorithm, byte[] keyVal, byte option, byte[] checkValue) throws PedDevException;

    void writeAesDUKPTTIK(byte index, byte byTikLen, byte[] tik, byte[] ksn, byte option, byte[] checkValue) throws PedDevException;

    /**
     * incAesDUKPTKsn and getAesDUKPTKsn address AES DUKPT slots by dukptIndex, separate from the
     * keyIdx-based getDUKPTKsn and incDUKPTKsn.
     */
    void incAesDUKPTKsn(byte dukptIndex) throws PedDevException;

    /**
     * Erases by int application id rather than by key type and index as eraseKey does.
     */
    void eraseAppKeys(int appId) throws PedDevException;

    DUKPTResult getDUKPTMac(byte dukptIndex, byte[] input, byte mode) throws PedDevException;

    byte[] getMacAes(byte keyIdx, byte[] input, byte mode) throws PedDevException;

    byte[] getAesDUKPTKsn(byte dukptIndex) throws PedDevException;

    /**
     * The algorithm is an EAlgorithmType here and in calcAesDUKPTData and getAesDUKPTPin, not a
     * byte.
     */
    DUKPTResult getAesDUKPTMac(byte dukptIndex, byte[] inbuf, EAlgorithmType algorithm, byte mode) throws PedDevException;

    DUKPTResult calcAesDUKPTData(byte mode, byte dukptIndex, byte[] input, byte[] vector, EAlgorithmType algorithm, byte option) throws PedDevException;

    DUKPTResult getAesDUKPTPin(byte dukptIndex, String pan, byte[] inbuf, EAlgorithmType algorithm, byte mode, long inDataNum) throws PedDevException;

    DUKPTResult getDUKPTPin(byte dukptIndex, String pan, byte[] inbuf, byte mode, int samActNo) throws PedDevException;

    DUKPTResult calcDUKPTDes(byte ty, byte dukptGroupIndex, byte[] in, byte[] vector, byte mode) throws PedDevException;

    /**
     * Argument order is keyIdx, vector, buf, mode, whereas calcDesExMode takes its input before
     * the vector.
     */
    byte[] calcAes(byte keyIdx, byte[] vector, byte[] buf, byte mode) throws PedDevException;
}
