/*
 * Exception tagged with module "WLWhiteListControl", not the class name. One constructor copies
 * the code and message an EWhiteListControlDevException constant reports; the other accepts them
 * directly.
 */
package com.pax.dal.exceptions;

public class WhiteListControlDevException extends AGeneralException {

    private static final long serialVersionUID = 1L;
    private static final String MODULE = "WLWhiteListControl";

    public WhiteListControlDevException(EWhiteListControlDevException f) {
        super(MODULE, f.getErrCodeFromBasement(), f.getErrMsg());
    }

    public WhiteListControlDevException(int errCode, String errMsg) {
        super(MODULE, errCode, errMsg);
    }
}
