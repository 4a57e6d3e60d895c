/*
 * Holds named int identifiers for views and view tags as public static final fields, which other
 * code looks up by field name. Fields with an initializer on their declaration are compile-time
 * constants inlined into each class that reads them, so changing one needs those classes
 * recompiled. The thirty-one fields left blank get their values in the static block at the end,
 * which runs once when the class is initialized. Reads of those blank fields go through this class
 * at run time. Nothing here changes after initialization and there are no methods.
 */
package app.resource;

/**
 * Final with only static members; callers use qualified names such as ViewIds.action_bar.
 */
public final class ViewIds {
  /**
   * Blank, and set to 2131362017 in the static block. As a non-constant field it cannot be a
   * switch case label or annotation value, and reading it first initializes this class.
   */
  public static final int UserImageBacgroundIv;

  /**
   * Set to 2131362028 in the static block, with the same limits as UserImageBacgroundIv.
   */
  public static final int accept_call;

  public static final int accessibility_action_clickable_span = 2131362030;

  /**
   * The accessibility_custom_action_N values follow the names in string order (0, 1, 10 to 19, 2,
   * 20 to 29, 3, 30, 31, 4 to 9), not numeric order. So accessibility_custom_action_0 + 2 gives
   * 2131362033, which is accessibility_custom_action_10, not accessibility_custom_action_2.
   */
  public static final int accessibility_custom_action_0 = 2131362031;

  public static final int accessibility_custom_action_1 = 2131362032;

  public static final int accessibility_custom_action_10 = 2131362033;

  public static final int accessibility_custom_action_11 = 2131362034;

  public static final int accessibility_custom_action_12 = 2131362035;

  public static final int accessibility_custom_action_13 = 2131362036;

  public static final int accessibility_custom_action_14 = 2131362037;

  public static final int accessibility_custom_action_15 = 2131362038;

  public static final int accessibility_custom_action_16 = 2131362039;

  public static final int accessibility_custom_action_17 = 2131362040;

  public static final int accessibility_custom_action_18 = 2131362041;

  public static final int accessibility_custom_action_19 = 2131362042;

  /**
   * Here accessibility_custom_action_2 is 2131362043, one above accessibility_custom_action_19
   * (2131362042), as the string order places it.
   */
  public static final int accessibility_custom_action_2 = 2131362043;

  public static final int accessibility_custom_action_20 = 2131362044;

  public static final int accessibility_custom_action_21 = 2131362045;

  public static final int accessibility_custom_action_22 = 2131362046;

  public static final int accessibility_custom_action_23 = 2131362047;

  public static final int accessibility_custom_action_24 = 2131362048;

  public static final int accessibility_custom_action_25 = 2131362049;

  public static final int accessibility_custom_action_26 = 2131362050;

  public static final int accessibility_custom_action_27 = 2131362051;

  public static final int accessibility_custom_action_28 = 2131362052;

  public static final int accessibility_custom_action_29 = 2131362053;

  public static final int accessibility_custom_action_3 = 2131362054;

  public static final int accessibility_custom_action_30 = 2131362055;

  public static final int accessibility_custom_action_31 = 2131362056;

  public static final int accessibility_custom_action_4 = 2131362057;

  public static final int accessibility_custom_action_5 = 2131362058;

  public static final int accessibility_custom_action_6 = 2131362059;

  public static final int accessibility_custom_action_7 = 2131362060;

  public static final int accessibility_custom_action_8 = 2131362061;

  /**
   * Ends the run at 2131362062, which is 2131362031 + 31. The 32 fields fill that range with no
   * gaps, though index and offset only agree for 0 and 1.
   */
  public static final int accessibility_custom_action_9 = 2131362062;

  /**
   * Starts a new run at 2131362072, leaving 2131362063 to 2131362071 without fields in this class.
   */
  public static final int action_bar = 2131362072;

  public static final int action_bar_activity_content = 2131362073;

  public static final int action_bar_container = 2131362074;

  public static final int action_bar_root = 2131362075;

  public static final int action_bar_spinner = 2131362076;

  public static final int action_bar_subtitle = 2131362077;

  public static final int action_bar_title = 2131362078;

  public static final int action_btn = 2131362079;

  public static final int action_container = 2131362080;

  public static final int action_context_bar = 2131362081;

  public static final int action_divider = 2131362082;

  public static final int action_image = 2131362083;

  public static final int action_menu_divider = 2131362084;

  public static final int action_menu_presenter = 2131362085;

  public static final int action_mode_bar = 2131362086;

  public static final int action_mode_bar_stub = 2131362087;

  public static final int action_mode_close_button = 2131362088;

  public static final int action_text = 2131362089;

  public static final int actions = 2131362090;

  public static final int activity_chooser_view_content = 2131362094;

