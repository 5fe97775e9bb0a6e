/*
 * Declares PED key-writing and signing calls, each taking a key or input block plus a parameter
 * block, check value or flag, and raising PedDevException on failure.
 */
package com.pax.dal;

import com.pax.dal.entity.WriteKEKOutput;
import com.pax.dal.exceptions.PedDevException;

/**
 * PED customization interface
 * <p>
 */

public interface IPedCustomization {
    void writeKeyByAsymForDM(byte[] encKeyBlk, byte[] paramBlock) throws PedDevException;

    /**
     * Only this write returns a result, a WriteKEKOutput; the other writes return nothing.
     */
    WriteKEKOutput writeKeybyAsymforWL(byte[] enKeyBlk, byte[] paramBlock) throws PedDevException;

    void writeKeybySymforKnet(byte[] enKeyBlk, byte[] paramBlock) throws PedDevException;

    void writeKeybySymforSPN(byte[] enKeyBlk, byte[] paramBlock) throws PedDevException;

    void writeKeybySymforWL(byte[] enKeyBlk, byte[] pCheckValue) throws PedDevException;

    byte[] signForSIBS(byte[] inbuf, int flag) throws PedDevException;

    void writeKeyByAsymForSIBS(byte[] enKeyBlk, byte[] paramBlock) throws PedDevException;

}
