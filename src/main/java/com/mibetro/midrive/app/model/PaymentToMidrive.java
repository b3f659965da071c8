/*
 * Carries a payment type code and an order id, with a toString for logging.
 */
package com.mibetro.midrive.app.model;

/**
 * Payment request from a web page. paymentType 1 is Alipay, 2 WeChat Pay.
 */
public class PaymentToMidrive {

    /**
     * A primitive int, so a request without a type reads as 0, which is neither 1 nor 2.
     */
    private int paymentType;
    private String orderId;

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        // Example: type 1 and order "A1" give PaymentToMidrive{paymentType=1, orderId='A1'}.
        return "PaymentToMidrive{paymentType=" + paymentType + ", orderId='" + orderId + "'}";
    }

}
