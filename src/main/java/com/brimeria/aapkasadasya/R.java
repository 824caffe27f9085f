package com.brimeria.aapkasadasya;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int checked=0x7f020001;
        public static final int custom_btn_orange=0x7f020002;
        public static final int custom_checkbox_design=0x7f020003;
        public static final int down=0x7f020004;
        public static final int flash_screen=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int inner=0x7f020007;
        public static final int redstar=0x7f020008;
        public static final int unchecked=0x7f020009;
        public static final int up=0x7f02000a;
    }
    public static final class id {
        public static final int RenewActiveMemberButton=0x7f080002;
        public static final int action_settings=0x7f080046;
        public static final int address=0x7f080027;
        public static final int assembly=0x7f080044;
        public static final int assembly_spin=0x7f080026;
        public static final int button1=0x7f08003b;
        public static final int checkBox1=0x7f080008;
        public static final int city=0x7f080043;
        public static final int country_txt=0x7f08001f;
        public static final int declare_title=0x7f080036;
        public static final int dis_txt=0x7f080023;
        public static final int district=0x7f080024;
        public static final int dob=0x7f080018;
        public static final int email=0x7f08001c;
        public static final int et_firstname=0x7f08000f;
        public static final int forgotpwd=0x7f080009;
        public static final int forgotpwdButton=0x7f080006;
        public static final int gendertextView=0x7f080012;
        public static final int guardian_name=0x7f080011;
        public static final int h_no=0x7f080029;
        public static final int hide=0x7f08003a;
        public static final int loginButton=0x7f08000a;
        public static final int login_make_volu=0x7f080033;
        public static final int logoutButton=0x7f080004;
        public static final int memberButton=0x7f08000b;
        public static final int memberCreateButton=0x7f080001;
        public static final int memberListButton=0x7f080003;
        public static final int membership_no=0x7f080041;
        public static final int mobile=0x7f08001a;
        public static final int password=0x7f080007;
        public static final int past_experience=0x7f080034;
        public static final int pin=0x7f08002b;
        public static final int radio_serach=0x7f08003c;
        public static final int radiofemale=0x7f080015;
        public static final int radiogender=0x7f080013;
        public static final int radiomale=0x7f080014;
        public static final int radioother=0x7f080016;
        public static final int ref_checkbox=0x7f08002e;
        public static final int ref_number=0x7f080030;
        public static final int remarks=0x7f080035;
        public static final int searchButton=0x7f080040;
        public static final int search_field=0x7f08003f;
        public static final int shakeme=0x7f08000c;
        public static final int show=0x7f080039;
        public static final int srch_membershipno=0x7f08003e;
        public static final int srch_phoneno=0x7f08003d;
        public static final int state=0x7f080021;
        public static final int sub_fee1=0x7f080031;
        public static final int textView1=0x7f08000e;
        public static final int textView10=0x7f08002f;
        public static final int textView11=0x7f080028;
        public static final int textView1m=0x7f08001d;
        public static final int textView1p=0x7f08000d;
        public static final int textView2=0x7f080017;
        public static final int textView3=0x7f080019;
        public static final int textView4=0x7f08001b;
        public static final int textView5=0x7f080020;
        public static final int textView6=0x7f080042;
        public static final int textView7=0x7f080025;
        public static final int textView8=0x7f08002c;
        public static final int textView9=0x7f08002a;
        public static final int textView_country=0x7f08001e;
        public static final int textView_guardian=0x7f080010;
        public static final int textViewdis=0x7f080022;
        public static final int txt_declare=0x7f080038;
        public static final int txt_declare_lin=0x7f080037;
        public static final int username=0x7f080005;
        public static final int validity=0x7f080045;
        public static final int volunteer_chk=0x7f080032;
        public static final int voter_id=0x7f08002d;
        public static final int welcomenote=0x7f080000;
    }
    public static final class layout {
        public static final int activity_thankmembership=0x7f030000;
        public static final int create_active_member_layout=0x7f030001;
        public static final int dashboard_layout=0x7f030002;
        public static final int forgot_password_layout=0x7f030003;
        public static final int login_layout=0x7f030004;
        public static final int memberlist_layout=0x7f030005;
        public static final int membership_layout=0x7f030006;
        public static final int renew_active_member_layout=0x7f030007;
        public static final int splashscreen=0x7f030008;
    }
    public static final class menu {
        public static final int create_active_member=0x7f070000;
        public static final int dash_board=0x7f070001;
        public static final int forgot_password=0x7f070002;
        public static final int login=0x7f070003;
        public static final int main=0x7f070004;
        public static final int memberlist=0x7f070005;
        public static final int renew_active_member=0x7f070006;
        public static final int thankmembership=0x7f070007;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int declaration_title=0x7f05000a;
        public static final int declare_txt_content=0x7f05000b;
        public static final int forgotpwd=0x7f050003;
        public static final int hello_world=0x7f050002;
        public static final int title_activity_create_active_member=0x7f050007;
        public static final int title_activity_dash_board=0x7f050005;
        public static final int title_activity_member_list=0x7f050006;
        public static final int title_activity_renew_active_member=0x7f050008;
        public static final int title_activity_thankmembership=0x7f050004;
        public static final int volunteer_title=0x7f050009;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int btnStyleOrange=0x7f060002;
        public static final int morelessbtn=0x7f060003;
    }
}
