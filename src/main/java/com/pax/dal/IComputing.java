/*
 * Declares elliptic-curve operations, from signature verification and Y recovery to point
 * multiplication, MAC, key-pair generation and key derivation, taking byte arrays and returning
 * bytes or key-pair objects, with ComputingManagerException on failure.
 */
package com.pax.dal;

import com.pax.dal.entity.DalEccDeriveKeyPair;
import com.pax.dal.entity.DalEccKeyPair;
import com.pax.dal.exceptions.ComputingManagerException;

/**
 * Computing Manager interface
 * <p>
 */

public interface IComputing {
    /**
     * Only this call returns a boolean outcome; the others return bytes or key pairs.
     */
    boolean eccVerify(byte KeyType, byte[] n, byte[] p, byte[] Q, byte[] Data, int TotalLen) throws ComputingManagerException;

    byte[] eccRecoverY(byte TypeGivenX, byte[] X, int CurveLen) throws ComputingManagerException;

    byte[] eccPointMul(byte TypeK, byte[] K, byte[] PX) throws ComputingManagerException;

    byte[] eccDataCalc(byte[] n, byte[] p, byte[] Data, int DataLen) throws ComputingManagerException;

    byte[] eccGetMac(byte[] n, byte[] p, int DataLen) throws ComputingManagerException;

    DalEccKeyPair eccGenerateKeyPair(byte KeyType, int CurveLen) throws ComputingManagerException;

    DalEccDeriveKeyPair eccDeriveKey(byte KeyType, byte[] Ax, byte[] Ay, int CurveLen) throws ComputingManagerException;

}
