/*
 * Empty marker interface implemented by voucher views such as CLVoucherDashletView.
 */
package com.zennoza.ui;

public interface IVoucherDashlet {
}
