package android.support.v7.appcompat;

public final class R
{
    /**
     * Generated style resource IDs for the support library, one constant per style name. The values
     * are not in declaration order, so nothing may rely on their relative order or on one being an
     * offset of another.
     */
    public static final class style
    {
        /**
         * These IDs are what the framework uses to find styles at runtime. Changing a value here
         * without regenerating the matching resources would make lookups resolve to a different style
         * or fail.
         */
        public static final int TextAppearance_AppCompat_Base_CompactMenu_Dialog = 2131165288;
        public static final int TextAppearance_AppCompat_Base_SearchResult = 2131165298;
        public static final int TextAppearance_AppCompat_Base_SearchResult_Subtitle = 2131165300;
        public static final int TextAppearance_AppCompat_Base_SearchResult_Title = 2131165299;
        public static final int TextAppearance_AppCompat_Base_Widget_PopupMenu_Large = 2131165294;
        public static final int TextAppearance_AppCompat_Base_Widget_PopupMenu_Small = 2131165295;
        public static final int TextAppearance_AppCompat_Light_Base_SearchResult = 2131165301;
        public static final int TextAppearance_AppCompat_Light_Base_SearchResult_Subtitle = 2131165303;
        public static final int TextAppearance_AppCompat_Light_Base_SearchResult_Title = 2131165302;
        public static final int TextAppearance_AppCompat_Light_Base_Widget_PopupMenu_Large = 2131165296;
        public static final int TextAppearance_AppCompat_Light_Base_Widget_PopupMenu_Small = 2131165297;
        public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 2131165242;
        public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 2131165241;
        public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131165237;
        public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131165238;
        public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 2131165240;
        public static final int TextAppearance_AppCompat_SearchResult_Title = 2131165239;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131165215;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131165195;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131165197;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 2131165194;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131165196;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131165219;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 2131165221;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 2131165218;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 2131165220;
        public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Menu = 2131165273;
        public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Subtitle = 2131165275;
        public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Subtitle_Inverse = 2131165277;
        public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Title = 2131165274;
        public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Title_Inverse = 2131165276;
        public static final int TextAppearance_AppCompat_Widget_Base_ActionMode_Subtitle = 2131165270;
        public static final int TextAppearance_AppCompat_Widget_Base_ActionMode_Subtitle_Inverse = 2131165272;
        public static final int TextAppearance_AppCompat_Widget_Base_ActionMode_Title = 2131165269;
        public static final int TextAppearance_AppCompat_Widget_Base_ActionMode_Title_Inverse = 2131165271;
        public static final int TextAppearance_AppCompat_Widget_Base_DropDownItem = 2131165286;
        public static final int TextAppearance_AppCompat_Widget_DropDownItem = 2131165222;
        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131165235;
        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131165236;
        public static final int TextAppearance_Widget_AppCompat_Base_ExpandedMenu_Item = 2131165287;
        public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131165229;
        /**
         * Theme entries sit in a narrow contiguous block. Every other constant in this class is a
         * compile-time constant and is inlined into any code that refers to it.
         */
        public static final int Theme_AppCompat = 2131165308;
        public static final int Theme_AppCompat_Base_CompactMenu = 2131165318;
        public static final int Theme_AppCompat_Base_CompactMenu_Dialog = 2131165319;
        public static final int Theme_AppCompat_CompactMenu = 2131165311;
        /**
         * This one is declared without an initializer and assigned in the static block. That makes it
         * a runtime constant: it cannot be used as a switch case label, and callers read the field
         * instead of inlining the value.
         */
        public static final int Theme_AppCompat_CompactMenu_Dialog;
        public static final int Theme_AppCompat_Light = 2131165309;
        public static final int Theme_AppCompat_Light_DarkActionBar = 2131165310;
        public static final int Theme_Base = 2131165313;
        public static final int Theme_Base_AppCompat = 2131165315;
        public static final int Theme_Base_AppCompat_Light = 2131165316;
        public static final int Theme_Base_AppCompat_Light_DarkActionBar = 2131165317;
        public static final int Theme_Base_Light = 2131165314;
        /**
         * Widget style IDs. Each Light variant has its own ID, separate from the dark one, and each
         * Base variant has its own ID, separate from the public name.
         */
        public static final int Widget_AppCompat_ActionBar = 2131165189;
        public static final int Widget_AppCompat_ActionBar_Solid = 2131165191;
        public static final int Widget_AppCompat_ActionBar_TabBar = 2131165206;
        public static final int Widget_AppCompat_ActionBar_TabText = 2131165212;
        public static final int Widget_AppCompat_ActionBar_TabView = 2131165209;
        public static final int Widget_AppCompat_ActionButton = 2131165200;
        public static final int Widget_AppCompat_ActionButton_CloseMode = 2131165202;
        public static final int Widget_AppCompat_ActionButton_Overflow = 2131165204;
        public static final int Widget_AppCompat_ActionMode = 2131165216;
        public static final int Widget_AppCompat_ActivityChooserView = 2131165245;
        public static final int Widget_AppCompat_AutoCompleteTextView = 2131165243;
        public static final int Widget_AppCompat_Base_ActionBar = 2131165247;
        public static final int Widget_AppCompat_Base_ActionBar_Solid = 2131165249;
        public static final int Widget_AppCompat_Base_ActionBar_TabBar = 2131165258;
        public static final int Widget_AppCompat_Base_ActionBar_TabText = 2131165264;
        public static final int Widget_AppCompat_Base_ActionBar_TabView = 2131165261;
        public static final int Widget_AppCompat_Base_ActionButton = 2131165252;
        public static final int Widget_AppCompat_Base_ActionButton_CloseMode = 2131165254;
        public static final int Widget_AppCompat_Base_ActionButton_Overflow = 2131165256;
        public static final int Widget_AppCompat_Base_ActionMode = 2131165267;
        public static final int Widget_AppCompat_Base_ActivityChooserView = 2131165306;
        public static final int Widget_AppCompat_Base_AutoCompleteTextView = 2131165304;
        public static final int Widget_AppCompat_Base_DropDownItem_Spinner = 2131165282;
        public static final int Widget_AppCompat_Base_ListPopupWindow = 2131165290;
        public static final int Widget_AppCompat_Base_ListView_DropDown = 2131165284;
        public static final int Widget_AppCompat_Base_ListView_Menu = 2131165289;
        public static final int Widget_AppCompat_Base_PopupMenu = 2131165292;
        public static final int Widget_AppCompat_Base_ProgressBar = 2131165279;
        public static final int Widget_AppCompat_Base_ProgressBar_Horizontal = 2131165278;
        public static final int Widget_AppCompat_Base_Spinner = 2131165280;
        public static final int Widget_AppCompat_DropDownItem_Spinner = 2131165225;
        public static final int Widget_AppCompat_Light_ActionBar = 2131165190;
        public static final int Widget_AppCompat_Light_ActionBar_Solid = 2131165192;
        public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 2131165193;
        public static final int Widget_AppCompat_Light_ActionBar_TabBar = 2131165207;
        public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 2131165208;
        public static final int Widget_AppCompat_Light_ActionBar_TabText = 2131165213;
        public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131165214;
        public static final int Widget_AppCompat_Light_ActionBar_TabView = 2131165210;
        public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 2131165211;
        public static final int Widget_AppCompat_Light_ActionButton = 2131165201;
        public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 2131165203;
        public static final int Widget_AppCompat_Light_ActionButton_Overflow = 2131165205;
        public static final int Widget_AppCompat_Light_ActionMode_Inverse = 2131165217;
        public static final int Widget_AppCompat_Light_ActivityChooserView = 2131165246;
        public static final int Widget_AppCompat_Light_AutoCompleteTextView = 2131165244;
        public static final int Widget_AppCompat_Light_Base_ActionBar = 2131165248;
        public static final int Widget_AppCompat_Light_Base_ActionBar_Solid = 2131165250;
        public static final int Widget_AppCompat_Light_Base_ActionBar_Solid_Inverse = 2131165251;
        public static final int Widget_AppCompat_Light_Base_ActionBar_TabBar = 2131165259;
        public static final int Widget_AppCompat_Light_Base_ActionBar_TabBar_Inverse = 2131165260;
        public static final int Widget_AppCompat_Light_Base_ActionBar_TabText = 2131165265;
        public static final int Widget_AppCompat_Light_Base_ActionBar_TabText_Inverse = 2131165266;
        public static final int Widget_AppCompat_Light_Base_ActionBar_TabView = 2131165262;
        public static final int Widget_AppCompat_Light_Base_ActionBar_TabView_Inverse = 2131165263;
        public static final int Widget_AppCompat_Light_Base_ActionButton = 2131165253;
        public static final int Widget_AppCompat_Light_Base_ActionButton_CloseMode = 2131165255;
        public static final int Widget_AppCompat_Light_Base_ActionButton_Overflow = 2131165257;
        public static final int Widget_AppCompat_Light_Base_ActionMode_Inverse = 2131165268;
        public static final int Widget_AppCompat_Light_Base_ActivityChooserView = 2131165307;
        public static final int Widget_AppCompat_Light_Base_AutoCompleteTextView = 2131165305;
        public static final int Widget_AppCompat_Light_Base_DropDownItem_Spinner = 2131165283;
        public static final int Widget_AppCompat_Light_Base_ListPopupWindow = 2131165291;
        public static final int Widget_AppCompat_Light_Base_ListView_DropDown = 2131165285;
        public static final int Widget_AppCompat_Light_Base_PopupMenu = 2131165293;
        public static final int Widget_AppCompat_Light_Base_Spinner = 2131165281;
        public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 2131165226;
        public static final int Widget_AppCompat_Light_ListPopupWindow = 2131165231;
        public static final int Widget_AppCompat_Light_ListView_DropDown = 2131165228;
        public static final int Widget_AppCompat_Light_PopupMenu = 2131165233;
        public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 2131165224;
        public static final int Widget_AppCompat_ListPopupWindow = 2131165230;
        public static final int Widget_AppCompat_ListView_DropDown = 2131165227;
        public static final int Widget_AppCompat_ListView_Menu = 2131165234;
        public static final int Widget_AppCompat_PopupMenu = 2131165232;
        public static final int Widget_AppCompat_ProgressBar = 2131165199;
        public static final int Widget_AppCompat_ProgressBar_Horizontal = 2131165198;
        public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 2131165223;

        /**
         * The only assignment of Theme_AppCompat_CompactMenu_Dialog. It runs once when the class is
         * initialized, so the field holds its value before any outside code can read it.
         */
        static
        {
            Theme_AppCompat_CompactMenu_Dialog = 2131165312;
        }
    }
}
