package com.pax.dal;

import com.pax.dal.exceptions.EsimManagerException;

/**
 * Esim Manager interface
 * <p>
 */

public interface IEsimManager {
    /**
     * This API retrievea a list of all unified model eSIM profiles from eSIM
     *
     * @throws EsimManagerException
     */
    void getProfiles(IEsimListener listener) throws EsimManagerException;

    /**
     * This API is used to enable an installed profile in a EUICC chip, identified by the ICCID.
     *
     * @param iccid the ICCID of the profile to be enabled.
     * @param isRefresh true for basic refresh EF file unloading, false for no basic refresh required.
     * @throws EsimManagerException
     */
    void switchToSubscription(String iccid, boolean isRefresh, IEsimListener listener) throws EsimManagerException;

    /**
     * This API is used to delete a profile in a EUICC chip, identified by the ICCID.
     * @param iccid the ICCID of the profile to be deleted.
     * @throws EsimManagerException
     */
    void deleteSubscription(String iccid, IEsimListener listener) throws EsimManagerException;

    /**
     * This API is used to perfrom a download of a profile.
     *
     * @param activationCode This is the activation code associated with the Profile to be downloaded on the EUICC.
     * @param confirmationCode This is the confirmation code associated with the Profile to be downloaded on the EUICC.
     * @param isRefresh true for basic refresh EF file unloading, false for no basic refresh required.
     * @throws EsimManagerException
     */
    void downloadSubscription(String activationCode, String confirmationCode, boolean isRefresh, IEsimListener listener) throws EsimManagerException;
}
