/*
 * Exception tagged with module "EsimManager". One constructor takes the code and the
 * current-language text from an EEsimManagerException constant; the other passes raw values
 * straight through.
 */
package com.pax.dal.exceptions;

public class EsimManagerException extends AGeneralException {

    private static final long serialVersionUID = 1L;
    private static final String MODULE = "EsimManager";

    public EsimManagerException(EEsimManagerException f) {
        super(MODULE, f.getErrCodeFromBasement(), f.getErrMsg());
    }

    public EsimManagerException(int errCode, String errMsg) {
        super(MODULE, errCode, errMsg);
    }
}
