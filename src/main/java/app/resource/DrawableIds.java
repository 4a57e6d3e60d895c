/*
 * Holds named int identifiers for drawables as public static final fields, so other code refers to
 * each one by field name instead of by raw number. Fields initialized on their declaration are
 * compile-time constants that the compiler copies into each class using them, so a changed value
 * only reaches callers after they are recompiled. The twelve fields declared blank are set once in
 * the static block at the end. Reads of those go through this class at run time and cause it to be
 * initialized first. There are no methods and nothing changes after initialization.
 */
package app.resource;

/**
 * Final and made up solely of static fields, so callers use qualified names such as
 * DrawableIds.ic_back and never need an instance.
 */
public final class DrawableIds {
  /**
   * Values are not contiguous, so no identifier can be computed from a neighbour by adding an
   * offset; each must be read from its own field.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230782;

  public static final int abc_action_bar_item_background_material = 2131230783;

  public static final int abc_btn_borderless_material = 2131230784;

  public static final int abc_btn_check_material = 2131230785;

  /**
   * The number one below this, 2131230786, falls between abc_btn_check_material (2131230785) and
   * this field and has no field here, one of several gaps in the sequence.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230787;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131230788;

  public static final int abc_btn_colored_material = 2131230789;

  public static final int abc_btn_default_mtrl_shape = 2131230790;

  public static final int abc_btn_radio_material = 2131230791;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230793;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230794;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230795;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230796;

  public static final int abc_cab_background_internal_bg = 2131230797;

  public static final int abc_cab_background_top_material = 2131230798;

  public static final int abc_cab_background_top_mtrl_alpha = 2131230799;

  public static final int abc_control_background_material = 2131230800;

  public static final int abc_dialog_material_background = 2131230801;

  public static final int abc_edit_text_material = 2131230802;

  public static final int abc_ic_ab_back_material = 2131230803;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230804;

  public static final int abc_ic_clear_material = 2131230805;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230806;

  public static final int abc_ic_go_search_api_material = 2131230807;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230808;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230809;

  public static final int abc_ic_menu_overflow_material = 2131230810;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230811;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230812;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131230813;

  public static final int abc_ic_search_api_material = 2131230814;

  public static final int abc_ic_voice_search_api_material = 2131230815;

  public static final int abc_item_background_holo_dark = 2131230816;

  public static final int abc_item_background_holo_light = 2131230817;

  public static final int abc_list_divider_material = 2131230818;

  public static final int abc_list_divider_mtrl_alpha = 2131230819;

  public static final int abc_list_focused_holo = 2131230820;

  public static final int abc_list_longpressed_holo = 2131230821;

  public static final int abc_list_pressed_holo_dark = 2131230822;

  public static final int abc_list_pressed_holo_light = 2131230823;

  public static final int abc_list_selector_background_transition_holo_dark = 2131230824;

  public static final int abc_list_selector_background_transition_holo_light = 2131230825;

  public static final int abc_list_selector_disabled_holo_dark = 2131230826;

  public static final int abc_list_selector_disabled_holo_light = 2131230827;

  public static final int abc_list_selector_holo_dark = 2131230828;

  public static final int abc_list_selector_holo_light = 2131230829;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230830;

  public static final int abc_popup_background_mtrl_mult = 2131230831;

  public static final int abc_ratingbar_indicator_material = 2131230832;

  public static final int abc_ratingbar_material = 2131230833;

  public static final int abc_ratingbar_small_material = 2131230834;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230835;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230836;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230837;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131230838;

  public static final int abc_scrubber_track_mtrl_alpha = 2131230839;

  public static final int abc_seekbar_thumb_material = 2131230840;

  public static final int abc_seekbar_tick_mark_material = 2131230841;

  public static final int abc_seekbar_track_material = 2131230842;

  public static final int abc_spinner_mtrl_am_alpha = 2131230843;

  public static final int abc_spinner_textfield_background_material = 2131230844;

  /**
   * Jumps from 2131230844 on the field above to 2131230847 here, skipping two values that no field
   * in this class holds.
   */
  public static final int abc_switch_thumb_material = 2131230847;

  public static final int abc_switch_track_mtrl_alpha = 2131230848;

  public static final int abc_tab_indicator_material = 2131230849;

  public static final int abc_tab_indicator_mtrl_alpha = 2131230850;

  public static final int abc_text_cursor_material = 2131230851;

  public static final int abc_textfield_activated_mtrl_alpha = 2131230855;

  public static final int abc_textfield_default_mtrl_alpha = 2131230856;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230857;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131230858;

  public static final int abc_textfield_search_material = 2131230859;

  public static final int abc_vector_test = 2131230860;

  /**
   * The sequence jumps by 28 here, from abc_vector_test's 2131230860 to 2131230888.
   */
  public static final int background_gradient = 2131230888;

  public static final int caller_drawabe = 2131230928;

  public static final int caller_drawabe_blue = 2131230929;

  public static final int caller_drawble_old = 2131230930;

  public static final int common_full_open_on_phone = 2131230942;

  public static final int common_google_signin_btn_icon_dark = 2131230943;

  public static final int common_google_signin_btn_icon_dark_focused = 2131230944;

  public static final int common_google_signin_btn_icon_dark_normal = 2131230945;

