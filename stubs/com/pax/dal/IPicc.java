// Stand-in for the PAX NeptuneLite SDK (a device SDK no registry serves): only what the app calls.
package com.pax.dal;

import com.pax.dal.entity.EDetectMode;
import com.pax.dal.entity.EM1KeyType;
import com.pax.dal.entity.PiccCardInfo;
import com.pax.dal.exceptions.PiccDevException;

/** The contactless (PICC) reader. */
public interface IPicc {
  void open() throws PiccDevException;

  void close() throws PiccDevException;

  PiccCardInfo detect(EDetectMode mode) throws PiccDevException;

  void m1Auth(EM1KeyType type, byte blkNo, byte[] pwd, byte[] serialNo) throws PiccDevException;

  byte[] m1Read(byte blkNo) throws PiccDevException;

  void m1Write(byte blkNo, byte[] value) throws PiccDevException;
}
