/*
 * One boolean flag read through isSuccess; it stays false unless something sets the field.
 */
package cn.solvavan.app.bean;

/**
 * Event telling a paying screen whether its payment succeeded.
 */
public class SuccessBean {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
