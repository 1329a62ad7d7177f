/*
 * A single int amount, written through setCountMoney; the class has no getter.
 */
package cn.solvavan.app.bean;

/**
 * Event posted on the EventBus after a top-up succeeds: the amount topped up, in whole yuan.
 */
public class MoneyBean {
    private int countMoney;

    public void setCountMoney(int countMoney) {
        this.countMoney = countMoney;
    }
}
