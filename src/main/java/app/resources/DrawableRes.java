/*
 * Maps drawable resource names to fixed int identifiers, held as public static final fields that
 * other code reads by name. Most fields get their value in the declaration, and the rest are blank
 * finals assigned in the static block at the end of the class, so the two groups behave
 * differently at compile time. In declaration order the values strictly ascend. They run without a
 * gap from 2131230744 to 2131230829, then form the runs 2131230901 to 2131230908, 2131231264 to
 * 2131231275, and 2131231426 to 2131231427. No value repeats, so each identifier leads back to
 * exactly one name.
 */
package app.resources;

/**
 * The class holds only static int fields, and being final it cannot be subclassed; code reads a
 * field by qualifying it with the class name, with no instance needed.
 */
public final class DrawableRes{

	/**
	 * Blank final that receives 2131230744 in the static block, one below the 2131230745 of the
	 * next field, which keeps the ascending order. Java requires every blank static final to be
	 * assigned exactly once by the end of static initialisation, so dropping or repeating that
	 * assignment stops compilation.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha;
    /**
     * Initialised in place with a literal, so it is a compile-time constant: javac copies
     * 2131230745 into every class that reads it, and it may label a switch case. A changed value
     * therefore reaches a caller only after that caller is recompiled.
     */
    public static final int abc_action_bar_item_background_material = 2131230745;
    public static final int abc_btn_borderless_material;
    public static final int abc_btn_check_material;
    public static final int abc_btn_check_material_anim;

    /**
     * Consecutive values 2131230749 and 2131230750, even though the name suffixes jump from 000 to
     * 015; the identifier follows the declaration position, not the suffix.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230749;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230750;
    public static final int abc_btn_colored_material;

    public static final int abc_btn_default_mtrl_shape;
    public static final int abc_btn_radio_material;
    public static final int abc_btn_radio_material_anim;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230755;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230756;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230757;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230758;
    public static final int abc_cab_background_internal_bg;
    public static final int abc_cab_background_top_material;

    public static final int abc_cab_background_top_mtrl_alpha;
    public static final int abc_control_background_material = 2131230762;
    public static final int abc_dialog_material_background;

    public static final int abc_edit_text_material;
    public static final int abc_ic_ab_back_material = 2131230765;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230766;
    public static final int abc_ic_clear_material = 2131230767;

    public static final int abc_ic_commit_search_api_mtrl_alpha;
    public static final int abc_ic_go_search_api_material = 2131230769;

    public static final int abc_ic_menu_copy_mtrl_am_alpha;
    public static final int abc_ic_menu_cut_mtrl_alpha;
    public static final int abc_ic_menu_overflow_material = 2131230772;
    public static final int abc_ic_menu_paste_mtrl_am_alpha;
    public static final int abc_ic_menu_selectall_mtrl_alpha;
    public static final int abc_ic_menu_share_mtrl_alpha;
    public static final int abc_ic_search_api_material = 2131230776;

    public static final int abc_ic_star_black_16dp = 2131230777;
    public static final int abc_ic_star_black_36dp = 2131230778;
    public static final int abc_ic_star_black_48dp = 2131230779;

    public static final int abc_ic_star_half_black_16dp = 2131230780;
    public static final int abc_ic_star_half_black_36dp = 2131230781;
    public static final int abc_ic_star_half_black_48dp = 2131230782;
    public static final int abc_ic_voice_search_api_material = 2131230783;
    public static final int abc_item_background_holo_dark = 2131230784;
    public static final int abc_item_background_holo_light = 2131230785;
    public static final int abc_list_divider_material = 2131230786;
    /**
     * Assigned 2131230787 below, which places it between abc_list_divider_material at 2131230786
     * and abc_list_focused_holo at 2131230788, so its value still sits in declaration order.
     */
    public static final int abc_list_divider_mtrl_alpha;
    public static final int abc_list_focused_holo = 2131230788;
    public static final int abc_list_longpressed_holo = 2131230789;
    public static final int abc_list_pressed_holo_dark = 2131230790;
    public static final int abc_list_pressed_holo_light = 2131230791;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230792;
    public static final int abc_list_selector_background_transition_holo_light = 2131230793;
    public static final int abc_list_selector_disabled_holo_dark = 2131230794;
    public static final int abc_list_selector_disabled_holo_light = 2131230795;
    public static final int abc_list_selector_holo_dark = 2131230796;
    public static final int abc_list_selector_holo_light = 2131230797;
    public static final int abc_menu_hardkey_panel_mtrl_mult;
    public static final int abc_popup_background_mtrl_mult;
    public static final int abc_ratingbar_indicator_material;
    public static final int abc_ratingbar_material;
    public static final int abc_ratingbar_small_material;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230803;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230804;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230805;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230806;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230807;
    public static final int abc_seekbar_thumb_material;
    public static final int abc_seekbar_tick_mark_material;
    public static final int abc_seekbar_track_material;
    public static final int abc_spinner_mtrl_am_alpha;