  public static final int add = 2131362097;

  public static final int adjust_height = 2131362120;

  public static final int adjust_width = 2131362121;

  public static final int alertTitle = 2131362130;

  public static final int async = 2131362164;

  public static final int auto = 2131362174;

  /**
   * Set to 2131362191 in the static block and read at run time rather than inlined.
   */
  public static final int back_iv;

  public static final int blocking = 2131362209;

  public static final int bluetooth_iv;

  public static final int bottom = 2131362213;

  public static final int buttonPanel = 2131362230;

  public static final int call_detail_container;

  public static final int checkbox = 2131362294;

  public static final int chronometer = 2131362297;

  public static final int content = 2131362362;

  public static final int contentPanel = 2131362363;

  public static final int controller_layout = 2131362373;

  public static final int custom = 2131362401;

  public static final int customPanel = 2131362402;

  public static final int dark = 2131362427;

  /**
   * Set to 2131362440 in the static block, one below decor_content_parent (2131362441), which is
   * declared just after it.
   */
  public static final int decline_call;

  public static final int decor_content_parent = 2131362441;

  public static final int default_activity_button = 2131362442;

  public static final int dialog_button = 2131362457;

  /**
   * dialpad_container, dialpad_iv and dialpad_text take 2131362458, 2131362459 and 2131362460 in
   * the static block, right after dialog_button's 2131362457.
   */
  public static final int dialpad_container;

  public static final int dialpad_iv;

  public static final int dialpad_text;

  public static final int disconnect_iv;

  public static final int edit_query = 2131362512;

  public static final int end = 2131362543;

  public static final int expand_activities_button = 2131362602;

  public static final int expanded_menu = 2131362603;

  public static final int forever = 2131362653;

  /**
   * Assigned 2131362657 in the static block, so it cannot appear as a case label next to the
   * initialized constants.
   */
  public static final int forward_to_receptionist;

  public static final int fragment_container_view_tag = 2131362660;

  public static final int glide_custom_view_target_tag = 2131362680;

  public static final int group_divider = 2131362685;

  public static final int home = 2131362710;

  public static final int icon = 2131362714;

  public static final int icon_group = 2131362715;

  public static final int icon_only = 2131362716;

  public static final int image = 2131362721;

  public static final int info = 2131362751;

  public static final int italic = 2131362765;

  public static final int left = 2131362780;

  public static final int light = 2131362783;

  public static final int line1 = 2131362787;

  public static final int line3 = 2131362788;

  public static final int listMode = 2131362792;

  public static final int list_item = 2131362794;

  public static final int message = 2131362867;

  public static final int mic_tv;

  public static final int msg_tv = 2131362933;

  public static final int multiply = 2131362964;

  public static final int name_containder;

  public static final int nav_controller_view_tag = 2131362976;

  public static final int none = 2131363013;

  public static final int normal = 2131363014;

  public static final int notification_background = 2131363031;

  public static final int notification_main_column = 2131363034;

  public static final int notification_main_column_container = 2131363035;

  /**
   * num_0 to num_9 are assigned 2131363047 to 2131363056 in order in the static block, so num_0 +
   * 5 equals num_5 (2131363052). Nothing in this class enforces that spacing, so code using the
   * offset depends on those literals staying consecutive.
   */
  public static final int num_0;

  public static final int num_1;

  public static final int num_2;

  public static final int num_3;

  public static final int num_4;

  public static final int num_5;

  public static final int num_6;

  public static final int num_7;

  public static final int num_8;

  public static final int num_9;

  /**
   * num_hash and num_star take 2131363057 and 2131363058, the next two values after num_9, so the
   * twelve num_ fields span 2131363047 to 2131363058.
   */
  public static final int num_hash;

  public static final int num_star;

  public static final int parentPanel = 2131363087;

  public static final int progress_circular = 2131363167;

  public static final int progress_horizontal = 2131363168;

  public static final int radio = 2131363180;

  public static final int right = 2131363256;

  public static final int right_icon = 2131363258;

  public static final int right_side = 2131363259;

  public static final int screen = 2131363277;

  public static final int scrollIndicatorDown = 2131363279;

  public static final int scrollIndicatorUp = 2131363280;

  public static final int scrollView = 2131363281;

  public static final int search_badge = 2131363285;

  public static final int search_bar = 2131363286;

  public static final int search_button = 2131363290;

  public static final int search_close_btn = 2131363292;

  public static final int search_edit_frame = 2131363295;

  public static final int search_go_btn = 2131363298;

  public static final int search_mag_icon = 2131363304;

  public static final int search_plate = 2131363306;

  public static final int search_src_text = 2131363309;

  public static final int search_voice_btn = 2131363323;

  public static final int select_dialog_listview = 2131363329;

