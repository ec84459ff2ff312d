/*
 * Gets the orders; GetOrderRunnable passes null on failure, on the main thread.
 */
package cn.dralalio.tujing.pay.alipay;

import cn.dralalio.tujing.bean.Order;

import java.util.List;

public interface GetOrderInfoListen {
    void getResult(List<Order> list);
}
