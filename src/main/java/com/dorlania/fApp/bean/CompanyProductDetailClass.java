/*
 * Reply holder for a product-detail request, with ret_code, ret_msg and rows. Each row gives the
 * picture, name, price and freight, all as strings. Fields are named after the JSON keys, so a
 * reflective parser fills them.
 */
package com.dorlania.fApp.bean;

import java.util.List;

public class CompanyProductDetailClass {

    private String ret_code;
    private String ret_msg;
    private List<RowsBean> rows;

    public String getRet_code() {
        return ret_code;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean {

        private String product_picture;
        private String product_name;
        private String price;
        private String freight;

        public String getProduct_picture() {
            return product_picture;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getPrice() {
            return price;
        }

        public String getFreight() {
            return freight;
        }
    }
}
