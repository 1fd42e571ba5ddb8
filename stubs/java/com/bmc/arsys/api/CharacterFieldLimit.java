// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

public class CharacterFieldLimit extends FieldLimit {
    private final int maxLength;

    CharacterFieldLimit(int maxLength) {
        super(4);
        this.maxLength = maxLength;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
