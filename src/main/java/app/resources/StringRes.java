/*
 * Maps string resource names to int identifiers in the same pattern: literal constants plus blank
 * finals filled in by the static block. In declaration order the values ascend, running without a
 * gap from 2131755032 to 2131755058, followed by 2131755350 and 2131755357.
 */
package app.resources;

public final class StringRes{

	public static final int abc_action_bar_home_description = 2131755032;

    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = 2131755034;
    public static final int abc_action_mode_done = 2131755035;
    public static final int abc_activity_chooser_view_see_all = 2131755036;
    public static final int abc_activitychooserview_choose_application = 2131755037;

    public static final int abc_capital_off = 2131755038;
    public static final int abc_capital_on = 2131755039;
    /**
     * The ten shortcut-label fields starting here are all blank finals, and the static block gives
     * them the consecutive values 2131755040 through 2131755049.
     */
    public static final int abc_menu_alt_shortcut_label;

    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;

    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;

    public static final int abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label;

    public static final int abc_search_hint = 2131755050;
    public static final int abc_searchview_description_clear = 2131755051;

    public static final int abc_searchview_description_query = 2131755052;
    /**
     * Set to 2131755053 below, between the query entry at 2131755052 and the submit entry at
     * 2131755054.
     */
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit = 2131755054;

    public static final int abc_searchview_description_voice = 2131755055;
    public static final int abc_shareactionprovider_share_with = 2131755056;

    public static final int abc_shareactionprovider_share_with_application = 2131755057;
    public static final int abc_toolbar_collapse_description = 2131755058;

    /**
     * The values jump from 2131755058 to 2131755350; the two remaining entries lie outside the
     * gapless run.
     */
    public static final int search_menu_title = 2131755350;
    public static final int status_bar_notification_info_overflow = 2131755357;

    static {
        // Twelve assignments, one for each blank final. These values are read at run time, while
        // the literal fields are copied into callers at compile time.
        abc_action_bar_up_description = 2131755033;
        abc_menu_alt_shortcut_label = 2131755040;
        abc_menu_ctrl_shortcut_label = 2131755041;
        abc_menu_delete_shortcut_label = 2131755042;
        abc_menu_enter_shortcut_label = 2131755043;
        abc_menu_function_shortcut_label = 2131755044;
        abc_menu_meta_shortcut_label = 2131755045;
        abc_menu_shift_shortcut_label = 2131755046;
        abc_menu_space_shortcut_label = 2131755047;
        abc_menu_sym_shortcut_label = 2131755048;
        abc_prepend_shortcut_label = 2131755049;
        abc_searchview_description_search = 2131755053;
    }
}
