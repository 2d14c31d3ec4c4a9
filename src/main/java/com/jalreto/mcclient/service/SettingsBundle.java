/*
 * Carries settings from the service to the GUI in four strings and five raw lists. It is
 * Serializable with a fixed serialVersionUID. The constructor gives every list an empty ArrayList
 * with capacity 4, so no list starts null, while the strings start null.
 */
package com.jalreto.mcclient.service;

import java.io.Serializable;
import java.util.ArrayList;

/** Structure for moving settings data from service to GUI. */
public final class SettingsBundle implements Serializable {

    public String firstText;
    public String secondText;
    public String thirdText;
    public String fourthText;
    public ArrayList firstList;
    public ArrayList secondList;
    public ArrayList thirdList;
    public ArrayList fourthList;
    public ArrayList fifthList;
    private static final long serialVersionUID = -1552440335472255671L;

    public SettingsBundle() {
        firstList = new ArrayList(4);
        secondList = new ArrayList(4);
        thirdList = new ArrayList(4);
        fourthList = new ArrayList(4);
        fifthList = new ArrayList(4);
    }
}
