/*
 * Serializable purchase-option record with one public field per attribute. It keeps amounts and
 * currency codes side by side for several currencies, plus a current amount and currency pair, a
 * channel number and an outlets flag.
 */
package com.talsafen.sfly.data.bean;

import java.io.Serializable;

public class GoodsBean implements Serializable{

    private static final long serialVersionUID = 1L;

    public String id;
    public String gw_id;
    public int alipay_channel;
    public String region;
    public String amount_org;
    public String name;
    public String amount;
    public String color;
    public String first_pay_gift;
    public String amount_rmb;
    public String amount_rs;
    public String currency_rmb;
    public String goods;
    public String currency;
    public String currency_rs;
    public String amount_dollar;
    public String currency_dollar;
    public boolean outlets;
    public String curAmount;
    public String curCurrency;

    /**
     * The text leaves out gw_id, alipay_channel, region, amount_org, outlets, curAmount and
     * curCurrency, so it does not reflect every field.
     */
    @Override
    public String toString() {
        return "GoodsBean [id=" + id + ", name=" + name + ", amount="
                + amount + ", color=" + color + ", first_pay_gift="
                + first_pay_gift + ", amount_rmb=" + amount_rmb
                + ", currency_rmb=" + currency_rmb + ", goods=" + goods
                + ", currency_dollar=" + currency_dollar + ", currency="
                + currency + ", amount_dollar=" + amount_dollar
                + ",amount_rs="+amount_rs+",currency_rs="+currency_rs+"]";
    }

}
