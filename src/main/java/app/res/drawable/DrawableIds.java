/*
 * Maps drawable names to int resource identifiers through public static final fields, one per
 * drawable, grouped roughly by name prefix and ascending in value. Most fields are initialized
 * inline, so they are compile-time constants that javac copies into any class that reads them.
 * Twelve fields are declared as blank finals and get their values in the static initializer at the
 * end, so other code reads them from this class at run time, which also triggers this class's
 * initialization. Each blank final must be assigned exactly once in that block, or compilation
 * fails.
 */
package app.res.drawable;

/**
 * Resource IDs for drawables.
 */
public final class DrawableIds {
  /**
   * abc_ab_share_pack_mtrl_alpha
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08003e;

  /**
   * abc_action_bar_item_background_material
   */
  public static final int abc_action_bar_item_background_material = 0x7f08003f;

  /**
   * abc_btn_borderless_material
   */
  public static final int abc_btn_borderless_material = 0x7f080040;

  /**
   * abc_btn_check_material
   */
  public static final int abc_btn_check_material = 0x7f080041;

  /**
   * abc_btn_check_material_anim
   */
  public static final int abc_btn_check_material_anim = 0x7f080042;

  /**
   * abc_btn_check_to_on_mtrl_000
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080043;

  /**
   * abc_btn_check_to_on_mtrl_015
   */
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080044;

  /**
   * abc_btn_colored_material
   */
  public static final int abc_btn_colored_material = 0x7f080045;

  /**
   * abc_btn_default_mtrl_shape
   */
  public static final int abc_btn_default_mtrl_shape = 0x7f080046;

  /**
   * abc_btn_radio_material
   */
  public static final int abc_btn_radio_material = 0x7f080047;

  /**
   * abc_btn_radio_material_anim
   */
  public static final int abc_btn_radio_material_anim = 0x7f080048;

  /**
   * abc_btn_radio_to_on_mtrl_000
   */
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080049;

  /**
   * abc_btn_radio_to_on_mtrl_015
   */
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08004a;

  /**
   * abc_btn_switch_to_on_mtrl_00001
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08004b;

  /**
   * abc_btn_switch_to_on_mtrl_00012
   */
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08004c;

  /**
   * abc_cab_background_internal_bg
   */
  public static final int abc_cab_background_internal_bg = 0x7f08004d;

  /**
   * abc_cab_background_top_material
   */
  public static final int abc_cab_background_top_material = 0x7f08004e;

  /**
   * abc_cab_background_top_mtrl_alpha
   */
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f08004f;

  /**
   * abc_control_background_material
   */
  public static final int abc_control_background_material = 0x7f080050;

  /**
   * abc_dialog_material_background
   */
  public static final int abc_dialog_material_background = 0x7f080051;

  /**
   * abc_edit_text_material
   */
  public static final int abc_edit_text_material = 0x7f080052;

  /**
   * abc_ic_ab_back_material
   */
  public static final int abc_ic_ab_back_material = 0x7f080053;

  /**
   * abc_ic_arrow_drop_right_black_24dp
   */
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080054;

  /**
   * abc_ic_clear_material
   */
  public static final int abc_ic_clear_material = 0x7f080055;

  /**
   * abc_ic_commit_search_api_mtrl_alpha
   */
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080056;

  /**
   * abc_ic_go_search_api_material
   */
  public static final int abc_ic_go_search_api_material = 0x7f080057;

  /**
   * abc_ic_menu_copy_mtrl_am_alpha
   */
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080058;

  /**
   * abc_ic_menu_cut_mtrl_alpha
   */
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080059;

  /**
   * abc_ic_menu_overflow_material
   */
  public static final int abc_ic_menu_overflow_material = 0x7f08005a;

  /**
   * abc_ic_menu_paste_mtrl_am_alpha
   */
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08005b;

  /**
   * abc_ic_menu_selectall_mtrl_alpha
   */
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08005c;

