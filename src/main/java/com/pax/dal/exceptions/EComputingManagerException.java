/*
 * Lists lower-layer error codes, numbered -1 to -7, each with English and Chinese text.
 * ComputingManagerException copies the code and the text that getErrMsg chooses.
 */
package com.pax.dal.exceptions;

import com.pax.dal.utils.Utils;

public enum EComputingManagerException {


    RSA_KEY_RET_ERR_BIT(-1, "Parameter iProtoKeyBit error", "参数 iProtoKeyBit 错误"),
    RSA_KEY_RET_ERR_PUKE(-2, "Parameter iPubEType error", "参数 iPubEType 错误"),
    RSA_KEY_RET_ERR_DATA(-3, "Generate data failed", "生成数据失败"),
    RSA_KEY_RET_ERR_RANDOM(-4, "Random data failed", "随机数据失败"),
    RSA_KEY_RET_ERR_ENCRY(-5, "Encryption operation failed", "加密操作失败"),
    RSA_KEY_RET_ERR_DECRY(-6, "Decryption operation failed", "解密操作失败"),
    RSA_KEY_RET_ERR_VERIF(-7, "Encryption and decryption authentication failed", "加密和解密认证失败");

    private int errCodeFromBasement;
    private String errMsgEn;
    private String errMsgCn;

    /**
     * The English text comes before the Chinese in the arguments, while the assignments set the
     * fields in the reverse order; only the parameter order matters.
     */
    EComputingManagerException(int errCodeFromBasement, String errMsgEn, String errMsgCn) {
        this.errCodeFromBasement = errCodeFromBasement;
        this.errMsgCn = errMsgCn;
        this.errMsgEn = errMsgEn;
    }

    public int getErrCodeFromBasement() {
        return errCodeFromBasement;
    }


    /**
     * The language is chosen on each call rather than when the constant is built. The same
     * constant returns different text whenever the result of Utils.isZh() changes.
     */
    public String getErrMsg() {
        if (Utils.isZh()) {
            return errMsgCn;
        } else {
            return errMsgEn;
        }
    }
}
