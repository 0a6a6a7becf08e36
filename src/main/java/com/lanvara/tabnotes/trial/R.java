package com.lanvara.tabnotes.trial;

public final class R {
    public static final class anim {
        public static final int black_screen_hide_animation=0x7f040000;
        public static final int black_screen_show_animation=0x7f040001;
        public static final int color_menu_hide_animation=0x7f040002;
        public static final int color_menu_show_animation=0x7f040003;
        public static final int fade=0x7f040004;
        public static final int layout_fade=0x7f040005;
        public static final int zoom_enter=0x7f040006;
        public static final int zoom_exit=0x7f040007;
    }
    public static final class attr {
        public static final int pageMode=0x7f010000;
    }
    public static final class drawable {
        public static final int cover_green_folder=0x7f020000;
        public static final int cover_green_folder_thumb=0x7f020001;
        public static final int cover_hard_notebook_blue=0x7f020002;
        public static final int cover_hard_notebook_blue_th=0x7f020003;
        public static final int cover_old_notebook=0x7f020004;
        public static final int cover_old_notebook_thumb=0x7f020005;
        public static final int cover_red_notebook=0x7f020006;
        public static final int cover_red_notebook_thumb=0x7f020007;
        public static final int cover_scrapbook=0x7f020008;
        public static final int cover_scrapbook_thumb=0x7f020009;
        public static final int design_about=0x7f02000a;
        public static final int design_black=0x7f02000b;
        public static final int design_button_normal=0x7f02000c;
        public static final int design_button_selectedl=0x7f02000d;
        public static final int design_choose_cover=0x7f02000e;
        public static final int design_color_choice=0x7f02000f;
        public static final int design_handwriting_panel=0x7f020010;
        public static final int design_key_down=0x7f020011;
        public static final int design_key_down_hot=0x7f020012;
        public static final int design_key_left=0x7f020013;
        public static final int design_key_left_hot=0x7f020014;
        public static final int design_key_return=0x7f020015;
        public static final int design_key_return_hot=0x7f020016;
        public static final int design_key_right=0x7f020017;
        public static final int design_key_right_hot=0x7f020018;
        public static final int design_key_up=0x7f020019;
        public static final int design_key_up_hot=0x7f02001a;
        public static final int design_list_notepads=0x7f02001b;
        public static final int design_list_pages=0x7f02001c;
        public static final int design_magnifier=0x7f02001d;
        public static final int design_stroke_choice=0x7f02001e;
        public static final int design_toolbar=0x7f02001f;
        public static final int design_tutorial_handwrite=0x7f020020;
        public static final int design_tutorial_papers=0x7f020021;
        public static final int design_tutorial_pinch=0x7f020022;
        public static final int design_tutorial_scroll=0x7f020023;
        public static final int design_tutorial_selection=0x7f020024;
        public static final int design_tutorial_shape=0x7f020025;
        public static final int design_tutorial_tools=0x7f020026;
        public static final int design_warning_trial=0x7f020027;
        public static final int design_welcome=0x7f020028;
        public static final int design_write_pad=0x7f020029;
        public static final int icon=0x7f02002a;
        public static final int icon_background=0x7f02002b;
        public static final int icon_background_hot=0x7f02002c;
        public static final int icon_color_palette=0x7f02002d;
        public static final int icon_color_palette_hot=0x7f02002e;
        public static final int icon_create_notepad=0x7f02002f;
        public static final int icon_create_notepad_hot=0x7f020030;
        public static final int icon_create_page=0x7f020031;
        public static final int icon_create_page_hot=0x7f020032;
        public static final int icon_delete_notepad=0x7f020033;
        public static final int icon_delete_notepad_hot=0x7f020034;
        public static final int icon_delete_page=0x7f020035;
        public static final int icon_delete_page_hot=0x7f020036;
        public static final int icon_down=0x7f020037;
        public static final int icon_erasing=0x7f020038;
        public static final int icon_erasing_hot=0x7f020039;
        public static final int icon_left=0x7f02003a;
        public static final int icon_notepad=0x7f02003b;
        public static final int icon_return=0x7f02003c;
        public static final int icon_right=0x7f02003d;
        public static final int icon_selecting=0x7f02003e;
        public static final int icon_selecting_hot=0x7f02003f;
        public static final int icon_shaping=0x7f020040;
        public static final int icon_shaping_hot=0x7f020041;
        public static final int icon_sketching=0x7f020042;
        public static final int icon_sketching_hot=0x7f020043;
        public static final int icon_stroke_width=0x7f020044;
        public static final int icon_stroke_width_hot=0x7f020045;
        public static final int icon_undo=0x7f020046;
        public static final int icon_undo_hot=0x7f020047;
        public static final int icon_up=0x7f020048;
        public static final int icon_writing=0x7f020049;
        public static final int icon_writing_hot=0x7f02004a;
        public static final int menu_about=0x7f02004b;
        public static final int menu_clear=0x7f02004c;
        public static final int menu_delete=0x7f02004d;
        public static final int menu_new_page=0x7f02004e;
        public static final int menu_save=0x7f02004f;
        public static final int menu_send=0x7f020050;
        public static final int menu_undo=0x7f020051;
        public static final int paper_black_spiral_notebook=0x7f020052;
        public static final int paper_black_spiral_notebook_thumb=0x7f020053;
        public static final int paper_contact=0x7f020054;
        public static final int paper_contact_thumb=0x7f020055;
        public static final int paper_crumble=0x7f020056;
        public static final int paper_crumble_thumb=0x7f020057;
        public static final int paper_monthly_view=0x7f020058;
        public static final int paper_monthly_view_thumb=0x7f020059;
        public static final int paper_music_old_style=0x7f02005a;
        public static final int paper_music_old_style_thumb=0x7f02005b;
        public static final int paper_old_parchment=0x7f02005c;
        public static final int paper_old_parchment_thumb=0x7f02005d;
        public static final int paper_portrait_notepad=0x7f02005e;
        public static final int paper_portrait_notepad_thum=0x7f02005f;
        public static final int paper_to_do_list=0x7f020060;
        public static final int paper_to_do_list_thumb=0x7f020061;
        public static final int paper_typical_french_study=0x7f020062;
        public static final int paper_typical_french_study_=0x7f020063;
        public static final int paper_used_notebook=0x7f020064;
        public static final int paper_used_notebook_thumb=0x7f020065;
        public static final int paper_weekly_planning=0x7f020066;
        public static final int paper_weekly_planning_thumb=0x7f020067;
        public static final int paper_with_red_margins=0x7f020068;
        public static final int paper_with_red_margins_thum=0x7f020069;
        public static final int papers_millimeter=0x7f02006a;
        public static final int papers_millimeter_thumb=0x7f02006b;
    }
    public static final class id {
        public static final int about=0x7f07001c;
        public static final int blackScreen=0x7f07000a;
        public static final int btnBackground=0x7f070018;
        public static final int btnColorChoice=0x7f07000c;
        public static final int btnColorPalette=0x7f070016;
        public static final int btnCreateNotepad=0x7f070005;
        public static final int btnCreatePage=0x7f070007;
        public static final int btnDeleteNotepad=0x7f070008;
        public static final int btnDeletePage=0x7f07001a;
        public static final int btnErasing=0x7f070015;
        public static final int btnSelecting=0x7f070011;
        public static final int btnShaping=0x7f070014;
        public static final int btnSketching=0x7f070013;
        public static final int btnStrokeChoice=0x7f07000e;
        public static final int btnStrokeWidth=0x7f070017;
        public static final int btnUndo=0x7f070019;
        public static final int btnWriting=0x7f070012;
        public static final int buttonOk=0x7f070002;
        public static final int clear_page=0x7f07001e;
        public static final int delete=0x7f070021;
        public static final int gridview=0x7f070006;
        public static final int icon=0x7f070004;
        public static final int imageAbout=0x7f070001;
        public static final int layout_root=0x7f070000;
        public static final int listBackground=0x7f070010;
        public static final int menuBackground=0x7f07000f;
        public static final int menuColorChoice=0x7f07000b;
        public static final int menuStrokeChoice=0x7f07000d;
        public static final int new_notepad=0x7f07001b;
        public static final int new_page=0x7f07001f;
        public static final int paintView=0x7f070009;
        public static final int send=0x7f070020;
        public static final int toolbar=0x7f070003;
        public static final int undo=0x7f07001d;
    }
    public static final class layout {
        public static final int dialog_about=0x7f030000;
        public static final int dialog_tutorial=0x7f030001;
        public static final int list_notepads=0x7f030002;
        public static final int list_pages=0x7f030003;
        public static final int page_detail=0x7f030004;
    }
    public static final class menu {
        public static final int notepadlist_menu=0x7f060000;
        public static final int notepadpagedetail_menu=0x7f060001;
        public static final int notepadpages_menu=0x7f060002;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class styleable {
        public static final int[] NotepadPageView = {
            0x7f010000
        };
        public static final int NotepadPageView_pageMode = 0;
    };
}