  /**
   * abc_ic_menu_share_mtrl_alpha
   */
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08005d;

  /**
   * abc_ic_search_api_material
   */
  public static final int abc_ic_search_api_material = 0x7f08005e;

  /**
   * abc_ic_voice_search_api_material
   */
  public static final int abc_ic_voice_search_api_material = 0x7f08005f;

  /**
   * abc_item_background_holo_dark
   */
  public static final int abc_item_background_holo_dark = 0x7f080060;

  /**
   * abc_item_background_holo_light
   */
  public static final int abc_item_background_holo_light = 0x7f080061;

  /**
   * abc_list_divider_material
   */
  public static final int abc_list_divider_material = 0x7f080062;

  /**
   * abc_list_divider_mtrl_alpha
   */
  public static final int abc_list_divider_mtrl_alpha = 0x7f080063;

  /**
   * abc_list_focused_holo
   */
  public static final int abc_list_focused_holo = 0x7f080064;

  /**
   * abc_list_longpressed_holo
   */
  public static final int abc_list_longpressed_holo = 0x7f080065;

  /**
   * abc_list_pressed_holo_dark
   */
  public static final int abc_list_pressed_holo_dark = 0x7f080066;

  /**
   * abc_list_pressed_holo_light
   */
  public static final int abc_list_pressed_holo_light = 0x7f080067;

  /**
   * abc_list_selector_background_transition_holo_dark
   */
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080068;

  /**
   * abc_list_selector_background_transition_holo_light
   */
  public static final int abc_list_selector_background_transition_holo_light = 0x7f080069;

  /**
   * abc_list_selector_disabled_holo_dark
   */
  public static final int abc_list_selector_disabled_holo_dark = 0x7f08006a;

  /**
   * abc_list_selector_disabled_holo_light
   */
  public static final int abc_list_selector_disabled_holo_light = 0x7f08006b;

  /**
   * abc_list_selector_holo_dark
   */
  public static final int abc_list_selector_holo_dark = 0x7f08006c;

  /**
   * abc_list_selector_holo_light
   */
  public static final int abc_list_selector_holo_light = 0x7f08006d;

  /**
   * abc_menu_hardkey_panel_mtrl_mult
   */
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08006e;

  /**
   * abc_popup_background_mtrl_mult
   */
  public static final int abc_popup_background_mtrl_mult = 0x7f08006f;

  /**
   * abc_ratingbar_indicator_material
   */
  public static final int abc_ratingbar_indicator_material = 0x7f080070;

  /**
   * abc_ratingbar_material
   */
  public static final int abc_ratingbar_material = 0x7f080071;

  /**
   * abc_ratingbar_small_material
   */
  public static final int abc_ratingbar_small_material = 0x7f080072;

  /**
   * abc_scrubber_control_off_mtrl_alpha
   */
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080073;

  /**
   * abc_scrubber_control_to_pressed_mtrl_000
   */
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080074;

  /**
   * abc_scrubber_control_to_pressed_mtrl_005
   */
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080075;

  /**
   * abc_scrubber_primary_mtrl_alpha
   */
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080076;

  /**
   * abc_scrubber_track_mtrl_alpha
   */
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080077;

  /**
   * abc_seekbar_thumb_material
   */
  public static final int abc_seekbar_thumb_material = 0x7f080078;

  /**
   * abc_seekbar_tick_mark_material
   */
  public static final int abc_seekbar_tick_mark_material = 0x7f080079;

  /**
   * abc_seekbar_track_material
   */
  public static final int abc_seekbar_track_material = 0x7f08007a;

  /**
   * abc_spinner_mtrl_am_alpha
   */
  public static final int abc_spinner_mtrl_am_alpha = 0x7f08007b;

  /**
   * abc_spinner_textfield_background_material
   */
  public static final int abc_spinner_textfield_background_material = 0x7f08007c;

