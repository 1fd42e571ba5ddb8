// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

import java.math.BigDecimal;

public class CurrencyValue {
    private final BigDecimal value;
    private final String currencyCode;

    CurrencyValue(BigDecimal value, String currencyCode) {
        this.value = value;
        this.currencyCode = currencyCode;
    }

    public String getValueString() {
        return value.toPlainString();
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
