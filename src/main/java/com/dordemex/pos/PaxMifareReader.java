/*
 * Performs one presence check, read, or write-and-verify on a MIFARE Classic card through an
 * IPicc. execute validates the arguments, builds a space-padded payload for writes, opens the
 * reader and polls detect until a card appears or the deadline passes. For writes it then checks
 * the UID. For each data block it authenticates with key A, writes the block if this is a write,
 * reads it back, compares it and copies it into Result.data. Cancellation is checked between
 * steps, and the reader is closed on success and on failure.
 */
package com.dordemex.pos;

import com.pax.dal.IPicc;
import com.pax.dal.entity.EDetectMode;
import com.pax.dal.entity.EM1KeyType;
import com.pax.dal.entity.PiccCardInfo;
import com.pax.dal.exceptions.EPiccDevException;
import com.pax.dal.exceptions.PiccDevException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.BooleanSupplier;

final class PaxMifareReader {
  static final int BLOCK_SIZE = 16;
  static final int PAYLOAD_LENGTH = 110;
  /**
   * Blocks 7 and 11 are skipped because they are the sector trailers of sectors 1 and 2; seven
   * blocks of 16 bytes give 112 bytes of storage.
   */
  private static final int[] BLOCKS = {4, 5, 6, 8, 9, 10, 12};
  private static final byte[] KEY_A = new byte[] {
    (byte) 0xff, (byte) 0xff, (byte) 0xff,
    (byte) 0xff, (byte) 0xff, (byte) 0xff
  };

  private final IPicc picc;
  /**
   * Polled by checkActive together with the thread's interrupt flag.
   */
  private final BooleanSupplier cancelled;

  PaxMifareReader(IPicc picc, BooleanSupplier cancelled) {
    this.picc = picc;
    this.cancelled = cancelled;
  }

  Result execute(String operation, String text, String expectedUidHex,
    int timeoutMillis) throws Exception {
    // Timeout must be 1 to 30000 ms inclusive.
    if (timeoutMillis < 1 || timeoutMillis > 30000) {
      throw new ReaderException("invalid_argument", "Invalid PAX card timeout");
    }
    byte[] value;
    boolean write = operation.equals("write");
    if (write) {
      // 8 or 14 hex digits, in either case, means a 4- or 7-byte UID, the same lengths Result
      // accepts.
      if (expectedUidHex == null ||
        !expectedUidHex.matches("(?i)([0-9a-f]{8}|[0-9a-f]{14})")
      ) throw new ReaderException("invalid_argument",
        "Chip card writes require an expected MIFARE UID");
      // Text must be non-blank, at most 112 characters and all ASCII; for example, "ABC" becomes
      // 0x41 0x42 0x43 followed by 109 spaces.
      if (text == null || text.trim().isEmpty() ||
        text.length() > BLOCKS.length * BLOCK_SIZE ||
        !text.chars().allMatch(c -> c <= 127)
      ) throw new ReaderException("invalid_argument",
        "Invalid ASCII chip card payload");
      // Pad the payload with spaces to fill all data blocks.
      value = new byte[BLOCKS.length * BLOCK_SIZE];
      Arrays.fill(value, (byte) 0x20);
      byte[] ascii = text.getBytes(StandardCharsets.US_ASCII);
      System.arraycopy(ascii, 0, value, 0, ascii.length);
    } else {
      if (!operation.equals("read") && !operation.equals("presence")) {
        throw new ReaderException("invalid_argument",
          "Unknown PAX card operation");
      }
      value = null;
    }

    checkActive();
    Result result;
    try {
      picc.open();
      result = detect(timeoutMillis);
      // A non-null value means a write; a UID mismatch aborts before any block is authenticated or
      // written.
      if (value != null && !hex(result.uid).equalsIgnoreCase(expectedUidHex)) {
        throw new ReaderException("uid_mismatch", "Expected MIFARE UID " +
          expectedUidHex + " but reader detected " + hex(result.uid));
      }
      if (!operation.equals("presence")) {
        result.data = new byte[BLOCKS.length * BLOCK_SIZE];
        for (int i = 0; i < BLOCKS.length; i++) {
          checkActive();
          byte block = (byte) BLOCKS[i];
          // The key is cloned for each call so the reader never receives the shared static array.
          picc.m1Auth(EM1KeyType.TYPE_A, block, KEY_A.clone(), result.uid);
          checkActive();
          byte[] expected = value == null ? null :
            Arrays.copyOfRange(value, i * BLOCK_SIZE, (i + 1) * BLOCK_SIZE);
          // Each block is read back right after it is written, so a failure partway through leaves
          // the earlier blocks already written.
          if (expected != null) picc.m1Write(block, expected);
          byte[] actual = picc.m1Read(block);
          if (actual == null || actual.length != BLOCK_SIZE) {
            throw new ReaderException("read_failed", "PAX reader returned an invalid MIFARE block");
          }
          if (expected != null && !Arrays.equals(expected, actual)) {
            throw new ReaderException("verification_failed", "Chip card write verification failed");
          }
          // Block i lands at offset i*16; block 8 (i=3) fills bytes 48 to 63.
          System.arraycopy(actual, 0, result.data, i * BLOCK_SIZE, actual.length);
        }
        // Only a write that passed every comparison reports verified true.
        result.verified = value != null;
      }
    } catch (Throwable error) {
      // Close the reader, keeping the original failure when closing fails too.
      try {
        picc.close();
      } catch (Exception closeError) {
        if (error instanceof Exception) error.addSuppressed(closeError);
      }
      throw error;
    }
    picc.close();
    return result;
  }

