/*
 * Holds integer view identifiers as compile-time constants for accessibility custom actions,
 * notification layout parts, view tags and other named views. Values rise with the names in
 * alphabetical order, with gaps between some neighbours, so code should refer to each named
 * constant and never compute one id from another.
 */
package app.core;

public final class ViewIds {
    public static final int accessibility_action_clickable_span = 2131361832;
    /**
     * Thirty-two custom action slots, numbered 0 through 31, fill one consecutive run of ids from
     * 2131361833 to 2131361864.
     */
    public static final int accessibility_custom_action_0 = 2131361833;
    public static final int accessibility_custom_action_1 = 2131361834;
    /**
     * Ordering is by name, not by number: _10 gets 2131361835, right after _1, while _2 only comes
     * at 2131361845, so subtracting the first slot's id does not give the slot number.
     */
    public static final int accessibility_custom_action_10 = 2131361835;
    public static final int accessibility_custom_action_11 = 2131361836;
    public static final int accessibility_custom_action_12 = 2131361837;
    public static final int accessibility_custom_action_13 = 2131361838;
    public static final int accessibility_custom_action_14 = 2131361839;
    public static final int accessibility_custom_action_15 = 2131361840;
    public static final int accessibility_custom_action_16 = 2131361841;
    public static final int accessibility_custom_action_17 = 2131361842;
    public static final int accessibility_custom_action_18 = 2131361843;
    public static final int accessibility_custom_action_19 = 2131361844;
    /**
     * Slot _2 follows _19 and takes the value one past 2131361844.
     */
    public static final int accessibility_custom_action_2 = 2131361845;
    public static final int accessibility_custom_action_20 = 2131361846;
    public static final int accessibility_custom_action_21 = 2131361847;
    public static final int accessibility_custom_action_22 = 2131361848;
    public static final int accessibility_custom_action_23 = 2131361849;
    public static final int accessibility_custom_action_24 = 2131361850;
    public static final int accessibility_custom_action_25 = 2131361851;
    public static final int accessibility_custom_action_26 = 2131361852;
    public static final int accessibility_custom_action_27 = 2131361853;
    public static final int accessibility_custom_action_28 = 2131361854;
    public static final int accessibility_custom_action_29 = 2131361855;
    public static final int accessibility_custom_action_3 = 2131361856;
    public static final int accessibility_custom_action_30 = 2131361857;
    public static final int accessibility_custom_action_31 = 2131361858;
    /**
     * Slots _4 through _9 take the last six ids of the run, ending at 2131361864.
     */
    public static final int accessibility_custom_action_4 = 2131361859;
    public static final int accessibility_custom_action_5 = 2131361860;
    public static final int accessibility_custom_action_6 = 2131361861;
    public static final int accessibility_custom_action_7 = 2131361862;
    public static final int accessibility_custom_action_8 = 2131361863;
    public static final int accessibility_custom_action_9 = 2131361864;
    /**
     * From here the ids are no longer consecutive: action_container is 2131361886 and
     * action_divider is 2131361888, skipping one value.
     */
    public static final int action_container = 2131361886;
    public static final int action_divider = 2131361888;
    public static final int action_image = 2131361889;
    public static final int action_text = 2131361895;
    public static final int actions = 2131361896;
    /**
     * async and blocking sit next to each other in this list but are far apart in value, at
     * 2131361948 and 2131361982.
     */
    public static final int async = 2131361948;
    public static final int blocking = 2131361982;
    public static final int chronometer = 2131362133;
    public static final int dialog_button = 2131362261;
    public static final int forever = 2131362430;
    public static final int icon = 2131362514;
    public static final int icon_group = 2131362515;
    public static final int info = 2131362528;
    public static final int italic = 2131362601;
    public static final int item_touch_helper_previous_elevation = 2131362605;
    /**
     * line1 and line3 hold consecutive values, 2131362642 and 2131362643.
     */
    public static final int line1 = 2131362642;
    public static final int line3 = 2131362643;
    public static final int normal = 2131362777;
    /**
     * The three notification constants form a consecutive run from 2131362783 to 2131362785.
     */
    public static final int notification_background = 2131362783;
    public static final int notification_main_column = 2131362784;
    public static final int notification_main_column_container = 2131362785;
    public static final int right_icon = 2131362934;
    public static final int right_side = 2131362935;
    /**
     * The tag constants run from 2131363135 to 2131363146, with gaps after pane_title and after
     * screen_reader_focusable.
     */
    public static final int tag_accessibility_actions = 2131363135;
    public static final int tag_accessibility_clickable_spans = 2131363136;
    public static final int tag_accessibility_heading = 2131363137;
    public static final int tag_accessibility_pane_title = 2131363138;
    public static final int tag_screen_reader_focusable = 2131363142;
    public static final int tag_transition_group = 2131363144;
    public static final int tag_unhandled_key_event_manager = 2131363145;
    public static final int tag_unhandled_key_listeners = 2131363146;
    /**
     * text and text2 hold consecutive values, 2131363165 and 2131363166.
     */
    public static final int text = 2131363165;
    public static final int text2 = 2131363166;
    public static final int time = 2131363192;
    /**
     * title, at 2131363194, is the largest value in the list.
     */
    public static final int title = 2131363194;
}