  /**
   * abc_star_black_48dp
   */
  public static final int abc_star_black_48dp = 0x7f08007d;

  /**
   * abc_star_half_black_48dp
   */
  public static final int abc_star_half_black_48dp = 0x7f08007e;

  /**
   * abc_switch_thumb_material
   */
  public static final int abc_switch_thumb_material = 0x7f08007f;

  /**
   * abc_switch_track_mtrl_alpha
   */
  public static final int abc_switch_track_mtrl_alpha = 0x7f080080;

  /**
   * abc_tab_indicator_material
   */
  public static final int abc_tab_indicator_material = 0x7f080081;

  /**
   * abc_tab_indicator_mtrl_alpha
   */
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f080082;

  /**
   * abc_text_cursor_material
   */
  public static final int abc_text_cursor_material = 0x7f080083;

  /**
   * abc_text_select_handle_left_mtrl
   */
  public static final int abc_text_select_handle_left_mtrl = 0x7f080084;

  /**
   * abc_text_select_handle_middle_mtrl
   */
  public static final int abc_text_select_handle_middle_mtrl = 0x7f080085;

  /**
   * abc_text_select_handle_right_mtrl
   */
  public static final int abc_text_select_handle_right_mtrl = 0x7f080086;

  /**
   * abc_textfield_activated_mtrl_alpha
   */
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f080087;

  /**
   * abc_textfield_default_mtrl_alpha
   */
  public static final int abc_textfield_default_mtrl_alpha = 0x7f080088;

  /**
   * abc_textfield_search_activated_mtrl_alpha
   */
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080089;

  /**
   * abc_textfield_search_default_mtrl_alpha
   */
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08008a;

  /**
   * abc_textfield_search_material
   */
  public static final int abc_textfield_search_material = 0x7f08008b;

  /**
   * abc_vector_test
   */
  public static final int abc_vector_test = 0x7f08008c;

  /**
   * avd_hide_password
   */
  public static final int avd_hide_password = 0x7f0800a0;

  /**
   * avd_show_password
   */
  public static final int avd_show_password = 0x7f0800a1;

  /**
   * btn_checkbox_checked_mtrl
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f0800c3;

  /**
   * btn_checkbox_checked_to_unchecked_mtrl_animation
   */
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800c4;

  /**
   * btn_checkbox_unchecked_mtrl
   */
  public static final int btn_checkbox_unchecked_mtrl = 0x7f0800c5;

  /**
   * btn_checkbox_unchecked_to_checked_mtrl_animation
   */
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800c6;

  /**
   * btn_radio_off_mtrl
   */
  public static final int btn_radio_off_mtrl = 0x7f0800c7;

  /**
   * btn_radio_off_to_on_mtrl_animation
   */
  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800c8;

  /**
   * btn_radio_on_mtrl
   */
  public static final int btn_radio_on_mtrl = 0x7f0800c9;

  /**
   * btn_radio_on_to_off_mtrl_animation
   */
  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800ca;

  /**
   * design_fab_background
   */
  public static final int design_fab_background = 0x7f0800f6;

  /**
   * design_ic_visibility
   */
  public static final int design_ic_visibility = 0x7f0800f7;

  /**
   * design_ic_visibility_off
   */
  public static final int design_ic_visibility_off = 0x7f0800f8;

  /**
   * design_password_eye
   */
  public static final int design_password_eye;

  /**
   * design_snackbar_background
   */
  public static final int design_snackbar_background = 0x7f0800fa;

  /**
   * ic_arrow_back_black_24
   */
  public static final int ic_arrow_back_black_24;

  /**
   * ic_clear_black_24
   */
  public static final int ic_clear_black_24 = 0x7f080326;

  /**
   * ic_clock_black_24dp
   */
  public static final int ic_clock_black_24dp = 0x7f080327;

