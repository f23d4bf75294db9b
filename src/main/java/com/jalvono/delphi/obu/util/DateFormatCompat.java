/*
 * Picks date formats for the device's default locale: a medium-length DateFormat, and a pattern
 * string made of the day number and the month. Both read Locale.getDefault() on every call, and
 * the Context is used only for the platform fallback of the medium format.
 * getLocalizedShortTextDateFormat asks the platform for a best pattern from SDK level
 * JELLY_BEAN_MR2 on. On older devices it falls back to a private switch over the nested enum,
 * whose constant names match Locale.toString() text. Any locale that no case covers gets "MMM d".
 */
package com.jalvono.delphi.obu.util;

import android.content.Context;
import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatCompat {

    public static DateFormat getLocalizedMediumDateFormat(Context context) {
        final Locale loc = Locale.getDefault();
        // Matches every German locale by language, whatever the country, so de_AT and de_CH also
        // get this pattern.
        if ("de".equals(loc.getLanguage())) {
            return new SimpleDateFormat("d. MMM yyyy", loc);
        } else if ("es".equals(loc.getLanguage()) || "en_AU".equals(loc.toString()) || "en_NZ".equals(loc.toString())) {
            // Spanish matches by language, but the two English locales match only when toString()
            // is exactly en_AU or en_NZ, so such a locale with a variant falls through.
            return new SimpleDateFormat("d MMM yyyy", loc);
        } else if ("en_CA".equals(loc.toString())) {
            // Only the exact en_CA locale reaches this pattern; a single y prints the year at its
            // full length.
            return new SimpleDateFormat("MMM d, y", loc);
        }
        return android.text.format.DateFormat.getMediumDateFormat(context);
    }

    /**
     * @return a localized date pattern made of the day number and the abbreviated month name
     */
    public static String getLocalizedShortTextDateFormat() {
        final String formatPattern;
        // The skeleton "MMM d" names only the fields; the platform orders them and adds literals
        // for the locale.
        if (osVersionHasAutomaticDateLocalization()) {
            formatPattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMM d");
        } else {
            formatPattern = lookupShortTextDateFormatForOldDevices();
        }

        // The result is a pattern string, not a formatter, so callers build their own formatter
        // from it.
        return formatPattern;
    }

    private static boolean osVersionHasAutomaticDateLocalization() {
        // before Android 4.3 the localized pattern has to be supplied by the app
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Maps the default locale to a day-and-month pattern through a switch on the enum constant
     * whose name equals Locale.toString().
     */
    private static String lookupShortTextDateFormatForOldDevices() {
        final String formatPattern;
        final PreJellyBean_4_3_LocaleKey localeCode;
        try {
            // valueOf needs an exact, case-sensitive match, so only locale text spelled like a
            // constant, such as "fr_CA", reaches the switch.
            localeCode = PreJellyBean_4_3_LocaleKey.valueOf(Locale.getDefault().toString());
        } catch (IllegalArgumentException e) {
            // locale without a known pattern
            return "MMM d";
        }

        // Constants that are in the enum but named in no case, such as en_US, am or zu, reach the
        // default and get "MMM d", the same as an unknown locale.
        switch (localeCode) {
            case pt:
            case pt_BR:
                // The quoted de is printed as a literal, so day 5 prints 5, then de, then the
                // abbreviated month.
                formatPattern = "d 'de' MMM";
                break;
            case fa:
            case fa_AF:
            case fa_IR:
                // LLL is the standalone abbreviated month form, unlike the MMM used in the other
                // cases.
                formatPattern = "d LLL";
                break;
            case af:
            case af_NA:
            case af_ZA:
            case ar:
            case ar_AE:
            case ar_BH:
            case ar_DZ:
            case ar_EG:
            case ar_IQ:
            case ar_JO:
            case ar_KW:
            case ar_LB:
            case ar_LY:
            case ar_MA:
            case ar_OM:
            case ar_QA:
            case ar_SA:
            case ar_SD:
            case ar_SY:
            case ar_TN:
            case ar_YE:
            case be:
            case be_BY:
            case bg:
            case bg_BG:
            case bn:
            case bn_BD:
            case bn_IN:
            case ca:
            case ca_ES:
            case el:
            case el_GR:
            case en_AU:
            case en_BE:
            case en_BW:
            case en_BZ:
            case en_GB:
            case en_HK:
            case en_IE:
            case en_IN:
            case en_MT:
            case en_NZ:
            case en_PK:
            case en_SG:
            case en_ZA:
            case en_ZW:
            case fr:
            case fr_BE:
            case fr_CA:
            case fr_CH:
            case fr_FR:
            case fr_LU:
            case fr_MC:
            case hi:
            case hi_IN:
            case in:
            case in_ID:
            case it:
            case it_CH:
            case it_IT:
            case mr:
            case mr_IN:
            case ms:
            case nl:
            case nl_BE:
            case nl_NL:
            case pl:
            case pl_PL:
            case ro:
            case ro_RO:
            case ru:
            case ru_RU:
            case ru_UA:
            case sv:
            case sv_FI:
            case sv_SE:
            case sw:
            case sw_KE:
            case sw_TZ:
            case ta:
            case ta_IN:
            case ta_LK:
            case th:
            case th_TH:
            case uk:
            case uk_UA:
            case vi:
            case vi_VN:
                // Day first, then the abbreviated month: day 5 prints 5, a space, and the month
                // abbreviation.
                formatPattern = "d MMM";
                break;
            case tr:
            case tr_TR:
                // MMMM prints the full month name rather than the abbreviation.
                formatPattern = "d MMMM";
                break;
            case iw:
            case iw_IL:
                // Holds one non-ASCII literal character between the day and the month.
                formatPattern = "d \u05d1MMM";
                break;
            case es:
            case es_AR:
            case es_BO:
            case es_CL:
            case es_CO:
            case es_CR:
            case es_DO:
            case es_EC:
            case es_ES:
            case es_GT:
            case es_HN:
            case es_MX:
            case es_NI:
            case es_PA:
            case es_PE:
            case es_PR:
            case es_PY:
            case es_SV:
            case es_US:
            case es_UY:
            case es_VE:
                // A hyphen joins the day and the month, so day 5 prints 5- followed by the
                // abbreviated month.
                formatPattern = "d-MMM";
                break;
            case cs:
            case cs_CZ:
                // Uses the month number, not its name: day 5 of month 3 prints "5. 3.".
                formatPattern = "d. M.";
                break;
            case da:
            case da_DK:
            case de:
            case de_AT:
            case de_BE:
            case de_CH:
            case de_DE:
            case de_LI:
            case de_LU:
            case et:
            case et_EE:
            case fi:
            case fi_FI:
            case hr:
            case hr_HR:
            case is:
            case is_IS:
            case lv:
            case lv_LV:
            case nb:
            case nb_NO:
            case rm:
            case rm_CH:
            case sk:
            case sk_SK:
            case sl:
            case sl_SI:
                // The final period is a literal printed after the month abbreviation.
                formatPattern = "d. MMM.";
                break;
            case sr:
            case sr_CYRL:
            case sr_CYRL_BA:
            case sr_CYRL_ME:
            case sr_CYRL_RS:
            case sr_LATN:
            case sr_LATN_BA:
            case sr_LATN_ME:
            case sr_LATN_RS:
                formatPattern = "d.MMM";
                break;
            case pt_PT:
                // The month is numeric and padded to two digits: day 5 of month 3 prints "5/03".
                formatPattern = "d/MM";
                break;
            case hu:
            case hu_HU:
                // The month comes first, and the period after the day is a literal: the
                // abbreviation, a space, then "5.".
                formatPattern = "MMM d.";
                break;
            case ko:
            case ko_KR:
                formatPattern = "MMM d\uc77c";
                break;
            case lt:
            case lt_LT:
                formatPattern = "MMM-d";
                break;
            case ja:
            case ja_JP:
            case zh:
            case zh_CN:
            case zh_HANS:
            case zh_HANS_CN:
            case zh_HANT:
            case zh_HANT_HK:
            case zh_HANT_MO:
            case zh_HANT_TW:
            case zh_TW:
                // Numeric month and day with non-ASCII literal characters after each; dd pads the
                // day, so day 5 prints 05.
                formatPattern = "M\u6708dd\u65e5";
                break;
            case zh_HK:
            case zh_HANS_HK:
            case zh_HANS_MO:
            case zh_HANS_SG:
            case zh_MO:
            case zh_SG:
                // Same layout as the case above but with a single d, so day 5 prints 5 without
                // padding.
                formatPattern = "M\u6708d\u65e5";
                break;
            default:
                formatPattern = "MMM d";
                break;
        }
        return formatPattern;
    }

    /**
     * This enum contains a list of locale identifiers that need lookup support on devices versions earlier than
     * <code>Build.VERSION_CODES.JELLY_BEAN_MR2</code>.
     */
    private static enum PreJellyBean_4_3_LocaleKey {
        /**
         * Constant names copy Locale.toString() spellings so valueOf can resolve them; names with
         * a script part, such as sr_CYRL, match only when the default locale's text is exactly
         * that.
         */
        af, af_NA, af_ZA, am, am_ET, ar, ar_AE, ar_BH, ar_DZ, ar_EG, ar_IQ, ar_JO, ar_KW, ar_LB, ar_LY, ar_MA, ar_OM, ar_QA, ar_SA, ar_SD, ar_SY, ar_TN, ar_YE, be, be_BY, bg, bg_BG, bn, bn_BD, bn_IN, ca, ca_ES, cs, cs_CZ, da, da_DK, de, de_AT, de_BE, de_CH, de_DE, de_LI, de_LU, el, el_GR, en, en_AU, en_BE, en_BW, en_BZ, en_CA, en_GB, en_HK, en_IE, en_IN, en_JM, en_MH, en_MT, en_NA, en_NZ, en_PH, en_PK, en_SG, en_TT, en_US, en_US_POSIX, en_VI, en_ZA, en_ZW, es, es_AR, es_BO, es_CL, es_CO, es_CR, es_DO, es_EC, es_ES, es_GT, es_HN, es_MX, es_NI, es_PA, es_PE, es_PR, es_PY, es_SV, es_US, es_UY, es_VE, et, et_EE, fa, fa_AF, fa_IR, fi, fi_FI, fil, fil_PH, fr, fr_BE, fr_CA, fr_CH, fr_FR, fr_LU, fr_MC, iw, iw_IL, hi, hi_IN, hr, hr_HR, hu, hu_HU, in, in_ID, is, is_IS, it, it_CH, it_IT, ja, ja_JP, ko, ko_KR, lt, lt_LT, lv, lv_LV, mr, mr_IN, ms, nb, nb_NO, nl, nl_BE, nl_NL, pl, pl_PL, pt, pt_BR, pt_PT, rm, rm_CH, ro, ro_RO, ru, ru_RU, ru_UA, sk, sk_SK, sl, sl_SI, sr, sr_CYRL, sr_CYRL_BA, sr_CYRL_ME, sr_CYRL_RS, sr_LATN, sr_LATN_BA, sr_LATN_ME, sr_LATN_RS, sv, sv_FI, sv_SE, sw, sw_KE, sw_TZ, ta, ta_IN, ta_LK, th, th_TH, tr, tr_TR, uk, uk_UA, vi, vi_VN, zh, zh_CN, zh_HK, zh_HANS, zh_HANS_CN, zh_HANS_HK, zh_HANS_MO, zh_HANS_SG, zh_HANT, zh_HANT_HK, zh_HANT_MO, zh_HANT_TW, zh_MO, zh_SG, zh_TW, zu, zu_ZA
    }

}
