/*
 * Exception tagged with module "ComputingManager". It is built either from an
 * EComputingManagerException constant, taking its code and the message for the current language,
 * or from a raw code and message.
 */
package com.pax.dal.exceptions;

public class ComputingManagerException extends AGeneralException {

    private static final long serialVersionUID = 1L;
    private static final String MODULE = "ComputingManager";
    public ComputingManagerException(EComputingManagerException f) {
        super(MODULE, f.getErrCodeFromBasement(), f.getErrMsg());
    }

    public ComputingManagerException(int errCode, String errMsg) {
        super(MODULE, errCode, errMsg);
    }
}
