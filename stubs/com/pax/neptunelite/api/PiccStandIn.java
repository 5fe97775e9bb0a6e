// Stand-in for the PAX terminal's contactless reader (a device): it holds at most one MIFARE Classic
// card in memory, which a run places on the reader or takes off it.
package com.pax.neptunelite.api;

import com.pax.dal.IPicc;
import com.pax.dal.entity.EDetectMode;
import com.pax.dal.entity.EM1KeyType;
import com.pax.dal.entity.PiccCardInfo;
import com.pax.dal.exceptions.EPiccDevException;
import com.pax.dal.exceptions.PiccDevException;

import java.util.Arrays;

public final class PiccStandIn implements IPicc {
  public static final PiccStandIn READER = new PiccStandIn();

  /** Device codes that PaxMifarePlugin.errorCode maps to login_failed. */
  private static final int AUTH_FAILED = 11;
  private static final int NOT_AUTHENTICATED = 12;

  private Card card;
  private int authenticatedSector = -1;

  /** A MIFARE Classic card: its UID, ATQA, SAK, 16-byte blocks and one key A per sector. */
  public static final class Card {
    private static final byte[] FACTORY_KEY = {-1, -1, -1, -1, -1, -1};

    private final byte[] uid;
    private final int atqa;
    private final int sak;
    private final byte[][] blocks;
    private final byte[][] keysA;

    /** SAK 0x18 makes a Classic 4K (256 blocks in 40 sectors), any other SAK a 1K (64 blocks). */
    public Card(byte[] uid, int atqa, int sak) {
      this.uid = uid.clone();
      this.atqa = atqa;
      this.sak = sak;
      blocks = new byte[sak == 0x18 ? 256 : 64][16];
      keysA = new byte[sector(blocks.length - 1) + 1][];
      Arrays.fill(keysA, FACTORY_KEY);
    }

    public void setKeyA(int sector, byte[] key) { keysA[sector] = key.clone(); }
  }

  /** Places a card on the reader, or takes it off with null. */
  public synchronized void place(Card card) {
    this.card = card;
    authenticatedSector = -1;
  }

  @Override
  public synchronized void open() { authenticatedSector = -1; }

  @Override
  public synchronized void close() { authenticatedSector = -1; }

  @Override
  public synchronized PiccCardInfo detect(EDetectMode mode) throws PiccDevException {
    Card present = present();
    authenticatedSector = -1;
    return new PiccCardInfo((byte) 'M', present.uid.clone(), new byte[] {
      5, 0, 0, (byte) present.atqa, (byte) (present.atqa >> 8), (byte) present.sak});
  }

  @Override
  public synchronized void m1Auth(EM1KeyType type, byte blkNo, byte[] pwd, byte[] serialNo)
    throws PiccDevException {
    Card present = present();
    int block = blkNo & 0xff;
    if (block >= present.blocks.length || !Arrays.equals(serialNo, present.uid) ||
      !Arrays.equals(pwd, present.keysA[sector(block)])) {
      authenticatedSector = -1;
      throw new PiccDevException(AUTH_FAILED, "MIFARE authentication failed");
    }
    authenticatedSector = sector(block);
  }

  @Override
  public synchronized byte[] m1Read(byte blkNo) throws PiccDevException {
    return authenticated(blkNo).blocks[blkNo & 0xff].clone();
  }

  @Override
  public synchronized void m1Write(byte blkNo, byte[] value) throws PiccDevException {
    authenticated(blkNo).blocks[blkNo & 0xff] = value.clone();
  }

  private Card present() throws PiccDevException {
    if (card == null) throw new PiccDevException(EPiccDevException.PICC_ERR_NOT_SEARCH_CARD);
    return card;
  }

  private Card authenticated(byte blkNo) throws PiccDevException {
    Card present = present();
    if (sector(blkNo & 0xff) != authenticatedSector) {
      throw new PiccDevException(NOT_AUTHENTICATED, "MIFARE sector not authenticated");
    }
    return present;
  }

  /** Sectors 0-31 hold 4 blocks each, sectors 32-39 of a 4K card 16 each. */
  private static int sector(int block) {
    return block < 128 ? block / 4 : 32 + (block - 128) / 16;
  }
}