    public static final int abc_spinner_textfield_background_material;
    public static final int abc_switch_thumb_material;
    public static final int abc_switch_track_mtrl_alpha;
    public static final int abc_tab_indicator_material;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230816;
    public static final int abc_text_cursor_material;
    public static final int abc_text_select_handle_left_mtrl_dark;
    public static final int abc_text_select_handle_left_mtrl_light;
    public static final int abc_text_select_handle_middle_mtrl_dark;
    public static final int abc_text_select_handle_middle_mtrl_light;
    public static final int abc_text_select_handle_right_mtrl_dark;
    public static final int abc_text_select_handle_right_mtrl_light;
    public static final int abc_textfield_activated_mtrl_alpha;
    public static final int abc_textfield_default_mtrl_alpha;
    public static final int abc_textfield_search_activated_mtrl_alpha;
    public static final int abc_textfield_search_default_mtrl_alpha;
    public static final int abc_textfield_search_material;
    /**
     * 2131230829 closes the unbroken run that began at 2131230744: 86 values, 45 of them assigned
     * in the static block and 41 initialised in place.
     */
    public static final int abc_vector_test = 2131230829;
    /**
     * The values jump here from 2131230829 to 2131230901; the numbers in between are not declared
     * in this class, and the btn_ entries form their own run up to 2131230908.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230901;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230902;
    public static final int btn_checkbox_unchecked_mtrl = 2131230903;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230904;
    public static final int btn_radio_off_mtrl = 2131230905;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230906;
    public static final int btn_radio_on_mtrl = 2131230907;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230908;
    /**
     * Another jump, to the run 2131231264 to 2131231275 shared by the notification and notify
     * entries; all of them are compile-time constants and none appear in the static block.
     */
    public static final int notification_action_background = 2131231264;
    public static final int notification_bg = 2131231265;
    public static final int notification_bg_low = 2131231266;
    public static final int notification_bg_low_normal = 2131231267;
    public static final int notification_bg_low_pressed = 2131231268;
    public static final int notification_bg_normal = 2131231269;
    public static final int notification_bg_normal_pressed = 2131231270;
    public static final int notification_icon_background = 2131231271;
    public static final int notification_template_icon_bg = 2131231272;
    public static final int notification_template_icon_low_bg = 2131231273;
    public static final int notification_tile_bg = 2131231274;
    public static final int notify_panel_notification_icon_bg = 2131231275;

    /**
     * 2131231426 here and 2131231427 on the next line are the two highest values in the class.
     */
    public static final int tooltip_frame_dark = 2131231426;
    public static final int tooltip_frame_light = 2131231427;

    static {
        // Runs once, when the JVM initialises the class on first active use, such as the first
        // read of a field that is not a compile-time constant. Fields assigned here are not
        // constant expressions, so callers fetch them at run time: a new value here needs only
        // this class rebuilt, but these fields cannot serve as switch case labels.
        abc_ab_share_pack_mtrl_alpha = 2131230744;
        abc_btn_borderless_material = 2131230746;
        abc_btn_check_material = 2131230747;
        abc_btn_check_material_anim = 2131230748;
        abc_btn_colored_material = 2131230751;
        abc_btn_default_mtrl_shape = 2131230752;
        abc_btn_radio_material = 2131230753;
        abc_btn_radio_material_anim = 2131230754;
        abc_cab_background_internal_bg = 2131230759;
        abc_cab_background_top_material = 2131230760;
        abc_cab_background_top_mtrl_alpha = 2131230761;
        abc_dialog_material_background = 2131230763;
        abc_edit_text_material = 2131230764;
        abc_ic_commit_search_api_mtrl_alpha = 2131230768;
        abc_ic_menu_copy_mtrl_am_alpha = 2131230770;
        abc_ic_menu_cut_mtrl_alpha = 2131230771;
        abc_ic_menu_paste_mtrl_am_alpha = 2131230773;
        abc_ic_menu_selectall_mtrl_alpha = 2131230774;
        abc_ic_menu_share_mtrl_alpha = 2131230775;
        abc_list_divider_mtrl_alpha = 2131230787;
        abc_menu_hardkey_panel_mtrl_mult = 2131230798;
        abc_popup_background_mtrl_mult = 2131230799;
        abc_ratingbar_indicator_material = 2131230800;
        abc_ratingbar_material = 2131230801;
        abc_ratingbar_small_material = 2131230802;
        abc_seekbar_thumb_material = 2131230808;
        abc_seekbar_tick_mark_material = 2131230809;
        abc_seekbar_track_material = 2131230810;
        abc_spinner_mtrl_am_alpha = 2131230811;
        abc_spinner_textfield_background_material = 2131230812;
        abc_switch_thumb_material = 2131230813;
        abc_switch_track_mtrl_alpha = 2131230814;
        abc_tab_indicator_material = 2131230815;
        abc_text_cursor_material = 2131230817;
        abc_text_select_handle_left_mtrl_dark = 2131230818;
        abc_text_select_handle_left_mtrl_light = 2131230819;
        abc_text_select_handle_middle_mtrl_dark = 2131230820;
        abc_text_select_handle_middle_mtrl_light = 2131230821;
        abc_text_select_handle_right_mtrl_dark = 2131230822;
        abc_text_select_handle_right_mtrl_light = 2131230823;
        abc_textfield_activated_mtrl_alpha = 2131230824;
        abc_textfield_default_mtrl_alpha = 2131230825;
        abc_textfield_search_activated_mtrl_alpha = 2131230826;
        abc_textfield_search_default_mtrl_alpha = 2131230827;
        // Last of 45 assignments, one for every blank final declared above; a field that already
        // has an initialiser cannot be assigned here as well.
        abc_textfield_search_material = 2131230828;
    }
}