  private Result detect(int timeout) throws Exception {
    // For the presence default of 300 ms the deadline is 300,000,000 ns ahead.
    long deadline = System.nanoTime() + (long) timeout * 1_000_000L;
    do {
      checkActive();
      try {
        PiccCardInfo info = picc.detect(EDetectMode.ONLY_M);
        if (info != null) return new Result(info);
      } catch (PiccDevException exception) {
        // Only the no-card-found error keeps polling; any other device error ends detection.
        if (exception.getErrCode() !=
          EPiccDevException.PICC_ERR_NOT_SEARCH_CARD.getErrCodeFromBasement()) {
          throw exception;
        }
      }
      // Sleeps at most 30 ms and at least 1 ms; with 12 ms left it sleeps 12. At least one detect
      // attempt happens even with a 1 ms timeout.
      if (System.nanoTime() < deadline) {
        long remainingMillis = Math.max(
          1L,
          (deadline - System.nanoTime()) / 1_000_000L
        );
        Thread.sleep(Math.min(30L, remainingMillis));
      }
    } while (System.nanoTime() < deadline);
    throw new ReaderException("card_not_present", "No MIFARE card detected by the PAX reader");
  }

  private void checkActive() throws ReaderException {
    if (cancelled.getAsBoolean() || Thread.currentThread().isInterrupted()) {
      throw new ReaderException(
        "session_closed", "PAX card operation stopped because the app is inactive");
    }
  }

  static int[] blocks() { return BLOCKS.clone(); }

  /**
   * Two uppercase digits per byte, so {0x04, 0xA1} gives "04A1".
   */
  static String hex(byte[] value) {
    StringBuilder result = new StringBuilder(value.length * 2);
    for (byte item : value) result.append(String.format(Locale.ROOT, "%02X", item & 0xff));
    return result.toString();
  }

  static final class ReaderException extends Exception {
    /**
     * Passed to the plugin, which uses it as the reject code.
     */
    final String code;
    ReaderException(String code, String message) {
      super(message);
      this.code = code;
    }
  }

  static final class Result {
    final byte[] uid;
    final String atqaHex;
    final boolean classic4k;
    byte[] data;
    boolean verified;

    Result(PiccCardInfo info) throws ReaderException {
      uid = info.getSerialInfo();
      byte[] atr = info.getOther();
      // The UID must have 4 or 7 bytes; the other info must have at least 6 bytes, and its first
      // byte must be at least 5 and less than the array length.
      if (uid == null || (uid.length != 4 && uid.length != 7) ||
        atr == null || atr.length < 6 || (atr[0] & 0xff) < 5 ||
        (atr[0] & 0xff) >= atr.length) {
        throw new ReaderException("protocol", "Invalid PAX MIFARE card information");
      }
      // SAK 0x08 is MIFARE Classic 1K, 0x18 is MIFARE Classic 4K.
      int sak = atr[5] & 0xff;
      if (info.getCardType() != 77 ||
        (sak != 0x08 && sak != 0x18)) {
        throw new ReaderException("unsupported_card",
          "PAX reader requires a MIFARE Classic 1K or 4K card");
      }
      classic4k = sak == 0x18;
      // The ATQA is built from atr[4] then atr[3], so atr[3]=0x04 and atr[4]=0x00 give "0004".
      atqaHex = hex(new byte[] {atr[4], atr[3]});
    }
  }
}