  /**
   * ic_keyboard_black_24dp
   */
  public static final int ic_keyboard_black_24dp = 0x7f08039b;

  /**
   * ic_m3_chip_check
   */
  public static final int ic_m3_chip_check = 0x7f0803ad;

  /**
   * ic_m3_chip_checked_circle
   */
  public static final int ic_m3_chip_checked_circle = 0x7f0803ae;

  /**
   * ic_m3_chip_close
   */
  public static final int ic_m3_chip_close = 0x7f0803af;

  /**
   * ic_mtrl_checked_circle
   */
  public static final int ic_mtrl_checked_circle = 0x7f0803c5;

  /**
   * ic_mtrl_chip_checked_black
   */
  public static final int ic_mtrl_chip_checked_black = 0x7f0803c6;

  /**
   * ic_mtrl_chip_checked_circle
   */
  public static final int ic_mtrl_chip_checked_circle = 0x7f0803c7;

  /**
   * ic_mtrl_chip_close_circle
   */
  public static final int ic_mtrl_chip_close_circle = 0x7f0803c8;

  /**
   * ic_search_black_24
   */
  public static final int ic_search_black_24;

  /**
   * m3_appbar_background
   */
  public static final int m3_appbar_background = 0x7f0804af;

  /**
   * m3_avd_hide_password
   */
  public static final int m3_avd_hide_password = 0x7f0804b0;

  /**
   * m3_avd_show_password
   */
  public static final int m3_avd_show_password = 0x7f0804b1;

  /**
   * m3_password_eye
   */
  public static final int m3_password_eye = 0x7f0804b2;

  /**
   * m3_popupmenu_background_overlay
   */
  public static final int m3_popupmenu_background_overlay = 0x7f0804b3;

  /**
   * m3_radiobutton_ripple
   */
  public static final int m3_radiobutton_ripple = 0x7f0804b4;

  /**
   * m3_selection_control_ripple
   */
  public static final int m3_selection_control_ripple = 0x7f0804b5;

  /**
   * m3_tabs_background
   */
  public static final int m3_tabs_background = 0x7f0804b6;

  /**
   * m3_tabs_line_indicator
   */
  public static final int m3_tabs_line_indicator = 0x7f0804b7;

  /**
   * m3_tabs_rounded_line_indicator
   */
  public static final int m3_tabs_rounded_line_indicator = 0x7f0804b8;

  /**
   * m3_tabs_transparent_background
   */
  public static final int m3_tabs_transparent_background = 0x7f0804b9;

  /**
   * material_cursor_drawable
   */
  public static final int material_cursor_drawable = 0x7f0804bc;

  /**
   * material_ic_calendar_black_24dp
   */
  public static final int material_ic_calendar_black_24dp;

  /**
   * material_ic_clear_black_24dp
   */
  public static final int material_ic_clear_black_24dp = 0x7f0804be;

  /**
   * material_ic_edit_black_24dp
   */
  public static final int material_ic_edit_black_24dp;

  /**
   * material_ic_keyboard_arrow_left_black_24dp
   */
  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0804c0;

  /**
   * material_ic_keyboard_arrow_next_black_24dp
   */
  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0804c1;

  /**
   * material_ic_keyboard_arrow_previous_black_24dp
   */
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0804c2;

  /**
   * material_ic_keyboard_arrow_right_black_24dp
   */
  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0804c3;

  /**
   * material_ic_menu_arrow_down_black_24dp
   */
  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0804c4;

  /**
   * material_ic_menu_arrow_up_black_24dp
   */
  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0804c5;

  /**
   * mtrl_bottomsheet_drag_handle
   */
  public static final int mtrl_bottomsheet_drag_handle = 0x7f0804cd;

  /**
   * mtrl_checkbox_button
   */
  public static final int mtrl_checkbox_button;

  /**
   * mtrl_checkbox_button_checked_unchecked
   */
  public static final int mtrl_checkbox_button_checked_unchecked;