  public static final int shortcut = 2131363372;

  public static final int spacer = 2131363408;

  /**
   * Set to 2131363409 in the static block, between spacer (2131363408) and
   * special_effects_controller_view_tag (2131363410), which keep their initializers.
   */
  public static final int speaker_iv;

  public static final int special_effects_controller_view_tag = 2131363410;

  public static final int split_action_bar = 2131363416;

  public static final int src_atop = 2131363420;

  public static final int src_in = 2131363421;

  public static final int src_over = 2131363422;

  public static final int standard = 2131363425;

  public static final int start = 2131363426;

  public static final int submenuarrow = 2131363471;

  public static final int submit_area = 2131363472;

  public static final int tabMode = 2131363487;

  /**
   * The tag_ values run consecutively from 2131363488 to 2131363500 in declaration order. Being
   * constants, they can serve as switch case labels, unlike the blank fields.
   */
  public static final int tag_accessibility_actions = 2131363488;

  public static final int tag_accessibility_clickable_spans = 2131363489;

  public static final int tag_accessibility_heading = 2131363490;

  public static final int tag_accessibility_pane_title = 2131363491;

  public static final int tag_on_apply_window_listener = 2131363492;

  public static final int tag_on_receive_content_listener = 2131363493;

  public static final int tag_on_receive_content_mime_types = 2131363494;

  public static final int tag_screen_reader_focusable = 2131363495;

  public static final int tag_state_description = 2131363496;

  public static final int tag_transition_group = 2131363497;

  public static final int tag_unhandled_key_event_manager = 2131363498;

  public static final int tag_unhandled_key_listeners = 2131363499;

  public static final int tag_window_insets_animation_callback = 2131363500;

  public static final int text = 2131363515;

  public static final int text2 = 2131363516;

  public static final int textSpacerNoButtons = 2131363518;

  public static final int textSpacerNoTitle = 2131363519;

  public static final int time = 2131363545;

  /**
   * timer_tv and timer_tv_dialpad are set in the static block to 2131363553 and 2131363554, two
   * separate identifiers.
   */
  public static final int timer_tv;

  public static final int timer_tv_dialpad;

  public static final int title = 2131363556;

  public static final int titleDividerNoCustom = 2131363557;

  public static final int title_template = 2131363562;

  public static final int top = 2131363581;

  public static final int topPanel = 2131363582;

  public static final int uniform = 2131363621;

  public static final int up = 2131363630;

  /**
   * user_image, user_name_tv and user_short_name_tv are blank and get 2131363667, 2131363677 and
   * 2131363689 in the static block. The numbers between them have no fields here.
   */
  public static final int user_image;

  public static final int user_name_tv;

  public static final int user_short_name_tv;

  public static final int view_tree_lifecycle_owner = 2131363733;

  public static final int view_tree_saved_state_registry_owner = 2131363735;

  public static final int view_tree_view_model_store_owner = 2131363736;

  public static final int visible_removing_fragment_view_tag = 2131363740;

  public static final int wide = 2131363757;

  /**
   * Last initialized field; everything after it in the class is the static block.
   */
  public static final int wrap_content = 2131363770;

  // Assigned here, so these are not compile-time constants.
  static {
    // Each of the thirty-one blank fields must be assigned exactly once in this block, or the
    // class does not compile. The block runs once at class initialization, before any of them can
    // be read. Each literal stands on its own, so reordering these lines changes no value.
    UserImageBacgroundIv = 2131362017;
    accept_call = 2131362028;
    back_iv = 2131362191;
    bluetooth_iv = 2131362210;
    call_detail_container = 2131362238;
    decline_call = 2131362440;
    dialpad_container = 2131362458;
    dialpad_iv = 2131362459;
    dialpad_text = 2131362460;
    disconnect_iv = 2131362470;
    forward_to_receptionist = 2131362657;
    mic_tv = 2131362890;
    name_containder = 2131362973;
    // The ten num_ assignments that start here rise by one from 2131363047. Editing one literal
    // breaks any offset arithmetic that starts from num_0.
    num_0 = 2131363047;
    num_1 = 2131363048;
    num_2 = 2131363049;
    num_3 = 2131363050;
    num_4 = 2131363051;
    num_5 = 2131363052;
    num_6 = 2131363053;
    num_7 = 2131363054;
    num_8 = 2131363055;
    num_9 = 2131363056;
    num_hash = 2131363057;
    num_star = 2131363058;
    speaker_iv = 2131363409;
    timer_tv = 2131363553;
    timer_tv_dialpad = 2131363554;
    user_image = 2131363667;
    user_name_tv = 2131363677;
    // Final assignment; after it the class is fully initialized and none of its fields change
    // again.
    user_short_name_tv = 2131363689;
  }
}
