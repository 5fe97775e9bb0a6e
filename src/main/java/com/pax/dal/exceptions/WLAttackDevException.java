/*
 * Exception tagged with module "WLAttack". One constructor copies the code and message that an
 * EWLAttackDevException constant reports; the other accepts them directly.
 */
package com.pax.dal.exceptions;

public class WLAttackDevException extends AGeneralException {

    private static final long serialVersionUID = 1L;
    private static final String MODULE = "WLAttack";

    public WLAttackDevException(EWLAttackDevException f) {
        super(MODULE, f.getErrCodeFromBasement(), f.getErrMsg());
    }

    public WLAttackDevException(int errCode, String errMsg) {
        super(MODULE, errCode, errMsg);
    }
}
