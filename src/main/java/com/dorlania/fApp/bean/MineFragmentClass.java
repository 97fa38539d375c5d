/*
 * Reply holder with a ret_code and rows, each row carrying the company picture, company name,
 * legal name and member as strings. It has no ret_msg field, so Gson skips that key when parsing.
 */
package com.dorlania.fApp.bean;

import java.util.List;

public class MineFragmentClass {

    private String ret_code;
    private List<RowsBean> rows;

    public String getRet_code() {
        return ret_code;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean {

        private String company_picture;
        private String company_name;
        private String legal_name;
        private String member;

        public String getCompany_picture() {
            return company_picture;
        }

        public String getCompany_name() {
            return company_name;
        }

        public String getLegal_name() {
            return legal_name;
        }

        public String getMember() {
            return member;
        }
    }
}
