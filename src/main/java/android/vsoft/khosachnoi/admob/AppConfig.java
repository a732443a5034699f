package android.vsoft.khosachnoi.admob;

/**
 * IS_VERSION_NOT_PAID can change at runtime. IS_APP_FOR_BUSSINESS is a compile-time constant.
 */
public class AppConfig {

    // VERSION MIEN PHI ? TRA PHI ? TRUE = MIEN PHI, FALSE = PRO
    public static boolean IS_VERSION_NOT_PAID = false;

    public static final boolean IS_APP_FOR_BUSSINESS = true;

}
