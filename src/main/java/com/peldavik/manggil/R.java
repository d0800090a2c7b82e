package com.peldavik.manggil;

public final class R {
  private R() {}

  public static final class anim {
    public static int emoji_slide_down = 2130771997;

    public static int emoji_slide_up = 2130771998;

    private anim() {}
  }

  public static final class attr {
    public static int emojiBackground = 2130969004;

    public static int emojiDivider = 2130969006;

    public static int emojiIcons = 2130969007;

    public static int emojiSize = 2130969008;

    public static int mentionTextBackgroundColor = 2130969407;

    public static int mentionTextColor = 2130969408;

    public static int selectedMentionTextBackgroundColor = 2130969619;

    public static int selectedMentionTextColor = 2130969620;

    private attr() {}
  }

  public static final class color {
    public static int emoji_background = 2131099772;

    public static int emoji_black = 2131099773;

    public static int emoji_divider = 2131099774;

    public static int emoji_gray20 = 2131099775;

    public static int emoji_gray70 = 2131099776;

    public static int emoji_grey_900 = 2131099777;

    public static int emoji_icons = 2131099778;

    public static int emoji_white = 2131099779;

    private color() {}
  }

  public static final class dimen {
    public static int emoji_grid_view_column_width = 2131165337;

    public static int emoji_grid_view_spacing = 2131165338;

    private dimen() {}
  }

  public static final class id {
    public static int emojiPopupWindowSkinPopupContainer = 2131362459;

    public static int emojiViewDivider = 2131362460;

    public static int emojiViewPager = 2131362461;

    public static int emojiViewTab = 2131362462;

    public static int rich_editor = 2131363202;

    public static int suggestions_list = 2131363300;

    public static int text_counter = 2131363340;

    public static int text_editor = 2131363341;

    private id() {}
  }

  public static final class layout {
    public static int editor_fragment = 2131558525;

    public static int editor_view = 2131558526;

    public static int emoji_adapter_item = 2131558527;

    public static int emoji_popup_window_skin = 2131558528;

    public static int emoji_view = 2131558529;

    public static int emoji_view_category = 2131558530;

    private layout() {}
  }

  public static final class string {
    public static int define_emoji = 2131886407;

    public static int library_emoji_author = 2131886596;

    public static int library_emoji_isOpenSource = 2131886597;

    public static int library_emoji_libraryDescription = 2131886598;

    public static int library_emoji_libraryName = 2131886599;

    public static int library_emoji_libraryVersion = 2131886600;

    public static int library_emoji_libraryWebsite = 2131886601;

    public static int library_emoji_licenseId = 2131886602;

    public static int library_emoji_owner = 2131886603;

    public static int library_emoji_repositoryLink = 2131886604;

    public static int library_emoji_year = 2131886605;

    private string() {}
  }

  public static final class style {
    public static int emoji_fade_animation_style = 2131952795;

    public static int emoji_slide_animation_style = 2131952796;

    private style() {}
  }

  public static final class styleable {
    public static int EmojiAutoCompleteTextView_emojiSize;

    public static int EmojiButton_emojiSize;

    public static int EmojiEditText_emojiSize;

    public static int EmojiMultiAutoCompleteTextView_emojiSize;

    public static int EmojiTextView_emojiSize;

    public static int MentionsEditText_mentionTextBackgroundColor;

    public static int MentionsEditText_mentionTextColor = 1;

    public static int MentionsEditText_selectedMentionTextBackgroundColor = 2;

    public static int MentionsEditText_selectedMentionTextColor = 3;

    public static int RichEditorView_mentionTextBackgroundColor;

    public static int RichEditorView_mentionTextColor = 1;

    public static int RichEditorView_selectedMentionTextBackgroundColor = 2;

    public static int RichEditorView_selectedMentionTextColor = 3;

    public static int[] EmojiAutoCompleteTextView = {2130969008};

    public static int[] EmojiButton = {2130969008};

    public static int[] EmojiEditText = {2130969008};

    public static int[] EmojiMultiAutoCompleteTextView = {2130969008};

    public static int[] EmojiTextView = {2130969008};

    public static int[] MentionsEditText = {2130969407, 2130969408, 2130969619, 2130969620};

    public static int[] RichEditorView = {2130969407, 2130969408, 2130969619, 2130969620};

    private styleable() {}
  }
}
