/*
 * Holds four int offsets. The constructor copies its arguments, in order, into the public fields
 * of matching name.
 */
package com.pax.dal.entity;

public class Tr34ParseDataOffset {
    public int CRL;
    public int EnvelopedData;
    public int FreshToken;
    public int KBH;
    public Tr34ParseDataOffset(int crl,int envelopedData,int freshToken,int kbh){
        CRL=crl;
        EnvelopedData=envelopedData;
        FreshToken=freshToken;
        KBH=kbh;
    }
}