  public static final int common_google_signin_btn_icon_dark_normal_background = 2131230946;

  public static final int common_google_signin_btn_icon_disabled = 2131230947;

  public static final int common_google_signin_btn_icon_light = 2131230948;

  public static final int common_google_signin_btn_icon_light_focused = 2131230949;

  public static final int common_google_signin_btn_icon_light_normal = 2131230950;

  public static final int common_google_signin_btn_icon_light_normal_background = 2131230951;

  public static final int common_google_signin_btn_text_dark = 2131230952;

  public static final int common_google_signin_btn_text_dark_focused = 2131230953;

  public static final int common_google_signin_btn_text_dark_normal = 2131230954;

  public static final int common_google_signin_btn_text_dark_normal_background = 2131230955;

  public static final int common_google_signin_btn_text_disabled = 2131230956;

  public static final int common_google_signin_btn_text_light = 2131230957;

  public static final int common_google_signin_btn_text_light_focused = 2131230958;

  public static final int common_google_signin_btn_text_light_normal = 2131230959;

  public static final int common_google_signin_btn_text_light_normal_background = 2131230960;

  /**
   * The jump from 2131230960 to 2131231397 means a search by value across this table cannot assume
   * a dense range.
   */
  public static final int googleg_disabled_color_18 = 2131231397;

  public static final int googleg_standard_color_18 = 2131231398;

  public static final int ic_accept_call = 2131231409;

  public static final int ic_back = 2131231448;

  public static final int ic_bluetooth_connected = 2131231458;

  /**
   * Blank here and set to 2131231480 in the static block, so unlike the initialized fields above
   * it is not a constant variable. It cannot serve as a switch case label or an annotation value,
   * and its value is fetched from this class at run time.
   */
  public static final int ic_call_end;

  /**
   * Set in the static block to 2131231500, with the same non-constant limits as ic_call_end.
   */
  public static final int ic_call_voice_client;

  public static final int ic_circle_outline;

  public static final int ic_decline_call = 2131231549;

  public static final int ic_dial_num_bg = 2131231552;

  /**
   * ic_dialpad_active and ic_dialpad_inactive get neighbouring values, 2131231554 and 2131231555,
   * in the static block.
   */
  public static final int ic_dialpad_active;

  public static final int ic_dialpad_inactive;

  public static final int ic_filled_circle_white;

  public static final int ic_forward_call = 2131231596;

  public static final int ic_incom_call_default;

  /**
   * ic_mic_off and ic_mic_on get 2131231673 and 2131231674 in the static block. Code that switches
   * between them should read both fields rather than add or subtract one, so it stays correct if
   * either value moves.
   */
  public static final int ic_mic_off;

  public static final int ic_mic_on;

  public static final int ic_reminer_right_arrow = 2131231773;

  /**
   * ic_speaker_off (2131231825) and ic_speaker_on (2131231826) are also assigned in the static
   * block, so neither can be a case label.
   */
  public static final int ic_speaker_off;

  public static final int ic_speaker_on;

  public static final int notification_action_background = 2131231990;

  public static final int notification_bg = 2131231993;

  public static final int notification_bg_low = 2131231994;

  public static final int notification_bg_low_normal = 2131231995;

  public static final int notification_bg_low_pressed = 2131231996;

  public static final int notification_bg_normal = 2131231997;

  public static final int notification_bg_normal_pressed = 2131231998;

  public static final int notification_icon_background = 2131232000;

  public static final int notification_template_icon_bg = 2131232006;

  public static final int notification_template_icon_low_bg = 2131232007;

  public static final int notification_tile_bg = 2131232008;

  public static final int notify_panel_notification_icon_bg = 2131232009;

  /**
   * Distinct from placeholder_icon two fields down. This one is set to 2131232017 in the static
   * block, one below placeholder_icon's 2131232018, so swapping the two names selects a different
   * drawable.
   */
  public static final int place_holder_icon;

  public static final int placeholder_icon = 2131232018;

  public static final int placeholder_round = 2131232019;

  public static final int receptionist_drawable = 2131232026;

  public static final int rect_rd3_light_green = 2131232035;

  public static final int tooltip_frame_dark = 2131232116;

  public static final int tooltip_frame_light = 2131232117;

  /**
   * Last of the initialized constants. A new entry with an initializer becomes a compile-time
   * constant like this one, while a blank one needs an assignment in the static block below.
   */
  public static final int user_image_overlay = 2131232135;

  // Assigned here, so these are not compile-time constants.
  static {
    // Each blank final field above must be assigned exactly once in this block; leaving one out or
    // assigning it twice fails to compile. The block runs once, when the class is first
    // initialized, before any of these fields can be read.
    ic_call_end = 2131231480;
    ic_call_voice_client = 2131231500;
    ic_circle_outline = 2131231523;
    ic_dialpad_active = 2131231554;
    ic_dialpad_inactive = 2131231555;
    ic_filled_circle_white = 2131231592;
    ic_incom_call_default = 2131231636;
    ic_mic_off = 2131231673;
    ic_mic_on = 2131231674;
    ic_speaker_off = 2131231825;
    ic_speaker_on = 2131231826;
    // Assigned last. The order of these assignments has no effect on any value, since each is a
    // literal independent of the others.
    place_holder_icon = 2131232017;
  }
}
