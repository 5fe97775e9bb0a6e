package com.pax.dal.exceptions;

import com.pax.dal.utils.Utils;

/**
 * Maps eSIM service result codes to messages. Codes are not unique by construction:
 * SERVICE_NOT_AVAILABLE uses 1, while its doc comment says so too. Any reverse lookup by code must
 * therefore keep the first match in mind.
 */
public enum EEsimManagerException {

    /** [SERVICE_NOT_AVAILABLE, 1] Service is not available. */
    SERVICE_NOT_AVAILABLE(1, "Service is not available", "服务不可用错误"),

    /** [SERVICE_ACCESS_DENIED, -2] No access rights for the service. */
    SERVICE_ACCESS_DENIED(-2, "No access", "无权限访问"),

    /** [SERVICE_UNKNOW_ERR, -1] Unexpected error. */
    SERVICE_UNKNOW_ERR(-1, "unexpected error", "未知异常"),

    /** [SERVICE_BIND_FAIL, 1000] Service binding failure. */
    SERVICE_BIND_FAIL(1000, "Service binding failure", "服务绑定失败"),
    /** [SERVICE_NOT_EXIST, 1001] The service is not installed. */
    SERVICE_NOT_EXIST(1001, "Service not installed", "服务未安装"),
    /** [SERVICE_INIT_FAIL, 1002] Service initialization failed. */
    SERVICE_INIT_FAIL(1002, "Description Service initialization failed", "服务初始化失败"),
    /** [SERVICE_NOT_READY, 1003] The service is not ready. */
    SERVICE_NOT_READY(1003, "The service is not ready", "服务未准备好"),

    /** [SERVICE_SWITCHING, 1004] Switching code number. */
    SERVICE_SWITCHING(1004, "Switch code number", "切换码号中"),
    /** [SERVICE_TOO_FREQUENTLY, 1005] Service invocation is too frequent. */
    SERVICE_TOO_FREQUENTLY(1005, "Service invocation is too frequent", "服务调用过于频繁"),
    /** [OPERATION_INVALID_ERR, 1006] Invalid operation. */
    OPERATION_INVALID_ERR(1006, "Invalid operation", "操作无效"),
    /** [INPUT_INVALID_ERR, 1007] Invalid input. */
    INPUT_INVALID_ERR(1007, "Invalid input", "输入无效"),
    /** [NO_MORE_OPERATIONAL_CARD, 1008] No more business cards are available. */
    NO_MORE_OPERATIONAL_CARD(1008, "No more business cards are available", "没有更多可用的业务卡"),
    /**
     * This lone semicolon ends the constant list after a trailing comma, so new constants can be
     * added above without touching it.
     */
    ;

    private int errCodeFromBasement;
    private String errMsgEn;
    private String errMsgCn;

    /**
     * The English and Chinese texts are independent; each constant has its own text in each.
     */
    EEsimManagerException(int errCodeFromBasement, String errMsgEn, String errMsgCn) {
        this.errCodeFromBasement = errCodeFromBasement;
        this.errMsgCn = errMsgCn;
        this.errMsgEn = errMsgEn;
    }

    public int getErrCodeFromBasement() {
        return errCodeFromBasement;
    }


    /**
     * Chooses the language per call through Utils.isZh, so the returned text can change if the
     * locale changes.
     */
    public String getErrMsg() {
        if (Utils.isZh()) {
            return errMsgCn;
        } else {
            return errMsgEn;
        }
    }
}
