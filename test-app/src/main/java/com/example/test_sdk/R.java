package com.example.test_sdk;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static int activity_horizontal_margin=0x7f040000;
        public static int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static int black=0x7f02000b;
        public static int blue=0x7f020002;
        public static int cyan=0x7f020007;
        public static int darkgray=0x7f020001;
        public static int gray=0x7f020008;
        public static int green=0x7f02000a;
        public static int ic_launcher=0x7f020000;
        public static int lightgray=0x7f020004;
        public static int magenta=0x7f020003;
        public static int red=0x7f020009;
        public static int white=0x7f020005;
        public static int yellow=0x7f020006;
    }
    public static final class id {
        public static int action_settings=0x7f080042;
        public static int botonAddDynamicField=0x7f080031;
        public static int botonAddDynamicFields=0x7f080032;
        public static int botonAddElement=0x7f080021;
        public static int botonAddElements=0x7f080022;
        public static int botonAddFixedAnimation=0x7f080025;
        public static int botonAddFixedAnimations=0x7f080026;
        public static int botonAddSound=0x7f080023;
        public static int botonAddSounds=0x7f080024;
        public static int botonCloseEbookGameplay=0x7f080018;
        public static int botonCloseGameGameplay=0x7f080035;
        public static int botonCreateEbookGameplay=0x7f080014;
        public static int botonCreateGamePlay=0x7f08001e;
        public static int botonDisposeDatabase=0x7f080008;
        public static int botonEvaluate=0x7f080030;
        public static int botonFails=0x7f08002d;
        public static int botonFinishAnimation=0x7f08002c;
        public static int botonFinishDragging=0x7f08002a;
        public static int botonGetPlayerUUID=0x7f08000a;
        public static int botonReturnPelvarioApp=0x7f080000;
        public static int botonSecuenciaEbookOK=0x7f08003c;
        public static int botonSecuenciaGameOK=0x7f08003d;
        public static int botonSecuenciaVideoOK=0x7f08003b;
        public static int botonSendEbookRawdata=0x7f080016;
        public static int botonSendGameRawdata=0x7f080033;
        public static int botonSendVideoRawdata=0x7f08000e;
        public static int botonSetDeveloperCredentials=0x7f080004;
        public static int botonSetDeviceInfo=0x7f080002;
        public static int botonSetEbookContentAppUUID=0x7f080010;
        public static int botonSetEbookContentUUID=0x7f080012;
        public static int botonSetGameContentAppUUID=0x7f08001a;
        public static int botonSetPlayerUUID=0x7f080006;
        public static int botonSetSubContentUUID=0x7f08001c;
        public static int botonSetVideoContentUUID=0x7f08000c;
        public static int botonStartAnimation=0x7f08002b;
        public static int botonStartDragging=0x7f080029;
        public static int botonStartPlaying=0x7f080020;
        public static int botonSuccess=0x7f08002e;
        public static int botonTapNoObject=0x7f080028;
        public static int botonTapOnObject=0x7f080027;
        public static int botonTargets=0x7f08002f;
        public static int botonUnitarioCloseameplayWithoutOpening=0x7f080040;
        public static int botonUnitarioCreateGameplayWrongUUID=0x7f08003f;
        public static int botonUnitarioDeviceInfo=0x7f08003e;
        public static int botonUnitarioStartGameplayWithoutBeingCreated=0x7f080041;
        public static int buttonClibb=0x7f080039;
        public static int buttonPelvario=0x7f080038;
        public static int buttonTests=0x7f08003a;
        public static int imgCloseEbookGameplay=0x7f080019;
        public static int imgCloseGameGameplay=0x7f080036;
        public static int imgCreateEbookGameplay=0x7f080015;
        public static int imgCreateGamePlay=0x7f08001f;
        public static int imgDisposeDatabase=0x7f080009;
        public static int imgGetPlayerUUID=0x7f08000b;
        public static int imgReturnPelvarioApp=0x7f080001;
        public static int imgSendEbookRawdata=0x7f080017;
        public static int imgSendGameRawdata=0x7f080034;
        public static int imgSendVideoRawdata=0x7f08000f;
        public static int imgSetDeveloperCredentials=0x7f080005;
        public static int imgSetDeviceInfo=0x7f080003;
        public static int imgSetEbookContentAppUUID=0x7f080011;
        public static int imgSetEbookContentUUID=0x7f080013;
        public static int imgSetGameContentAppUUID=0x7f08001b;
        public static int imgSetPlayerUUID=0x7f080007;
        public static int imgSetSubContentUUID=0x7f08001d;
        public static int imgSetVideoContentUUID=0x7f08000d;
        public static int textView1=0x7f080037;
    }
    public static final class layout {
        public static int activity_main=0x7f030000;
        public static int clibb_main=0x7f030001;
        public static int main_menu=0x7f030002;
        public static int rawdata_layout=0x7f030003;
        public static int rawdata_tests=0x7f030004;
    }
    public static final class menu {
        public static int clibb_main=0x7f070000;
        public static int main=0x7f070001;
        public static int main_menu=0x7f070002;
        public static int rawdata_tests=0x7f070003;
    }
    public static final class string {
        public static int action_settings=0x7f050001;
        public static int app_name=0x7f050000;
        public static int hello_world=0x7f050002;
        public static int receiver_name=0x7f050005;
        public static int title_activity_clibb_main=0x7f050004;
        public static int title_activity_main_menu=0x7f050003;
        public static int title_activity_rawdata_tests=0x7f050006;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f060000;
        public static int AppTheme=0x7f060001;
    }
}