  /**
   * mtrl_checkbox_button_icon
   */
  public static final int mtrl_checkbox_button_icon;

  /**
   * mtrl_checkbox_button_icon_checked_indeterminate
   */
  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f0804d1;

  /**
   * mtrl_checkbox_button_icon_checked_unchecked
   */
  public static final int mtrl_checkbox_button_icon_checked_unchecked = 0x7f0804d2;

  /**
   * mtrl_checkbox_button_icon_indeterminate_checked
   */
  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f0804d3;

  /**
   * mtrl_checkbox_button_icon_indeterminate_unchecked
   */
  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f0804d4;

  /**
   * mtrl_checkbox_button_icon_unchecked_checked
   */
  public static final int mtrl_checkbox_button_icon_unchecked_checked = 0x7f0804d5;

  /**
   * mtrl_checkbox_button_icon_unchecked_indeterminate
   */
  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f0804d6;

  /**
   * mtrl_checkbox_button_unchecked_checked
   */
  public static final int mtrl_checkbox_button_unchecked_checked = 0x7f0804d7;

  /**
   * mtrl_dialog_background
   */
  public static final int mtrl_dialog_background = 0x7f0804d8;

  /**
   * mtrl_dropdown_arrow
   */
  public static final int mtrl_dropdown_arrow;

  /**
   * mtrl_ic_arrow_drop_down
   */
  public static final int mtrl_ic_arrow_drop_down = 0x7f0804da;

  /**
   * mtrl_ic_arrow_drop_up
   */
  public static final int mtrl_ic_arrow_drop_up = 0x7f0804db;

  /**
   * mtrl_ic_cancel
   */
  public static final int mtrl_ic_cancel;

  /**
   * mtrl_ic_check_mark
   */
  public static final int mtrl_ic_check_mark = 0x7f0804dd;

  /**
   * mtrl_ic_checkbox_checked
   */
  public static final int mtrl_ic_checkbox_checked = 0x7f0804de;

  /**
   * mtrl_ic_checkbox_unchecked
   */
  public static final int mtrl_ic_checkbox_unchecked = 0x7f0804df;

  /**
   * mtrl_ic_error
   */
  public static final int mtrl_ic_error = 0x7f0804e0;

  /**
   * mtrl_ic_indeterminate
   */
  public static final int mtrl_ic_indeterminate = 0x7f0804e1;

  /**
   * mtrl_navigation_bar_item_background
   */
  public static final int mtrl_navigation_bar_item_background;

  /**
   * mtrl_popupmenu_background
   */
  public static final int mtrl_popupmenu_background = 0x7f0804e3;

  /**
   * mtrl_popupmenu_background_overlay
   */
  public static final int mtrl_popupmenu_background_overlay = 0x7f0804e4;

  /**
   * mtrl_switch_thumb
   */
  public static final int mtrl_switch_thumb = 0x7f0804e5;

  /**
   * mtrl_switch_thumb_checked
   */
  public static final int mtrl_switch_thumb_checked = 0x7f0804e6;

  /**
   * mtrl_switch_thumb_checked_pressed
   */
  public static final int mtrl_switch_thumb_checked_pressed = 0x7f0804e7;

  /**
   * mtrl_switch_thumb_checked_unchecked
   */
  public static final int mtrl_switch_thumb_checked_unchecked = 0x7f0804e8;

  /**
   * mtrl_switch_thumb_pressed
   */
  public static final int mtrl_switch_thumb_pressed = 0x7f0804e9;

  /**
   * mtrl_switch_thumb_pressed_checked
   */
  public static final int mtrl_switch_thumb_pressed_checked = 0x7f0804ea;

  /**
   * mtrl_switch_thumb_pressed_unchecked
   */
  public static final int mtrl_switch_thumb_pressed_unchecked = 0x7f0804eb;

