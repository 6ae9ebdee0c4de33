package com.atinternet.tracker;

/**
 * Stand-in for an AT Internet custom variable (an analytics service that cannot be had here): an
 * id, a value and whether it belongs to the app or the screen.
 */
public class CustomVar {
    public enum CustomVarType {
        App,
        Screen
    }

    private final int varId;
    private final String value;
    private final CustomVarType type;

    CustomVar(int varId, String value, CustomVarType type) {
        this.varId = varId;
        this.value = value;
        this.type = type;
    }

    @Override
    public String toString() {
        return type.name() + varId + "=" + value;
    }
}
