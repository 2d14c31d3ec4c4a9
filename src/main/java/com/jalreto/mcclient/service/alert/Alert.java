package com.jalreto.mcclient.service.alert;

/**
 * An alert carried in a NOTIFY body (for example "CallReverse" or "CallWaiting"), with the
 * number and name of the party it is about.
 */
public final class Alert {

    private final String type;
    private final String number;
    private final String name;

    public Alert(String type, String number, String name) {
        this.type = type;
        this.number = number;
        this.name = name;
    }

    public final String getType() {
        return type;
    }

    public final String getNumber() {
        return number;
    }

    public final String getName() {
        return name;
    }

    @Override
    public final String toString() {
        return "Alert[" + type + ", " + number + ", " + name + "]";
    }
}
