/*
 * Serializable order record whose getters format stored values for display. Times are kept as Unix
 * seconds and shown as yyyy-MM-dd HH:mm:ss in the device's default time zone. The paid amount is
 * kept as a string counting hundredths and shown with two decimals.
 */
package com.talsafen.sfly.data.bean;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyOrderBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String channel;
    private long buyTime;
    private String orderId;
    private String orderType;
    private String effictiveDuring;
    public String color;
    public String goods;
    public String currency;

    private String paidMoney;
    private String userName;

	/**
	 * Multiplies by 1000 in long arithmetic, so 1500000000 seconds becomes 1500000000000
	 * milliseconds without overflow.
	 */
	public String getBuyTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
		.format(new Date(buyTime * 1000l));
	}

	public void setBuyTime(long buyTime) {
		this.buyTime = buyTime;
	}




    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    /**
     * effictiveDuring must parse as an int; null or non-numeric text throws NumberFormatException.
     */
    public String getEffictiveDuring() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Integer.valueOf(effictiveDuring) * 1000l));
    }

    public void setEffictiveDuring(String effictiveDuring) {
        this.effictiveDuring = effictiveDuring;
    }

    /**
     * Example: "1999" becomes 19.99 and "5" becomes 0.05; null or non-numeric text throws.
     */
    public String getPaidMoney() {
        return new DecimalFormat("0.00").format(Float.valueOf(paidMoney)/100.0f);
    }

    public void setPaidMoney(String paidMoney) {
        this.paidMoney = paidMoney;
    }

    public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}


}
