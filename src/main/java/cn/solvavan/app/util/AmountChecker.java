/*
 * One stateless static check on typed amounts.
 */
package cn.solvavan.app.util;

import java.math.BigDecimal;

/**
 * Checks money amounts the user types.
 */
public class AmountChecker {

    /**
     * True for a positive amount in yuan with at most two decimals, e.g. "50" or "10.5".
     */
    public static boolean isValidAmount(String amount) {
        // matches needs the whole string to fit, so "10.555", ".5" and "-1" fail. "0" and "0.00"
        // fit the pattern but have signum 0, so they are rejected. The regex runs first, so the
        // BigDecimal constructor only ever gets digits.
        return amount != null && amount.matches("\\d+(\\.\\d{1,2})?")
                && new BigDecimal(amount).signum() > 0;
    }
}