  /**
   * mtrl_switch_thumb_unchecked
   */
  public static final int mtrl_switch_thumb_unchecked = 0x7f0804ec;

  /**
   * mtrl_switch_thumb_unchecked_checked
   */
  public static final int mtrl_switch_thumb_unchecked_checked = 0x7f0804ed;

  /**
   * mtrl_switch_thumb_unchecked_pressed
   */
  public static final int mtrl_switch_thumb_unchecked_pressed = 0x7f0804ee;

  /**
   * mtrl_switch_track
   */
  public static final int mtrl_switch_track = 0x7f0804ef;

  /**
   * mtrl_switch_track_decoration
   */
  public static final int mtrl_switch_track_decoration = 0x7f0804f0;

  /**
   * mtrl_tabs_default_indicator
   */
  public static final int mtrl_tabs_default_indicator = 0x7f0804f1;

  /**
   * navigation_empty_icon
   */
  public static final int navigation_empty_icon;

  /**
   * notification_action_background
   */
  public static final int notification_action_background = 0x7f0804f6;

  /**
   * notification_bg
   */
  public static final int notification_bg = 0x7f0804f9;

  /**
   * notification_bg_low
   */
  public static final int notification_bg_low = 0x7f0804fa;

  /**
   * notification_bg_low_normal
   */
  public static final int notification_bg_low_normal = 0x7f0804fb;

  /**
   * notification_bg_low_pressed
   */
  public static final int notification_bg_low_pressed = 0x7f0804fc;

  /**
   * notification_bg_normal
   */
  public static final int notification_bg_normal = 0x7f0804fd;

  /**
   * notification_bg_normal_pressed
   */
  public static final int notification_bg_normal_pressed = 0x7f0804fe;

  /**
   * notification_icon_background
   */
  public static final int notification_icon_background = 0x7f080500;

  /**
   * notification_template_icon_bg
   */
  public static final int notification_template_icon_bg = 0x7f080506;

  /**
   * notification_template_icon_low_bg
   */
  public static final int notification_template_icon_low_bg = 0x7f080507;

  /**
   * notification_tile_bg
   */
  public static final int notification_tile_bg = 0x7f080508;

  /**
   * notify_panel_notification_icon_bg
   */
  public static final int notify_panel_notification_icon_bg = 0x7f080509;

  /**
   * test_level_drawable
   */
  public static final int test_level_drawable = 0x7f08056e;

  /**
   * tooltip_frame_dark
   */
  public static final int tooltip_frame_dark = 0x7f080574;

  /**
   * tooltip_frame_light
   */
  public static final int tooltip_frame_light = 0x7f080575;

