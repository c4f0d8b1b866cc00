package android.support.v7.recyclerview;

/**
 * Resource ids grouped by kind. Each value must match the id in the packaged resource table of the
 * same build, or a lookup finds a different resource or none.
 */
public final class SupportIds {

    public static final class DimenIds {
        public static final int compat_button_inset_horizontal_material = 2131165259;
        public static final int compat_button_inset_vertical_material = 2131165260;
        public static final int compat_button_padding_horizontal_material = 2131165261;
        public static final int compat_button_padding_vertical_material = 2131165262;
        public static final int compat_control_corner_material = 2131165263;
        public static final int fastscroll_default_thickness = 2131165316;
        public static final int fastscroll_margin = 2131165317;
        public static final int fastscroll_minimum_range = 2131165318;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165326;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165327;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165328;
        public static final int notification_action_icon_size = 2131165330;
        public static final int notification_action_text_size = 2131165331;
        public static final int notification_big_circle_margin = 2131165332;
        public static final int notification_content_margin_start = 2131165333;
        public static final int notification_large_icon_height = 2131165334;
        public static final int notification_large_icon_width = 2131165335;
        public static final int notification_main_column_padding_top = 2131165336;
        public static final int notification_media_narrow_margin = 2131165337;
        public static final int notification_right_icon_size = 2131165338;
        public static final int notification_right_side_padding_top = 2131165339;
        public static final int notification_small_icon_background_padding = 2131165340;
        public static final int notification_small_icon_size_as_large = 2131165341;
        public static final int notification_subtext_size = 2131165342;
        public static final int notification_top_pad = 2131165343;
        public static final int notification_top_pad_large_text = 2131165344;
    }

    /**
     * Each int[] lists attribute ids in the order obtainStyledAttributes fills the TypedArray. The
     * Name_attr ints are positions in that array, not ids.
     */
    public static final class StyleableIds {
        /**
         * FontFamily_* indices 0 to 5 address these six entries. Reordering the array without
         * renumbering them reads the wrong attribute.
         */
        public static final int[] FontFamily = new int[]{2130968761, 2130968762, 2130968763, 2130968764, 2130968765, 2130968766};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        /**
         * Three entries, addressed as 0, 1 and 2 by FontFamilyFont_font, _fontStyle and
         * _fontWeight.
         */
        public static final int[] FontFamilyFont = new int[]{2130968759, 2130968767, 2130968768};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * Eleven entries, and the RecyclerView_* indices 0 to 10 follow this order. Orientation is
         * index 0 and descendantFocusability index 1, though they are declared in reverse below.
         */
        public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968807, 2130968948, 2130968970, 2130968976};
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
    }
}
