/*
 * Exception tagged with module "WLTax". One constructor copies the code and message an
 * EWLTaxDevException constant reports; the other accepts them directly.
 */
package com.pax.dal.exceptions;

public class WLTaxDevException extends AGeneralException {

    private static final long serialVersionUID = 1L;
    private static final String MODULE = "WLTax";

    public WLTaxDevException(EWLTaxDevException f) {
        super(MODULE, f.getErrCodeFromBasement(), f.getErrMsg());
    }

    public WLTaxDevException(int errCode, String errMsg) {
        super(MODULE, errCode, errMsg);
    }
}
