package com.ralvinix.amcplus.gui;

/** 
 * Resource IDs for arrays.
 */
public final class ArrayResources {
    public static final int ralvinix_dialmode = 2131165192;
    public static final int ralvinix_dialmode_value = 2131165193;
    /**
     * These are listed by name, not ID: auto_handover is 2131165195, while call_type_preselection
     * below is 2131165194.
     */
    public static final int auto_handover = 2131165195;
    public static final int call_type_preselection = 2131165194;
    /**
     * Each _value array takes the next ID after its partner, e.g. dial_modes 2131165190 and
     * dial_modes_value 2131165191.
     */
    public static final int dial_modes = 2131165190;
    public static final int dial_modes_value = 2131165191;
    public static final int gprs_settings = 2131165188;
    public static final int gprs_settings_value = 2131165189;
    public static final int history_types = 2131165201;
    public static final int jitter_buffer = 2131165196;
    public static final int log_level = 2131165184;
    public static final int log_level_value = 2131165185;
    public static final int mic_volume = 2131165202;
    public static final int mic_volume_value = 2131165203;
    public static final int network_modes = 2131165186;
    public static final int network_modes_value = 2131165187;
    public static final int presence_states = 2131165200;
    public static final int protocols = 2131165197;
    public static final int voip_codecs_cpu_fast = 2131165198;
    public static final int voip_codecs_cpu_slow = 2131165199;
}
