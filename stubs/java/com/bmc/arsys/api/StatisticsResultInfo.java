// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

public class StatisticsResultInfo {
    private final Value result;

    StatisticsResultInfo(Value result) {
        this.result = result;
    }

    public Value getResult() {
        return result;
    }
}
