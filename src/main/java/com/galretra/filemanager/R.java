package com.galretra.filemanager;

public final class R {
    public static final class attr {
        public static final int className=0x7f010000;
        public static final int packageName=0x7f010001;
        public static final int screen=0x7f010003;
        public static final int titleStr=0x7f010002;
        public static final int x=0x7f010004;
        public static final int y=0x7f010005;
        public static final int spanX=0x7f010006;
        public static final int spanY=0x7f010007;
        public static final int icon=0x7f010008;
        public static final int title=0x7f010009;
        public static final int uri=0x7f01000a;
        public static final int backgroundColor=0x7f01000b;
        public static final int primaryTextColor=0x7f01000c;
        public static final int secondaryTextColor=0x7f01000d;
        public static final int keywords=0x7f01000e;
        public static final int refreshInterval=0x7f01000f;
        /**
         * The text to display in the CheckBox
         */
        public static final int caption=0x7f010010;
    }
    public static final class color {
        public static final int window_background=0x7f040000;
        public static final int grid_dark_background=0x7f040001;
        public static final int bubble_dark_background=0x7f040002;
        public static final int delete_color_filter=0x7f040003;
        public static final int appwidget_error_color=0x7f040004;
        public static final int snag_callout_color=0x7f040005;
        public static final int gesture_color=0x7f040006;
        public static final int uncertain_gesture_color=0x7f040007;
        public static final int HeaderText=0x7f040008;
        public static final int AppBoxText=0x7f040009;
        public static final int transparent=0x7f04000a;
        public static final int black=0x7f04000b;
        public static final int white=0x7f04000c;
        public static final int red=0x7f04000d;
        public static final int blue=0x7f04000f;
        public static final int green=0x7f04000e;
        public static final int edit_field_text_selected=0x7f040010;
        public static final int edit_field_text=0x7f040011;
        public static final int menu_border=0x7f040012;
        public static final int menu_background=0x7f040013;
        public static final int dialog_backround=0x7f040014;
        public static final int toast_text=0x7f040015;
    }
    public static final class dimen {
        public static final int grid_cell_width=0x7f060000;
        public static final int grid_cell_height=0x7f060001;
        public static final int grid_scrollbar_width=0x7f060002;
        public static final int title_offset=0x7f060003;
        public static final int overscroll_limit=0x7f060004;
        public static final int address_view_text_offset=0x7f060005;
        public static final int history_text_offsets=0x7f060006;
        public static final int status_bar_panel_height=0x7f060007;
        public static final int name_editor_top_padding=0x7f060008;
        public static final int name_editor_left_padding=0x7f060009;
        public static final int name_editor_text_padding=0x7f06000a;
        public static final int name_editor_title_text_size=0x7f06000b;
        public static final int capacity_view_frame_width=0x7f06000c;
        public static final int capacity_view_frame_height=0x7f06000d;
        public static final int capacity_view_border_width=0x7f06000e;
        public static final int capacity_view_strip_height=0x7f06000f;
        public static final int capacity_view_text_offset=0x7f060010;
        public static final int sort_header_text_padding=0x7f060011;
        public static final int line_spacing=0x7f060012;
        public static final int bottom_offset_share=0x7f060013;
        public static final int list_header_offset=0x7f060014;
        public static final int list_bottom_margin=0x7f060015;
        public static final int grid_bottom_margin=0x7f060016;
        public static final int checkbox_bottom_offset=0x7f060017;
    }
    public static final class drawable {
        public static final int icon=0x7f020016;
        /**
         * Highlight item backgrounds
         */
        public static final int item_highlight=0x7f020017;
        public static final int dropbox=0x7f020013;
        public static final int facebook=0x7f020014;
        public static final int flick=0x7f020015;
        public static final int loading=0x7f020019;
        public static final int capacity_frame=0x7f020002;
        public static final int capacity_level=0x7f020004;
        public static final int capacity_green=0x7f020003;
        public static final int capacity_orange=0x7f020006;
        public static final int capacity_red=0x7f020007;
        public static final int capacity_yellow=0x7f020008;
        public static final int capacity_notif=0x7f020005;
        public static final int vkontakt=0x7f02002b;
        public static final int list_divider=0x7f020018;
        public static final int custom_btn_check_off=0x7f020009;
        public static final int custom_btn_check_off_pressed=0x7f02000a;
        public static final int custom_btn_check_off_selected=0x7f02000b;
        public static final int custom_btn_check_on=0x7f02000c;
        public static final int custom_btn_check_on_pressed=0x7f02000d;
        public static final int custom_btn_check_on_selected=0x7f02000e;
        public static final int custom_check_box=0x7f02000f;
        public static final int loading_anim0=0x7f02001a;
        public static final int loading_anim1=0x7f02001b;
        public static final int loading_anim2=0x7f02001c;
        public static final int loading_anim3=0x7f02001d;
        public static final int loading_anim4=0x7f02001e;
        public static final int loading_anim5=0x7f02001f;
        public static final int preload0=0x7f020020;
        public static final int preload1=0x7f020021;
        public static final int preload2=0x7f020022;
        public static final int preload3=0x7f020023;
        public static final int preload4=0x7f020024;
        public static final int preload5=0x7f020025;
        public static final int preload6=0x7f020026;
        public static final int preload7=0x7f020027;
        public static final int dialog_bgr=0x7f020010;
        public static final int dialog_btn_active=0x7f020011;
        public static final int dialog_divider=0x7f020012;
        public static final int animation_preload=0x7f020000;
        public static final int btn_custom=0x7f020001;
        public static final int premium_btn_unpress=0x7f020029;
        public static final int premium_btn_press=0x7f020028;
        public static final int titlebg=0x7f02002a;
    }
    public static final class integer {
        public static final int config_allAppsBatchLoadDelay=0x7f050000;
        public static final int config_allAppsBatchSize=0x7f050001;
        public static final int menu_alfa=0x7f050002;
        public static final int cat_button_anim_scale_duration=0x7f050003;
        public static final int cat_button_anim_alpha_duration=0x7f050004;
        public static final int cat_button_anim_alpha_start_offset=0x7f050005;
        public static final int hover_button_hint_inside_offset=0x7f050007;
        public static final int hover_button_hint_top_offset=0x7f050008;
        public static final int max_items_number=0x7f050006;
    }
    public static final class layout {
        public static final int title=0x7f03000c;
        public static final int menu_checkbox_item=0x7f030003;
        public static final int loading_progress=0x7f030002;
        public static final int progress_toast=0x7f03000b;
        public static final int menu_dialog=0x7f030004;
        public static final int network_chooser=0x7f030007;
        public static final int network_element=0x7f030008;
        public static final int album_creator=0x7f030001;
        public static final int album_chooser=0x7f030000;
        public static final int name_editor_dialog=0x7f030006;
        public static final int name_editor=0x7f030005;
        public static final int preload_dialog=0x7f030009;
        public static final int premium_dialog=0x7f03000a;
        public static final int webview=0x7f03000d;
    }
    public static final class menu {
        public static final int settings=0x7f090000;
    }
    public static final class id {
        public static final int layoutRoot=0x7f0a0000;
        public static final int title=0x7f0a0001;
        public static final int listview=0x7f0a0002;
        public static final int postwall=0x7f0a0003;
        public static final int btn_divider=0x7f0a0004;
        public static final int newalbum=0x7f0a0005;
        public static final int albumCreatorEditName=0x7f0a0007;
        public static final int albumCreatorFieldName=0x7f0a0006;
        public static final int albumCreatorFieldDesc=0x7f0a0008;
        public static final int albumCreatorEditDesc=0x7f0a0009;
        public static final int albumCreatorBtnProcede=0x7f0a000a;
        public static final int body=0x7f0a000b;
        public static final int checkbox=0x7f0a000d;
        public static final int message=0x7f0a000c;
        public static final int option_show_hidden=0x7f0a000e;
        public static final int option_display_mode=0x7f0a000f;
        public static final int option_sort_group=0x7f0a0010;
        public static final int option_show_hint=0x7f0a0011;
        public static final int menu_premium_layout=0x7f0a0012;
        public static final int premium_toggle=0x7f0a0013;
        public static final int premium_img=0x7f0a0014;
        public static final int set=0x7f0a0016;
        public static final int cancel=0x7f0a0015;
        public static final int name_editor=0x7f0a0017;
        public static final int name_editor_text_title=0x7f0a0018;
        public static final int error_notification=0x7f0a0019;
        public static final int edit_field=0x7f0a001a;
        public static final int networkList=0x7f0a001b;
        public static final int networkChooserBtnReset=0x7f0a001c;
        public static final int ne_icon=0x7f0a001d;
        public static final int ne_text=0x7f0a001e;
        public static final int preload_text=0x7f0a001f;
        public static final int dialog_title=0x7f0a0020;
        public static final int dialog_description=0x7f0a0021;
        public static final int dialog_cancel_btn=0x7f0a0022;
        public static final int dialog_yes_btn=0x7f0a0023;
        public static final int toast_title=0x7f0a0024;
        public static final int toast_content=0x7f0a0025;
        public static final int capacity=0x7f0a0026;
        public static final int webview=0x7f0a0027;
        public static final int menu_functional_options=0x7f0a0028;
    }
    public static final class style {
        public static final int CustomTheme=0x7f080001;
        public static final int CustomDialogTheme=0x7f080002;
        public static final int CustomCheckBoxTheme=0x7f080003;
        public static final int CustomWindowTitleBackground=0x7f080000;
        public static final int FileManagerListView=0x7f080004;
        public static final int FileManagerTextTitle=0x7f080005;
        public static final int FileManagerText=0x7f080006;
        public static final int FileManagerButton=0x7f080007;
        public static final int FileManagerEditText=0x7f080008;
    }
    public static final class string {
        /**
         * Declares the sharedUserId of the application in its default
         *                               string table. Each application has its own default string
         *                               table, so this can not conflict with any translated version
         *                               you may do, as long as it is set to the same ID. 
         */
        public static final int sharedUserId=0x7f070000;
        /**
         * The name of the application, in its default string table.  Each
         *                            activity or application tag in the manifest can set a label
         *                            attribute to override this value, which in turn gets replaced
         *                            byc the string table into whatever the user's chosen locale is.
         */
        public static final int app_name=0x7f070002;
        public static final int process=0x7f070001;
        public static final int file_rename_success=0x7f070003;
        public static final int folder_rename_success=0x7f070004;
        public static final int file_delete_success=0x7f070005;
        public static final int file_copy_success=0x7f070006;
        public static final int folder_copy_success=0x7f070007;
        public static final int copy_canceled=0x7f070008;
        public static final int file_move_success=0x7f070009;
        public static final int move_canceled=0x7f07000b;
        public static final int folder_move_success=0x7f07000a;
        public static final int wrong_paste=0x7f070014;
        public static final int archiving_canceled=0x7f07000f;
        public static final int unzipping_canceled=0x7f070011;
        public static final int file_cant_be_opened=0x7f070010;
        public static final int new_archive=0x7f07002f;
        public static final int uninstall_file_confirm=0x7f070030;
        public static final int file_rename_error=0x7f070016;
        public static final int folder_not_created=0x7f070015;
        public static final int thanks_premium=0x7f070017;
        public static final int connection_error=0x7f070018;
        public static final int replace_button=0x7f070019;
        public static final int skip_button=0x7f07001a;
        public static final int skip_all_button=0x7f07001b;
        public static final int neg_button=0x7f07001e;
        public static final int pos_button=0x7f07001d;
        public static final int copy_button=0x7f07001c;
        public static final int paste_button=0x7f07001f;
        public static final int move_button=0x7f070020;
        public static final int cut_button=0x7f070021;
        public static final int progress_dialog_title=0x7f070022;
        public static final int choose_action=0x7f070024;
        public static final int apply_for_all=0x7f070025;
        public static final int unzip_confirm=0x7f070023;
        public static final int disable_ads=0x7f070026;
        public static final int disable_ads_description=0x7f070027;
        public static final int new_folder_tip=0x7f070029;
        public static final int copy_mode_tip=0x7f070028;
        public static final int edit_folder_tip=0x7f07002a;
        public static final int edit_file_tip=0x7f07002b;
        public static final int name_editor_empty_name=0x7f07002c;
        public static final int name_editor_existent_name=0x7f07002d;
        public static final int name_editor_invalid_name=0x7f07002e;
        public static final int file_already_exists=0x7f07000c;
        public static final int folder_already_exists=0x7f07000d;
        public static final int not_enough_space=0x7f07000e;
        public static final int archiving_success=0x7f070012;
        public static final int unzipping_success=0x7f070013;
        public static final int images_folder_name=0x7f07005f;
        public static final int music_folder_name=0x7f070060;
        public static final int video_folder_name=0x7f070061;
        public static final int negative_button=0x7f07005b;
        public static final int positive_button=0x7f07005a;
        public static final int show_hint_label=0x7f07005c;
        public static final int premium_toggle_btn_txt=0x7f07005d;
        public static final int documents_folder_name=0x7f07005e;
        public static final int scanning_progress=0x7f070039;
        public static final int io_error=0x7f07003a;
        public static final int loading=0x7f07003c;
        public static final int default_browser_url=0x7f07003b;
        public static final int address_panel_root=0x7f07003f;
        public static final int string_pattern=0x7f07003d;
        public static final int letter_pattern=0x7f07003e;
        public static final int preload_text=0x7f070040;
        public static final int albumChooserTitle=0x7f070041;
        public static final int albumChooserNewAlbum=0x7f070042;
        public static final int albumCreatorTagName=0x7f070043;
        public static final int albumCreatorTagDesc=0x7f070044;
        public static final int albumCreatorBtnProcede=0x7f070045;
        public static final int albumChooserPostWall=0x7f070046;
        public static final int save=0x7f070035;
        public static final int cancel=0x7f070036;
        public static final int no=0x7f070038;
        public static final int yes=0x7f070034;
        public static final int create=0x7f070037;
        public static final int statusbar_rootfolder_label=0x7f070031;
        public static final int statusbar_size_label=0x7f070032;
        public static final int statusbar_count_label=0x7f070033;
        public static final int shareServiceOffline=0x7f070047;
        public static final int shareServiceSuccess=0x7f070048;
        public static final int shareServiceContentConflict=0x7f07004a;
        public static final int shareServiceContentEmpty=0x7f070051;
        public static final int authInProcess=0x7f070050;
        public static final int networkVkontakte=0x7f07004c;
        public static final int networkFacebook=0x7f07004b;
        public static final int shareServiceError=0x7f070049;
        public static final int networkDropbox=0x7f07004d;
        public static final int networkFlckr=0x7f07004e;
        public static final int chooseNetwork=0x7f07004f;
        public static final int networkChooserForgetData=0x7f070052;
        public static final int networkChooserCleanupComplete=0x7f070053;
        public static final int socialFileSign=0x7f070054;
        public static final int choose_theme=0x7f070055;
        public static final int choose_wallpaper=0x7f070056;
        public static final int functional_options=0x7f070057;
        public static final int hidden_files_display_mode=0x7f070058;
        public static final int general_display_mode=0x7f070059;
        public static final int sort_group_label=0x7f070062;
        public static final int sort_column_name=0x7f070063;
        public static final int sort_column_date=0x7f070064;
        public static final int no_elements=0x7f070065;
        public static final int copy_to_buffer=0x7f070066;
        public static final int move_to_buffer=0x7f070067;
        public static final int buffer_clear=0x7f070068;
        public static final int external_storage=0x7f070069;
        public static final int internal_storage=0x7f07006a;
        public static final int usb_storage=0x7f07006b;
        public static final int delete_hint=0x7f07006c;
        public static final int rename_hint=0x7f07006d;
        public static final int zip_hint=0x7f07006e;
        public static final int buffer_hint=0x7f07006f;
        public static final int share_hint=0x7f070070;
        public static final int goto_source_hint=0x7f070071;
    }
    public static final class styleable {
        public static final int[] Favorite={
        	0x7f010000,
        	0x7f010001,
        	0x7f010002,
        	0x7f010003,
        	0x7f010004,
        	0x7f010005,
        	0x7f010006,
        	0x7f010007,
        	0x7f010008,
        	0x7f010009,
        	0x7f01000a
        };
        /**
         * <p>This symbol is the offset where the {@link com.galretra.filemanager.R.attr#className}
         * attribute's value can be found in the {@link #Favorite} array
         */
        public static final int Favorite_className=0;
        /**
         * <p>This symbol is the offset where the {@link com.galretra.filemanager.R.attr#icon}
         * attribute's value can be found in the {@link #Favorite} array
         */
        public static final int Favorite_icon=8;
        /**
         * <p>This symbol is the offset where the {@link com.galretra.filemanager.R.attr#packageName}
         * attribute's value can be found in the {@link #Favorite} array
         */
        public static final int Favorite_packageName=1;
        /**
         * <p>This symbol is the offset where the {@link com.galretra.filemanager.R.attr#screen}
         * attribute's value can be found in the {@link #Favorite} array
         */
        public static final int Favorite_screen=3;
        /**
         * <p>This symbol is the offset where the {@link com.galretra.filemanager.R.attr#spanX}
         * attribute's value can be found in the {@link #Favorite} array
         */
        public static final int Favorite_spanX=6;
        /**
         * <p>This symbol is the offset where the {@link com.galretra.filemanager.R.attr#spanY}
         * attribute's value can be found in the {@link #Favorite} array
         */
        public static final int Favorite_spanY=7;
        /**
         * <p>This symbol is the offset where the {@link com.galretra.filemanager.R.attr#title}
         * attribute's value can be found in the {@link #Favorite} array
         */
        public static final int Favorite_title=9;
        /**
         * <p>This symbol is the offset where the {@link com.galretra.filemanager.R.attr#titleStr}
         * attribute's value can be found in the {@link #Favorite} array
         */
        public static final int Favorite_titleStr=2;
        /**
         * <p>This symbol is the offset where the {@link com.galretra.filemanager.R.attr#uri}
         * attribute's value can be found in the {@link #Favorite} array
         */
        public static final int Favorite_uri=10;
        /**
         * <p>This symbol is the offset where the {@link com.galretra.filemanager.R.attr#x}
         * attribute's value can be found in the {@link #Favorite} array
         */
        public static final int Favorite_x=4;
        /**
         * <p>This symbol is the offset where the {@link com.galretra.filemanager.R.attr#y}
         * attribute's value can be found in the {@link #Favorite} array
         */
        public static final int Favorite_y=5;
        public static final int[] MenuCheckbox={
        	0x7f010010
        };
        /**
         * <p>This symbol is the offset where the {@link com.galretra.filemanager.R.attr#caption}
         * attribute's value can be found in the {@link #MenuCheckbox} array
         */
        public static final int MenuCheckbox_caption=0;
        public static final int[] com_admob_android_ads_AdView={
        	0x7f01000b,
        	0x7f01000c,
        	0x7f01000d,
        	0x7f01000e,
        	0x7f01000f
        };
        /**
         * <p>This symbol is the offset where the {@link com.galretra.filemanager.R.attr#backgroundColor}
         * attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
         */
        public static final int com_admob_android_ads_AdView_backgroundColor=0;
        /**
         * <p>This symbol is the offset where the {@link com.galretra.filemanager.R.attr#keywords}
         * attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
         */
        public static final int com_admob_android_ads_AdView_keywords=3;
        /**
         * <p>This symbol is the offset where the {@link com.galretra.filemanager.R.attr#primaryTextColor}
         * attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
         */
        public static final int com_admob_android_ads_AdView_primaryTextColor=1;
        /**
         * <p>This symbol is the offset where the {@link com.galretra.filemanager.R.attr#refreshInterval}
         * attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
         */
        public static final int com_admob_android_ads_AdView_refreshInterval=4;
        /**
         * <p>This symbol is the offset where the {@link com.galretra.filemanager.R.attr#secondaryTextColor}
         * attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.
         */
        public static final int com_admob_android_ads_AdView_secondaryTextColor=2;
    }
}
