// Stand-in for the PAX NeptuneLite SDK (a device SDK no registry serves): only what the app calls.
package com.pax.dal.entity;

/** What the reader reports of a detected card. */
public class PiccCardInfo {
  private final byte cardType;
  private final byte[] serialInfo;
  private final byte[] other;

  public PiccCardInfo(byte cardType, byte[] serialInfo, byte[] other) {
    this.cardType = cardType;
    this.serialInfo = serialInfo;
    this.other = other;
  }

  /** 'M' (77) for a MIFARE card. */
  public byte getCardType() { return cardType; }

  /** The card's UID. */
  public byte[] getSerialInfo() { return serialInfo; }

  /** Length byte, two reserved bytes, ATQA low and high byte, SAK. */
  public byte[] getOther() { return other; }
}
