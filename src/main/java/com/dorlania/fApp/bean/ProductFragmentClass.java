/*
 * Holds a paged product-list reply: a return code and message, a num value and the rows, where
 * each row gives one product's id, name, picture, monthly sales, stock count, price, freight and
 * status. Every row value is kept as a String, so callers that need numbers must parse them
 * themselves.
 */
package com.dorlania.fApp.bean;

import java.util.List;

public class ProductFragmentClass {

    private String ret_code;
    private String ret_msg;
    /**
     * num is the only numeric field in the reply; every other value, prices included, stays text.
     */
    private int num;
    private List<RowsBean> rows;

    public String getRet_code() {
        return ret_code;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public int getNum() {
        return num;
    }

    /**
     * Returns null when nothing set rows, since no constructor or setter assigns it.
     */
    public List<RowsBean> getRows() {
        return rows;
    }

    /**
     * One product entry of rows; with no setters or constructor, its fields stay null unless
     * filled by reflection, as a JSON mapper does.
     */
    public static class RowsBean {

        private String product_id;
        private String product_name;
        private String product_picture;
        private String month_sales;
        private String count;
        private String price;
        private String freight;
        private String product_status;

        public String getProduct_id() {
            return product_id;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getProduct_picture() {
            return product_picture;
        }

        public String getMonth_sales() {
            return month_sales;
        }

        public String getCount() {
            return count;
        }

        public String getPrice() {
            return price;
        }

        public String getFreight() {
            return freight;
        }

        public String getProduct_status() {
            return product_status;
        }
    }
}
