package com.dorlania.fApp.bean;

/**
 * The listed-products reply (search300020) has the same keys as the all-products reply, less
 * product_status.
 */
public class CompanyProductClass extends ProductFragmentClass {
}
