/*
 * Mutable record for one eSIM profile whose public fields callers read and write directly.
 */
package com.pax.dal.entity;

public class EsimProfileInfo {
    public String iccidString;
    public boolean isEnable;
    public String name;
    public String providerName;
}
