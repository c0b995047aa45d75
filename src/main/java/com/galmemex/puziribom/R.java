package com.galmemex.puziribom;

/* AUTO-GENERATED FILE.  DO NOT MODIFY.
 *
 * It should not be modified by hand.
 */

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int cookie=0x7f020000;
        public static final int cookiepuzir=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int karand=0x7f020003;
        public static final int karandpuzir=0x7f020004;
        public static final int kniga=0x7f020005;
        public static final int knigapuzir=0x7f020006;
        public static final int konf=0x7f020007;
        public static final int konfpuzir=0x7f020008;
        public static final int kost=0x7f020009;
        public static final int kostpuzir=0x7f02000a;
        public static final int krug=0x7f02000b;
        public static final int lastik=0x7f02000c;
        public static final int lastik1=0x7f02000d;
        public static final int lastik2=0x7f02000e;
        public static final int lastik3=0x7f02000f;
        public static final int lastik4=0x7f020010;
        public static final int mjach=0x7f020011;
        public static final int mjachpuzir=0x7f020012;
        public static final int morkof=0x7f020013;
        public static final int morkofpuzir=0x7f020014;
        public static final int piramid=0x7f020015;
        public static final int piramidpuzir=0x7f020016;
        public static final int puzir1=0x7f020017;
        public static final int puzir1a=0x7f020018;
        public static final int puzir2=0x7f020019;
        public static final int puzir2a=0x7f02001a;
        public static final int puzir3=0x7f02001b;
        public static final int puzir3a=0x7f02001c;
        public static final int puzircrash=0x7f02001d;
        public static final int sosiska=0x7f02001e;
        public static final int sosiskapuzir=0x7f02001f;
        public static final int vishni=0x7f020020;
        public static final int vishnipuzir=0x7f020021;
        public static final int yabloko=0x7f020022;
        public static final int yablokopuzir=0x7f020023;
        public static final int zhuk=0x7f020024;
        public static final int zhukpuzir=0x7f020025;
    }
    public static final class id {
        public static final int Lastik=0x7f070000;
        public static final int Puzir_1=0x7f070001;
        public static final int Puzir_2=0x7f070002;
        public static final int Puzir_3=0x7f070003;
        public static final int Puzir_4=0x7f070004;
        public static final int Puzir_5=0x7f070005;
        public static final int Puzir_6=0x7f070006;
        public static final int Puzir_7=0x7f070007;
        public static final int Puzir_8=0x7f070008;
        public static final int Puzir_9=0x7f070009;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int mybuzz=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        /** Base application theme. */
        public static final int AppBaseTheme=0x7f060000;
        /** Application theme. */
        public static final int AppTheme=0x7f060001;
    }
}
