/*
 * Holds a company search reply: a return code and message plus rows, each row giving one company's
 * name, register value and picture as strings.
 */
package com.dorlania.fApp.bean;

import java.util.List;

public class SearchCompany {

    private String ret_code;
    private String ret_msg;
    private List<RowsBean> rows;

    public String getRet_code() {
        return ret_code;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    /**
     * Returns null when nothing set rows, because no constructor or setter assigns it.
     */
    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean {

        private String company_name;
        private String register;
        private String company_picture;

        public String getCompany_name() {
            return company_name;
        }

        public String getRegister() {
            return register;
        }

        public String getCompany_picture() {
            return company_picture;
        }
    }
}
