/*
 * Has no setters, so its fields are filled only by parsing that sets fields directly, such as the
 * Gson call in EventalSetMoneyModel. Readers check getCode and then take the payment fields from
 * getData.
 */
package cn.solvavan.app.bean;

/**
 * Reply of rentsvc/consumption/payBalance: code "10000" on success; data holds the WeChat pay
 * fields or the UnionPay trade number tn.
 */
public class OrderPayMentBean {
    /**
     * Held as text, so a success check compares it with the string "10000".
     */
    private String code;
    /**
     * Null when the reply has no data object; callers should test it before reading from it.
     */
    private DataEntity data;

    public String getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Holds the fields of both pay channels in one object. Any field the reply leaves out stays
     * null.
     */
    public static class DataEntity {
        private String tn;
        private String appid;
        /**
         * amount and timestamp are kept as strings exactly as received, so any arithmetic on them
         * needs a parse first.
         */
        private String amount;
        private String noncestr;
        private String orderId;
        private String orderSn;
        private String partnerid;
        private String prepayid;
        private String sign;
        private String timestamp;
        private String wx_package;

        public String getTn() {
            return tn;
        }

        public String getAppid() {
            return appid;
        }

        public String getAmount() {
            return amount;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getOrderSn() {
            return orderSn;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getSign() {
            return sign;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getWx_package() {
            return wx_package;
        }
    }
}
