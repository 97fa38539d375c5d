/*
 * Holds a reply made of a return code, a message, a count and a list of company rows. Each row
 * carries a name, a register value, a picture path and a type. The class has only plain getters
 * and setters, with no validation or defaults.
 */
package com.dorlania.fApp.bean;

import java.util.List;

public class CompanyShoppingClass {

    /**
     * Return code of the reply, kept as text.
     */
    private String ret_code;
    private String ret_msg;
    /**
     * Count reported by the reply; it is stored independently of how many rows are actually
     * present.
     */
    private int num;
    /**
     * Stays null until setRows is called, so callers must check it before iterating.
     */
    private List<RowsBean> rows;

    public void setRet_code(String ret_code) {
        this.ret_code = ret_code;
    }

    public String getRet_code() {
        return ret_code;
    }

    public void setRet_msg(String ret_msg) {
        this.ret_msg = ret_msg;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    /**
     * One company entry; every field is a String and may be null if never set.
     */
    public static class RowsBean {

        private String company_name;
        private String register;
        private String company_picture;
        private String company_type;

        public String getCompany_name() {
            return company_name;
        }

        public void setCompany_name(String company_name) {
            this.company_name = company_name;
        }

        public String getRegister() {
            return register;
        }

        public void setRegister(String register) {
            this.register = register;
        }

        public String getCompany_picture() {
            return company_picture;
        }

        public void setCompany_picture(String company_picture) {
            this.company_picture = company_picture;
        }

        public String getCompany_type() {
            return company_type;
        }

        public void setCompany_type(String company_type) {
            this.company_type = company_type;
        }
    }
}
