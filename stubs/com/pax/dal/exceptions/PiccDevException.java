// Stand-in for the PAX NeptuneLite SDK (a device SDK no registry serves): only what the app calls.
package com.pax.dal.exceptions;

public class PiccDevException extends Exception {
  private final int errCode;

  public PiccDevException(int errCode, String message) {
    super(message);
    this.errCode = errCode;
  }

  public PiccDevException(EPiccDevException error) {
    this(error.getErrCodeFromBasement(), error.name());
  }

  public int getErrCode() { return errCode; }
}
