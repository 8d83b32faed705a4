/*
 * Payment method constants, matched by name against MarketItem's marketkey JSON value.
 */
package app.market.model;

public enum PaymentMethod {
    ETH,
    PAYPAL,
    WOW,
    CASH,
    WAT,
    OTHER,
    NONE;
}
