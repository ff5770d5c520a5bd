package com.taptap.sdk.profile.androidx;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int com_taptap_sdk_unfollow_dialog_background=0x7f0700cc;

    public static final int com_taptap_sdk_unfollow_dialog_cancal_bg=0x7f0700cd;

    public static final int com_taptap_sdk_unfollow_dialog_confirm=0x7f0700ce;

    public static final int ic_achievement=0x7f0700e5;

    public static final int ic_achievement_platinum=0x7f0700e6;

    public static final int ic_arrow_dropdown=0x7f0700e7;

    public static final int ic_leaderboard_close=0x7f0700eb;

    public static final int ic_placeholder_avatar=0x7f0700f0;

    public static final int ic_placeholder_user_profile_header=0x7f0700f1;

    public static final int ic_selected=0x7f0700f2;

    private drawable() {}
  }

  public static final class id {
    public static final int adapter=0x7f08004d;

    public static final int adapter_item=0x7f08004e;

    public static final int adapter_recyclerView=0x7f08004f;

    public static final int btn_cancel=0x7f080073;

    public static final int btn_confirm=0x7f080075;

    public static final int ditem_user_profile_leaderboard_dropdown_icon=0x7f0800be;

    public static final int item_user_profile_achievement_icon=0x7f080113;

    public static final int item_user_profile_achievement_label_text=0x7f080114;

    public static final int item_user_profile_achievement_value_text=0x7f080115;

    public static final int item_user_profile_follow_btn=0x7f080116;

    public static final int item_user_profile_game_duration_label=0x7f080117;

    public static final int item_user_profile_game_duration_value=0x7f080118;

    public static final int item_user_profile_header_avatar_container=0x7f080119;

    public static final int item_user_profile_header_avatar_iv=0x7f08011a;

    public static final int item_user_profile_header_background=0x7f08011b;

    public static final int item_user_profile_header_title_bar=0x7f08011c;

    public static final int item_user_profile_header_title_tap_logo=0x7f08011d;

    public static final int item_user_profile_header_username=0x7f08011e;

    public static final int item_user_profile_leaderboard_rank_name=0x7f08011f;

    public static final int item_user_profile_leaderboard_rank_name_container=0x7f080120;

    public static final int item_user_profile_leaderboard_rank_value=0x7f080121;

    public static final int list_adapter_binding=0x7f080140;

    public static final int profile_chat_container=0x7f0801b2;

    public static final int profile_fragment_container=0x7f0801b3;

    public static final int profile_invite_container=0x7f0801b4;

    public static final int profile_landscape_close=0x7f0801b5;

    public static final int profile_portrait_close=0x7f0801b6;

    public static final int profile_unfollow_button=0x7f0801b7;

    public static final int profile_unfollow_container=0x7f0801b8;

    public static final int rcv=0x7f0802cd;

    public static final int user_profile_dialog_container=0x7f0803b6;

    private id() {}
  }

  public static final class layout {
    public static final int activity_user_profile=0x7f0b001c;

    public static final int dialog_fragment_user_profile=0x7f0b0039;

    public static final int item_user_profile_achievement_landscape=0x7f0b003f;

    public static final int item_user_profile_achievement_portrait=0x7f0b0040;

    public static final int item_user_profile_follow_button_landscape=0x7f0b0041;

    public static final int item_user_profile_follow_button_portrait=0x7f0b0042;

    public static final int item_user_profile_game_duration_landscape=0x7f0b0043;

    public static final int item_user_profile_game_duration_portrait=0x7f0b0044;

    public static final int item_user_profile_header_landscape=0x7f0b0045;

    public static final int item_user_profile_header_portrait=0x7f0b0046;

    public static final int item_user_profile_leaderboard_landscape=0x7f0b0047;

    public static final int item_user_profile_leaderboard_portrait=0x7f0b0048;

    public static final int item_user_profile_relation=0x7f0b0049;

    public static final int user_profile_unfollow_dialog=0x7f0b00d4;

    private layout() {}
  }

  public static final class style {
    public static final int TapSDKTheme_ActivityDialogStyle=0x7f100144;

    public static final int TapSDKTheme_FullScreenTheme=0x7f100145;

    private style() {}
  }
}
