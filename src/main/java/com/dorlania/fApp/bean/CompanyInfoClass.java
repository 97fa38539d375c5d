/*
 * Getter-only holder for a company-details reply. It holds a list of rows, each giving the
 * company's picture, names, member, register, type, introduction, address and telephone as
 * strings. It has no ret_code or ret_msg fields, so Gson skips those keys when parsing a reply.
 */
package com.dorlania.fApp.bean;

import java.util.List;

public class CompanyInfoClass {

    /**
     * Null when the parsed reply has no rows key.
     */
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean {

        private String company_picture;
        private String company_name;
        private String member;
        private String register;
        private String legal_name;
        private String company_type;
        private String introduction;
        private String address;
        private String telephone;

        public String getCompany_picture() {
            return company_picture;
        }

        public String getCompany_name() {
            return company_name;
        }

        public String getMember() {
            return member;
        }

        public String getRegister() {
            return register;
        }

        public String getLegal_name() {
            return legal_name;
        }

        public String getCompany_type() {
            return company_type;
        }

        public String getIntroduction() {
            return introduction;
        }

        public String getAddress() {
            return address;
        }

        public String getTelephone() {
            return telephone;
        }
    }
}
