package com.ralvinix.amcplus.gui;

/** 
 * Resource IDs for dimensions.
 */
public final class DimenResources {
    /**
     * Eight consecutive IDs start at 2131361792. footer_line_height (2131361793) precedes
     * footer_indicator_height (2131361794), though it sorts after it here.
     */
    public static final int default_title_indicator_clip_padding = 2131361792;
    public static final int default_title_indicator_footer_indicator_height = 2131361794;
    public static final int default_title_indicator_footer_indicator_underline_padding = 2131361795;
    public static final int default_title_indicator_footer_line_height = 2131361793;
    public static final int default_title_indicator_footer_padding = 2131361796;
    public static final int default_title_indicator_text_size = 2131361797;
    public static final int default_title_indicator_title_padding = 2131361798;
    public static final int default_title_indicator_top_padding = 2131361799;
}
