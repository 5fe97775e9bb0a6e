// Stand-in for the PAX NeptuneLite SDK (a device SDK no registry serves): only what the app calls.
package com.pax.dal.exceptions;

public enum EPiccDevException {
  PICC_ERR_NOT_SEARCH_CARD(3);

  private final int code;

  EPiccDevException(int code) {
    this.code = code;
  }

  /** The code the device reports for this error. */
  public int getErrCodeFromBasement() { return code; }
}
