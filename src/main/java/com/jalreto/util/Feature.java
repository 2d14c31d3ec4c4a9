package com.jalreto.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * One PBX feature of the DTMF feature file. Each feature is one CSV line between the two
 * "# DTMFLIST" lines, for example "Handover,01,01,1,11000001,0,-,0,FDial:Dial,":
 * <ol start="0">
 * <li>name</li>
 * <li>type, passed on with the DTMF sequence when it is sent</li>
 * <li>id (the display name is the string DTMF_ID_&lt;id&gt;)</li>
 * <li>active flag (1 = active)</li>
 * <li>in-call/range code for FeatureManager.isInCall and isInRange ("0" = not in call)</li>
 * <li>id of the parent feature (0 = top level of the menu)</li>
 * <li>flags, "-" for none: H = hidden</li>
 * <li>dial mode (1 = a check sum is appended to the entered number)</li>
 * <li>DTMF sequence, with the placeholders NUMBER, TAKENUMBER, DESKNUMBER, FASTFORWARDNUMBER,
 * VOICEMAILNUMBER, DATEDDMM (or DATE), DATEMMDD, TIMEHHMM (or TIME), TIMEMMHH (as
 * DtmfHelper.formatDialString fills them) or an action such as "FDial:Dial"</li>
 * <li>PBX index</li>
 * </ol>
 */
public final class Feature {

    private static final String SEPARATOR = ",";
    private static final long NO_ID = -1;
    private static final long ROOT_PARENT_ID = 0;

    private final String name;
    private final int type;
    private final long id;
    private final boolean active;
    private final String code;
    private final long parentId;
    private final String flags;
    private final boolean dialMode;
    private final String dtmfSequence;
    private final String pbxIndex;

    /** The list the feature was read into; the parent is looked up there. */
    private final Vector source;

    /** Filled by the features menu when it builds the menu tree. */
    private final List<Feature> subFeatures = new ArrayList<Feature>();

    private Feature(String[] fields, Vector source) {
        this.name = field(fields, 0);
        this.type = (int) parseNumber(field(fields, 1), 0);
        this.id = parseNumber(field(fields, 2), NO_ID);
        this.active = "1".equals(field(fields, 3));
        this.code = field(fields, 4);
        this.parentId = parseNumber(field(fields, 5), NO_ID);
        this.flags = field(fields, 6);
        this.dialMode = "1".equals(field(fields, 7));
        this.dtmfSequence = field(fields, 8);
        this.pbxIndex = field(fields, 9);
        this.source = source;
    }

    private static String field(String[] fields, int index) {
        return index < fields.length ? fields[index].trim() : "";
    }

    /** Numbers that do not parse (empty fields) give the default. */
    private static long parseNumber(String s, long defaultValue) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Parses one line of the feature file.
     *
     * @param line the CSV line
     * @param current the feature list the feature belongs to
     */
    public static Feature fromLine(String line, Vector current) {
        return new Feature((line == null ? "" : line).split(SEPARATOR, -1), current);
    }

    /**
     * @return the first feature with this id, or a feature whose getId() is -1 when there is none
     */
    public static Feature findById(long id, Vector features) {
        if (features != null) {
            for (Iterator it = features.iterator(); it.hasNext();) {
                Feature feature = (Feature) it.next();
                if (feature.getId() == id) {
                    return feature;
                }
            }
        }
        return new Feature(new String[] { "", "", String.valueOf(NO_ID) }, features);
    }

    /**
     * @return the first feature with this name or display name, or null
     */
    public static Feature findByName(String name, Vector features) {
        if (name == null || features == null) {
            return null;
        }
        for (Iterator it = features.iterator(); it.hasNext();) {
            Feature feature = (Feature) it.next();
            if (name.equals(feature.getName())) {
                return feature;
            }
        }
        for (Iterator it = features.iterator(); it.hasNext();) {
            Feature feature = (Feature) it.next();
            if (name.equals(feature.getDisplayName())) {
                return feature;
            }
        }
        return null;
    }

    /**
     * @return the features whose parent is the given feature, in list order
     */
    public static Vector<Feature> findSubFeatures(Feature parent, Vector<Feature> features) {
        Vector<Feature> result = new Vector<Feature>();
        if (features != null) {
            for (Iterator it = features.iterator(); it.hasNext();) {
                Feature feature = (Feature) it.next();
                if (feature != parent && feature.parentId == parent.getId()) {
                    result.addElement(feature);
                }
            }
        }
        return result;
    }

