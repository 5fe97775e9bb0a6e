package com.pax.dal;

import com.pax.dal.exceptions.WLAttackDevException;

/**
 * WLAttack interface
 * <p>
 */

public interface IWLAttack {

    /**
     * To get the attack type happened
     * @return 0x10 master attack
     *         0xA1 voltage high attack
     *         0xA2 voltage low attack
     *         0xA3 Temperature high attack
     *         0xA4 Temperature low attack
     *         0xA5 Tamper vibration attack
     * @throws WLAttackDevException
     */
    int getAttackType() throws WLAttackDevException;

    /**
     * To clear the attack event date
     * @param type attack event type
     * @throws WLAttackDevException
     */
    void clearEventDate(int type) throws WLAttackDevException;

    /**
     * To get the event date happened
     * @param type attack event type
     * @return event date(hex string format:yy/mm/dd)
     * @throws WLAttackDevException
     */
    String getEventDate(int type) throws WLAttackDevException;

    /**
     * To get fiscal firmware version
     * @return The string of the version
     * @throws WLAttackDevException
     */
    String fiscalGetFwVer() throws WLAttackDevException;

    /**
     * To get fiscal boot version
     * @return The string of the version
     * @throws WLAttackDevException
     */
    String fiscalGetBootVer() throws WLAttackDevException;


}
