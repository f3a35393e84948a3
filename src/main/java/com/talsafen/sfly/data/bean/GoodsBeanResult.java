/*
 * Serializable wrapper pairing a channel number with a list of GoodsBean purchase options.
 */
package com.talsafen.sfly.data.bean;

import java.io.Serializable;
import java.util.List;

public class GoodsBeanResult implements Serializable{
   
    private static final long serialVersionUID = 1L;
    public int alipay_channel;
    public List<GoodsBean> goods;

}