    public long getId() {
        return id;
    }

    /** @return the name given in the feature file */
    public String getName() {
        return name;
    }

    /** @return the localized name (string DTMF_ID_&lt;id&gt;), or the name of the file */
    public String getDisplayName() {
        String displayName = null;
        try {
            int resId = StringUtils.toResourceId((int) id);
            if (resId != -1) {
                displayName = StringUtils.getContext().getString(resId);
            }
        } catch (Exception e) {
            // no resource found: the name of the file is used
        }
        return StringUtils.isEmpty(displayName) ? name : displayName;
    }

    /** @return the name of the top-level feature this feature belongs to */
    public String getCategory() {
        Feature feature = this;
        Feature parent = feature.getParent();
        // Bounded by the list size, so a parent cycle in the file cannot loop forever.
        int steps = source == null ? 0 : source.size();
        while (parent != null && steps-- > 0) {
            feature = parent;
            parent = feature.getParent();
        }
        return feature.getName();
    }

    public String getPbxIndex() {
        return pbxIndex;
    }

    public String getDtmfSequence() {
        return dtmfSequence;
    }

    /** @return the in-call/range code */
    public String getCode() {
        return code;
    }

    /** @return true if a check sum is appended to the number entered for the feature */
    public boolean getDialMode() {
        return dialMode;
    }

    /** @return the type, passed to the service together with the DTMF sequence */
    public int getType() {
        return type;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isHidden() {
        return flags.indexOf('H') >= 0;
    }

    /** @return true if the feature's number is the take number (TAKENUMBER) */
    public boolean isLocked() {
        return hasPlaceholder("TAKENUMBER");
    }

    /** @return true if the user picks a date, day first (DATEDDMM, or DATE) */
    public boolean isRootFeature() {
        return hasPlaceholder("DATE") && !hasPlaceholder("DATEMMDD") && !hasPlaceholder("NUMBER");
    }

    /** @return true if the user picks a date, month first (DATEMMDD) */
    public boolean isEnabled() {
        return hasPlaceholder("DATEMMDD") && !hasPlaceholder("NUMBER");
    }

    /** @return true if the user picks a time, hour first (TIMEHHMM, or TIME) */
    public boolean isVisible() {
        return hasPlaceholder("TIME") && !hasPlaceholder("TIMEMMHH") && !hasPlaceholder("NUMBER");
    }

    /** @return true if the user picks a time, minute first (TIMEMMHH) */
    public boolean isCallRelated() {
        return hasPlaceholder("TIMEMMHH") && !hasPlaceholder("NUMBER");
    }

    private boolean hasPlaceholder(String placeholder) {
        return dtmfSequence.toUpperCase().contains(placeholder);
    }

    /** @return true for features on the top level of the menu */
    public boolean isMenuItem() {
        return parentId == ROOT_PARENT_ID;
    }

    /** @return true for features below another feature */
    public boolean isSubFeature() {
        return parentId > ROOT_PARENT_ID;
    }

    /** @return true for features that have sub features */
    public boolean isSubMenu() {
        return !subFeatures.isEmpty() || !findSubFeatures(this, source).isEmpty();
    }

    /**
     * @return true for features whose action needs a number, date or time from the user first
     *         (the features menu's number features: picker or dialer before sending); plain DTMF
     *         codes are sent at once
     */
    public boolean isActionFeature() {
        return isNumberInput() || isDeskNumber() || isRootFeature() || isEnabled() || isVisible()
                || isCallRelated();
    }

    /** @return true if the user enters a number for the feature (NUMBER or FASTFORWARDNUMBER) */
    public boolean isNumberInput() {
        String seq = dtmfSequence.toUpperCase();
        return seq.contains("NUMBER") && !seq.contains("DESKNUMBER") && !seq.contains("TAKENUMBER")
                && !seq.contains("VOICEMAILNUMBER");
    }

    /** @return true if the feature takes the desk phone number */
    public boolean isDeskNumber() {
        return dtmfSequence.toUpperCase().contains("DESKNUMBER");
    }

    /** @return the sub features attached by the menu tree */
    public List<Feature> getSubFeatures() {
        return subFeatures;
    }

    /** @return the parent feature, or null for top-level features and unknown parents */
    public Feature getParent() {
        if (parentId <= ROOT_PARENT_ID || parentId == id) {
            return null;
        }
        Feature parent = findById(parentId, source);
        return parent.getId() == NO_ID ? null : parent;
    }
}
