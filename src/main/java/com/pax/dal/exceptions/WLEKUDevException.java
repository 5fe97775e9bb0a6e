/*
 * Exception tagged with module "WLEKUManager". One constructor copies the code and message that an
 * EWLEKUDevException constant reports; the other accepts them directly.
 */
package com.pax.dal.exceptions;

public class WLEKUDevException extends AGeneralException {

    private static final long serialVersionUID = 1L;
    private static final String MODULE = "WLEKUManager";

    public WLEKUDevException(EWLEKUDevException f) {
        super(MODULE, f.getErrCodeFromBasement(), f.getErrMsg());
    }

    public WLEKUDevException(int errCode, String errMsg) {
        super(MODULE, errCode, errMsg);
    }
}
