/*
 * Holds integer identifiers for text appearance, theme and widget style entries as public static
 * final int fields, grouped by name prefix. The class has no methods or instance state; other code
 * reads the fields directly. Every field but one is set from a literal, so it is a compile-time
 * constant that the Java compiler copies into each class that references it. The remaining field
 * is assigned in the static initializer at the end, so its value is read from this class at run
 * time. Fields are declared in name order, which is not always numeric order, as the group
 * comments below show.
 */
package app.resources;

/**
 * Declares no constructor, so the compiler supplies a public no-argument one, but an instance
 * carries no state because every member is static.
 */
public final class StyleResources {
    /**
     * Notification text appearances run from 2131820926 to 2131820935, one apart in declaration
     * order; here sorting by name and sorting by value agree.
     */
    public static final int TextAppearance_Compat_Notification = 2131820926;
    public static final int TextAppearance_Compat_Notification_Info = 2131820927;
    public static final int TextAppearance_Compat_Notification_Info_Media = 2131820928;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131820929;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820930;
    public static final int TextAppearance_Compat_Notification_Media = 2131820931;
    public static final int TextAppearance_Compat_Notification_Time = 2131820932;
    public static final int TextAppearance_Compat_Notification_Time_Media = 2131820933;
    public static final int TextAppearance_Compat_Notification_Title = 2131820934;
    public static final int TextAppearance_Compat_Notification_Title_Media = 2131820935;
    /**
     * The name order puts "Base" ahead of "_" because 'B' (66) sorts before '_' (95). So
     * TextAppearance_LeanbackBase (2131820970), the highest value in this group, is declared
     * second. The Leanback_ entries that follow start at 2131820948, just after
     * TextAppearance_Leanback at 2131820947.
     */
    public static final int TextAppearance_Leanback = 2131820947;
    public static final int TextAppearance_LeanbackBase = 2131820970;
    public static final int TextAppearance_Leanback_DetailsActionButton = 2131820948;
    public static final int TextAppearance_Leanback_DetailsDescriptionBody = 2131820949;
    public static final int TextAppearance_Leanback_DetailsDescriptionSubtitle = 2131820950;
    public static final int TextAppearance_Leanback_DetailsDescriptionTitle = 2131820951;
    public static final int TextAppearance_Leanback_ErrorMessage = 2131820952;
    public static final int TextAppearance_Leanback_Header = 2131820953;
    public static final int TextAppearance_Leanback_Header_Section = 2131820954;
    public static final int TextAppearance_Leanback_ImageCardView = 2131820955;
    public static final int TextAppearance_Leanback_ImageCardView_Content = 2131820956;
    public static final int TextAppearance_Leanback_ImageCardView_Title = 2131820957;
    public static final int TextAppearance_Leanback_PlaybackControlLabel = 2131820958;
    public static final int TextAppearance_Leanback_PlaybackControlsTime = 2131820959;
    public static final int TextAppearance_Leanback_PlaybackMediaItemDuration = 2131820960;
    public static final int TextAppearance_Leanback_PlaybackMediaItemName = 2131820961;
    public static final int TextAppearance_Leanback_PlaybackMediaItemNumber = 2131820962;
    public static final int TextAppearance_Leanback_PlaybackMediaListHeaderTitle = 2131820963;
    public static final int TextAppearance_Leanback_Row_Header = 2131820964;
    public static final int TextAppearance_Leanback_Row_Header_Description = 2131820965;
    public static final int TextAppearance_Leanback_Row_HoverCardDescription = 2131820966;
    public static final int TextAppearance_Leanback_Row_HoverCardTitle = 2131820967;
    /**
     * A blank final with no initializer: Java requires exactly one assignment before class
     * initialization completes, which the static block below performs. It is not a constant
     * variable, so it cannot be used in a switch case label or other constant expression. A
     * reference from another class compiles to a field read, not an inlined number. Its value
     * 2131820968 sits between its neighbours here, 2131820967 and 2131820969.
     */
    public static final int TextAppearance_Leanback_SearchTextEdit;
    public static final int TextAppearance_Leanback_Title = 2131820969;
    /**
     * Themes occupy 2131821020 to 2131821030. The same name order applies: Theme_LeanbackBase
     * (2131821030) comes second, and Theme_Leanback_GuidedStepBase (2131821027) precedes
     * Theme_Leanback_GuidedStep_Half (2131821025).
     */
    public static final int Theme_Leanback = 2131821020;
    public static final int Theme_LeanbackBase = 2131821030;
    public static final int Theme_Leanback_Browse = 2131821021;
    public static final int Theme_Leanback_Details = 2131821022;
    public static final int Theme_Leanback_Details_NoSharedElementTransition = 2131821023;
    public static final int Theme_Leanback_GuidedStep = 2131821024;
    public static final int Theme_Leanback_GuidedStepBase = 2131821027;
    public static final int Theme_Leanback_GuidedStep_Half = 2131821025;
    public static final int Theme_Leanback_GuidedStep_HalfBase = 2131821026;
    public static final int Theme_Leanback_Onboarding = 2131821028;
    public static final int Theme_Leanback_VerticalGrid = 2131821029;
    /**
     * Widget styles start with the two Compat notification entries at 2131821207 and 2131821208.
     * The Leanback entries then run from 2131821220, leaving a gap that no field here fills.
     */
    public static final int Widget_Compat_NotificationActionContainer = 2131821207;
    public static final int Widget_Compat_NotificationActionText = 2131821208;
    public static final int Widget_Leanback = 2131821220;
    /**
     * At 2131821295 this is the largest value among the Leanback widget entries
     * (2131821220–2131821295), yet the name order places it right after Widget_Leanback.
     */
    public static final int Widget_LeanbackBase = 2131821295;
    public static final int Widget_Leanback_BaseCardViewStyle = 2131821221;
    public static final int Widget_Leanback_DetailsActionButtonStyle = 2131821222;
    public static final int Widget_Leanback_DetailsActionButtonStyleBase = 2131821223;
    public static final int Widget_Leanback_DetailsDescriptionBodyStyle = 2131821224;
    public static final int Widget_Leanback_DetailsDescriptionSubtitleStyle = 2131821225;
    public static final int Widget_Leanback_DetailsDescriptionTitleStyle = 2131821226;
    public static final int Widget_Leanback_ErrorMessageStyle = 2131821227;
    public static final int Widget_Leanback_GridItems = 2131821228;
    public static final int Widget_Leanback_GridItems_VerticalGridView = 2131821229;
    public static final int Widget_Leanback_GuidanceBreadcrumbStyle = 2131821230;
    public static final int Widget_Leanback_GuidanceContainerStyle = 2131821231;
    public static final int Widget_Leanback_GuidanceDescriptionStyle = 2131821232;
    public static final int Widget_Leanback_GuidanceIconStyle = 2131821233;
    public static final int Widget_Leanback_GuidanceTitleStyle = 2131821234;
    public static final int Widget_Leanback_GuidedActionItemCheckmarkStyle = 2131821235;
    public static final int Widget_Leanback_GuidedActionItemChevronStyle = 2131821236;
    public static final int Widget_Leanback_GuidedActionItemContainerStyle = 2131821237;
    public static final int Widget_Leanback_GuidedActionItemContentStyle = 2131821238;
    public static final int Widget_Leanback_GuidedActionItemDescriptionStyle = 2131821239;
    public static final int Widget_Leanback_GuidedActionItemIconStyle = 2131821240;
    public static final int Widget_Leanback_GuidedActionItemTitleStyle = 2131821241;
    public static final int Widget_Leanback_GuidedActionsContainerStyle = 2131821242;
    public static final int Widget_Leanback_GuidedActionsListStyle = 2131821243;
    public static final int Widget_Leanback_GuidedActionsSelectorStyle = 2131821244;
    public static final int Widget_Leanback_GuidedButtonActionsListStyle = 2131821245;
    public static final int Widget_Leanback_GuidedSubActionsListStyle = 2131821246;
    public static final int Widget_Leanback_Header = 2131821247;
    public static final int Widget_Leanback_Header_Section = 2131821248;
    public static final int Widget_Leanback_Headers = 2131821249;
    public static final int Widget_Leanback_Headers_VerticalGridView = 2131821250;
    public static final int Widget_Leanback_ImageCardView = 2131821251;
    /**
     * 'S' sorts before '_', so Widget_Leanback_ImageCardViewStyle (2131821257) is declared ahead
     * of the ImageCardView_ sub-styles numbered 2131821252 to 2131821256.
     */
    public static final int Widget_Leanback_ImageCardViewStyle = 2131821257;
    public static final int Widget_Leanback_ImageCardView_BadgeStyle = 2131821252;
    public static final int Widget_Leanback_ImageCardView_ContentStyle = 2131821253;
    public static final int Widget_Leanback_ImageCardView_ImageStyle = 2131821254;
    public static final int Widget_Leanback_ImageCardView_InfoAreaStyle = 2131821255;
    public static final int Widget_Leanback_ImageCardView_TitleStyle = 2131821256;
    public static final int Widget_Leanback_OnboardingDescriptionStyle = 2131821258;
    public static final int Widget_Leanback_OnboardingHeaderStyle = 2131821259;
    public static final int Widget_Leanback_OnboardingLogoStyle = 2131821260;
    public static final int Widget_Leanback_OnboardingMainIconStyle = 2131821261;
    public static final int Widget_Leanback_OnboardingNavigatorContainerStyle = 2131821262;
    public static final int Widget_Leanback_OnboardingPageIndicatorStyle = 2131821263;
    public static final int Widget_Leanback_OnboardingStartButtonStyle = 2131821264;
    public static final int Widget_Leanback_OnboardingStartButtonStyleBase = 2131821265;
    public static final int Widget_Leanback_OnboardingTitleStyle = 2131821266;
    /**
     * Playback widget styles form one unbroken run from 2131821267 to 2131821280, where name and
     * value order agree.
     */
    public static final int Widget_Leanback_PlaybackControlLabelStyle = 2131821267;
    public static final int Widget_Leanback_PlaybackControlsActionIconsStyle = 2131821268;
    public static final int Widget_Leanback_PlaybackControlsButtonStyle = 2131821269;
    public static final int Widget_Leanback_PlaybackControlsTimeStyle = 2131821270;
    public static final int Widget_Leanback_PlaybackMediaItemDetailsStyle = 2131821271;
    public static final int Widget_Leanback_PlaybackMediaItemDurationStyle = 2131821272;
    public static final int Widget_Leanback_PlaybackMediaItemNameStyle = 2131821273;
    public static final int Widget_Leanback_PlaybackMediaItemNumberStyle = 2131821274;
    public static final int Widget_Leanback_PlaybackMediaItemNumberViewFlipperStyle = 2131821275;
    public static final int Widget_Leanback_PlaybackMediaItemRowStyle = 2131821276;
    public static final int Widget_Leanback_PlaybackMediaItemSeparatorStyle = 2131821277;
    public static final int Widget_Leanback_PlaybackMediaListHeaderStyle = 2131821278;
    public static final int Widget_Leanback_PlaybackMediaListHeaderTitleStyle = 2131821279;
    public static final int Widget_Leanback_PlaybackRow = 2131821280;
    public static final int Widget_Leanback_Row = 2131821281;
    public static final int Widget_Leanback_Row_Header = 2131821282;
    /**
     * Out of numeric order for the same reason: Row_HeaderDock (2131821284) is declared before
     * Row_Header_Description (2131821283), because 'D' sorts before '_'.
     */
    public static final int Widget_Leanback_Row_HeaderDock = 2131821284;
    public static final int Widget_Leanback_Row_Header_Description = 2131821283;
    public static final int Widget_Leanback_Row_HorizontalGridView = 2131821285;
    public static final int Widget_Leanback_Row_HoverCardDescription = 2131821286;
    public static final int Widget_Leanback_Row_HoverCardTitle = 2131821287;
    public static final int Widget_Leanback_Rows = 2131821288;
    public static final int Widget_Leanback_Rows_VerticalGridView = 2131821289;
    public static final int Widget_Leanback_SearchOrbViewStyle = 2131821290;
    public static final int Widget_Leanback_Title = 2131821291;
    /**
     * Widget_Leanback_TitleView (2131821294) precedes Title_Icon (2131821292) and Title_Text
     * (2131821293) because 'V' sorts before '_'.
     */
    public static final int Widget_Leanback_TitleView = 2131821294;
    public static final int Widget_Leanback_Title_Icon = 2131821292;
    public static final int Widget_Leanback_Title_Text = 2131821293;
    /**
     * Its value 2131821415 lies well past the Leanback widget run and is not adjacent to any other
     * field here.
     */
    public static final int Widget_Support_CoordinatorLayout = 2131821415;

    static {
        // The only executable statement in the class, run once during class initialization.
        // Because this initializer references no other class, it cannot take part in an
        // initialization cycle started from here. A read from another class triggers
        // initialization first, so that read sees 2131820968 rather than the default 0.
        TextAppearance_Leanback_SearchTextEdit = 2131820968;
    }
}
