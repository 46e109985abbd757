/*
 * Lists dataset window kinds, each tagged with a fixed integer code from 1 to 7, which getCode
 * returns.
 */
package com.miberex.daisho.core.interfaces;

public enum E_Dataset_Window_Type {
    	TELEPHONE(1),
        MOBILE(2),
        FAX(3),
        EMAIL(4),
        WEBSITE(5),
        BUSINESS_DATASET(6),
        PRIVATE_DATASET(7);

        private Integer code;
        E_Dataset_Window_Type(int code) {
            this.code = code;
        }

        public Integer getCode() {
            return code;
        }
}
