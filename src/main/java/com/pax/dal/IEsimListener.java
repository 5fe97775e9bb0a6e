package com.pax.dal;

import com.pax.dal.entity.EsimProfileInfo;

import java.util.List;

/**
 * esim callback methods inclusive.
 * <p>
 */

public abstract class IEsimListener {
    /**
     * The method will be called when deleteSubscription(String iccid) switchToSubscription(String iccid, boolean isRefresh)downloadSubscription(String activationCode, String confirmationCode, boolean isRefresh)be called.
     *
     * @param result result of profile operation.
     * <table cellspacing="0" cellpadding="0" width="620" bgcolor="#97cbff"><tr>
     * <td width="120" align="center"><b>Value</b></td>
     * <td width="500" align="center"><b>Description</b></td></tr>
     * <tr><td align="center">0</td><td>Success</td></tr>
     * <tr><td align="center">1</td><td>ESIM not Inserted</td></tr>
     * <tr><td align="center">2</td><td>communication problem between eSIM and outside word</td></tr>
     * <tr><td align="center">3</td><td>invalid activation_code</td></tr>
     * <tr><td align="center">4</td><td>invalid confirm_code</td></tr>
     * <tr><td align="center">5</td><td>failed to parse the received result from eSIM</td></tr>
     * <tr><td align="center">6</td><td>failed to encode or decode to or from SM-DP+</td></tr>
     * <tr><td align="center">7</td><td>problem within the signature verification</td></tr>
     * <tr><td align="center">8</td><td>SM-SR address is not known</td></tr>
     * <tr><td align="center">9</td><td>error in the data input for signing</td></tr>
     * <tr><td align="center">10</td><td>Connection problem faced by end-user</td></tr>
     * <tr><td align="center">11</td><td>Problem faced in the Operator platforms</td></tr>
     * <tr><td align="center">12</td><td>Error related to POL2 of the existing profile</td></tr>
     * <tr><td align="center">13</td><td>eSIM is busy</td></tr>
     * <tr><td align="center">14</td><td>papay transaction cancelled</td></tr>
     * <tr><td align="center">255</td><td>eSIM unknown problem</td></tr>
     * </table>
     */
    public void onResult(int result) {

    }

    /**
     * The method will be called when getProfiles() be called
     *
     * @param result result list info of all profiles
     */
    public void onProfilesRetrieved(List<EsimProfileInfo> result) {

    }
}