  // Assigned here rather than inline, so these are not compile-time constants.
  static {
    // Assigned here instead of inline, so design_password_eye is not a constant variable: it
    // cannot appear as a switch case label or an annotation element value, and a caller sees a
    // changed value without being recompiled. The value 0x7f0800f9 sits between
    // design_ic_visibility_off at 0x7f0800f8 and design_snackbar_background at 0x7f0800fa. That
    // keeps this stretch of the table a run of consecutive values. Removing this line leaves the
    // blank final unassigned, which javac rejects. Adding a second assignment anywhere is likewise
    // a compile error.
    design_password_eye = 0x7f0800f9;
    // The value 0x7f0802cf falls between design_snackbar_background at 0x7f0800fa and
    // ic_clear_black_24 at 0x7f080326, so the ascending order by declaration still holds across
    // this large gap. Because the field is not inlined into callers, code that reads
    // ic_arrow_back_black_24 loads it from this class. That first read runs this static block if
    // it has not already run.
    ic_arrow_back_black_24 = 0x7f0802cf;
    // At 0x7f08042a, ic_search_black_24 lies between ic_mtrl_chip_close_circle at 0x7f0803c8 and
    // m3_appbar_background at 0x7f0804af. The declared field order therefore still matches numeric
    // order here, though the numbers are not adjacent. Like the other assignments in this block,
    // this one runs once, during class initialization, before any reader can observe the field.
    ic_search_black_24 = 0x7f08042a;
    // material_ic_calendar_black_24dp takes 0x7f0804bd, the one value between
    // material_cursor_drawable at 0x7f0804bc and material_ic_clear_black_24dp at 0x7f0804be.
    // Entering a different number here would break that consecutive run and could collide with a
    // neighbouring inline constant. Changing it requires no recompilation of readers, unlike the
    // inline fields around it.
    material_ic_calendar_black_24dp = 0x7f0804bd;
    // material_ic_edit_black_24dp gets 0x7f0804bf, filling the slot between
    // material_ic_clear_black_24dp at 0x7f0804be and material_ic_keyboard_arrow_left_black_24dp at
    // 0x7f0804c0. With this line and the one above, the material_ic group runs from 0x7f0804bd
    // through 0x7f0804c5 without a gap. Half of that run is set here and half inline.
    material_ic_edit_black_24dp = 0x7f0804bf;
    // The next three assignments continue the mtrl_checkbox_button run.
    // mtrl_bottomsheet_drag_handle is inline at 0x7f0804cd, and these three take 0x7f0804ce,
    // 0x7f0804cf and 0x7f0804d0 in declaration order. The run then picks up inline at
    // mtrl_checkbox_button_icon_checked_indeterminate with 0x7f0804d1. Reordering these values
    // among the three fields would swap which drawable each name refers to without any compile
    // error.
    mtrl_checkbox_button = 0x7f0804ce;
    // mtrl_checkbox_button_checked_unchecked takes 0x7f0804cf, one above mtrl_checkbox_button. It
    // sits between the plain button and the button icon, matching the order in which the three
    // blank finals are declared.
    mtrl_checkbox_button_checked_unchecked = 0x7f0804cf;
    // mtrl_checkbox_button_icon at 0x7f0804d0 is the last of the three values set here. The inline
    // mtrl_checkbox_button_icon_checked_indeterminate continues at 0x7f0804d1, so the checkbox
    // group spans 0x7f0804ce to 0x7f0804d7 in one unbroken sequence.
    mtrl_checkbox_button_icon = 0x7f0804d0;
    // mtrl_dropdown_arrow gets 0x7f0804d9, between mtrl_dialog_background at 0x7f0804d8 and
    // mtrl_ic_arrow_drop_down at 0x7f0804da. As a field that is not a constant variable, it is
    // loaded at run time by every reader. Such a read forces this class to be initialized first,
    // whereas reads of the inline neighbours compile to literal values.
    mtrl_dropdown_arrow = 0x7f0804d9;
    // mtrl_ic_cancel takes 0x7f0804dc, the gap between mtrl_ic_arrow_drop_up at 0x7f0804db and
    // mtrl_ic_check_mark at 0x7f0804dd. The mtrl_ic fields therefore run consecutively from
    // 0x7f0804da to 0x7f0804e1, with this one set here and the rest inline.
    mtrl_ic_cancel = 0x7f0804dc;
    // mtrl_navigation_bar_item_background is 0x7f0804e2, directly after mtrl_ic_indeterminate at
    // 0x7f0804e1 and before mtrl_popupmenu_background at 0x7f0804e3. Like the other assignments in
    // this block, it makes the field unusable as a switch case label or annotation value, since
    // neither accepts a value computed in a static initializer.
    mtrl_navigation_bar_item_background = 0x7f0804e2;
    // navigation_empty_icon closes the block at 0x7f0804f2, one above mtrl_tabs_default_indicator
    // at 0x7f0804f1. The next inline field, notification_action_background, jumps to 0x7f0804f6,
    // so the values in between have no field in this class. All twelve blank finals are assigned
    // before the block ends, which javac requires for static finals.
    navigation_empty_icon = 0x7f0804f2;
  }
}
