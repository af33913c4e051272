/*
 * Maps a product code string to the drawable resource id of the logo shown for it. A static table,
 * filled once at class load, holds codes that need a specific logo. getLogoResource checks that
 * table first. Otherwise it walks an ordered chain of tests on leading characters and on
 * characters at fixed positions, and returns the first match. Codes that match nothing get
 * ic_transparan. Many codes and prefixes share one drawable.
 */
package app.common;

import com.dji.koinpay.R;

import java.util.HashMap;
import java.util.Map;

public class ProviderLogos {

    /**
     * Keyed by exact product code and valued by R.drawable id. The map is public and mutable, so
     * entries added elsewhere also take part in the exact-match step.
     */
    public static Map<String, Integer> LOGOS = new HashMap<>();

    static {
        // These keys come from ProductCatalog constants; if two constants held the same string,
        // the later put would replace the earlier mapping.
        LOGOS.put(ProductCatalog.BNI_CODE, R.drawable.ic_bni_48);
        LOGOS.put(ProductCatalog.BRI_CODE, R.drawable.ic_bri_48);
        LOGOS.put(ProductCatalog.BCA_CODE, R.drawable.ic_bca_48);
        LOGOS.put(ProductCatalog.MANDIRI_CODE, R.drawable.ic_mandiri_48);

        // Distinct codes that share a drawable each need their own entry, because the lookup is
        // exact.
        LOGOS.put("100311", R.drawable.ic_pln);
        LOGOS.put("100301", R.drawable.ic_pln);
        LOGOS.put("100302", R.drawable.ic_pln);

        LOGOS.put("900001", R.drawable.ic_bpjskes);

        // Codes beginning with 1, 2 or 9 have no prefix rule in getLogoResource, so without an
        // entry here they would get ic_transparan.
        LOGOS.put("204111", R.drawable.ic_fif);
        LOGOS.put("206121", R.drawable.ic_columbia);
        LOGOS.put("212111", R.drawable.ic_wom);
        LOGOS.put("201111", R.drawable.ic_megafinance);
        LOGOS.put("212351", R.drawable.ic_mtf);
        LOGOS.put("212121", R.drawable.ic_baf);
        LOGOS.put("212171", R.drawable.ic_bfi_finance);
        LOGOS.put("212181", R.drawable.ic_esta_dana_ventura);
        LOGOS.put("212191", R.drawable.ic_bpr_kredit_mandiri);
        LOGOS.put("212201", R.drawable.ic_mega_auto_finance);
        LOGOS.put("212211", R.drawable.ic_mega_central_finance);
        LOGOS.put("212221", R.drawable.ic_alijarah_finance);
        LOGOS.put("212231", R.drawable.ic_woka_finance);
        LOGOS.put("212241", R.drawable.ic_trihamas_finance);
        LOGOS.put("212251", R.drawable.ic_bima_finance);
        LOGOS.put("212261", R.drawable.ic_artha_prima_finance);
        LOGOS.put("212271", R.drawable.ic_mitra_dana_top_finance);
        LOGOS.put("212281", R.drawable.ic_globalindo_multifinance);
        LOGOS.put("212291", R.drawable.ic_tigaraksa_satria);
        LOGOS.put("212301", R.drawable.ic_nsc_finance);
        LOGOS.put("212341", R.drawable.ic_mandala_finance);
        LOGOS.put("208021", R.drawable.ic_oto_finance);
        LOGOS.put("212311", R.drawable.ic_kredit_plus);
        LOGOS.put("212321", R.drawable.ic_radana_finance);
        LOGOS.put("212331", R.drawable.ic_sms_finance);
        LOGOS.put("212161", R.drawable.ic_home_credit);
        LOGOS.put("206111", R.drawable.ic_adira);

        // Exact entries win over the prefix rules: "560031" and "560041" begin with 560 and would
        // otherwise take the 560 rule.
        LOGOS.put("520021", R.drawable.ic_halo);
        LOGOS.put("560031", R.drawable.ic_smart);
        LOGOS.put("520011", R.drawable.ic_telkom);
        LOGOS.put("550041", R.drawable.ic_xl);
        LOGOS.put("520031", R.drawable.ic_indovision);
        LOGOS.put("770071", R.drawable.ic_transfer_bank);
        LOGOS.put("520051", R.drawable.ic_transvision);
        LOGOS.put("540011", R.drawable.ic_nexmedia);
        LOGOS.put("560041", R.drawable.ic_nexmedia);
        LOGOS.put("560011", R.drawable.ic_k_vision);
        LOGOS.put("584011", R.drawable.ic_myrepublic);
        LOGOS.put("585011", R.drawable.ic_firstmedia);
        LOGOS.put("790001", R.drawable.ic_dompetdhuafa);

        // Seventeen codes share one drawable.
        LOGOS.put("901011", R.drawable.ic_zurich);
        LOGOS.put("901031", R.drawable.ic_zurich);
        LOGOS.put("901061", R.drawable.ic_zurich);
        LOGOS.put("901121", R.drawable.ic_zurich);
        LOGOS.put("902011", R.drawable.ic_zurich);
        LOGOS.put("902031", R.drawable.ic_zurich);
        LOGOS.put("902061", R.drawable.ic_zurich);
        LOGOS.put("902121", R.drawable.ic_zurich);
        LOGOS.put("903031", R.drawable.ic_zurich);
        LOGOS.put("903061", R.drawable.ic_zurich);
        LOGOS.put("903121", R.drawable.ic_zurich);
        LOGOS.put("904031", R.drawable.ic_zurich);
        LOGOS.put("904061", R.drawable.ic_zurich);
        LOGOS.put("904121", R.drawable.ic_zurich);
        LOGOS.put("905011", R.drawable.ic_zurich);
        LOGOS.put("906011", R.drawable.ic_zurich);
        LOGOS.put("907011", R.drawable.ic_zurich);

        // A second character of 5 falls outside the operator branch, which only accepts 0, 1 or D
        // there, so these codes need exact entries.
        LOGOS.put("550071", R.drawable.ic_three_postpaid);
        LOGOS.put("550081", R.drawable.ic_indosat_postpaid);
    }

    // Exact product codes are looked up first, then prefix rules decide the logo.
    public static int getLogoResource(String key) {
        // containsKey before get avoids unboxing a null Integer. A null key is not in the map and
        // then fails at key.charAt(0) with a NullPointerException.
        if (LOGOS.containsKey(key))
            return LOGOS.get(key);

        // Tests run top to bottom and the first true one wins. The key must be non-empty, at least
        // four characters once this test fails, and at least six where charAt(5) or substring(4,
        // 6) is read; shorter keys throw StringIndexOutOfBoundsException. A comma-joined string
        // such as "7510,7511" accepts each listed prefix. Order matters: "77AA13" has prefix 77A
        // and a '3' at index 5, so it takes the 77A rule before the 77AA test is reached.
        if (key.charAt(0) == '4')
            return R.drawable.ic_pdam_logo;
        else if (key.substring(0, 4).equals("7520"))
            return R.drawable.ic_gopay_logo;
        else if (key.substring(0, 4 ).equals("7525"))
            return R.drawable.ic_gopay_logo;

        else if ("7510,7511".contains(key.substring(0, 4)))
            return R.drawable.ic_ovo_logo;
        else if (key.substring(0, 4).equals("7515"))
            return R.drawable.ic_ovo_logo;

        else if ("7540,7541".contains(key.substring(0, 4)))
            return R.drawable.ic_dana_logo;

        else if (key.substring(0, 4 ).equals("7530"))
            return R.drawable.ic_logo_mandiri;

        else if ("7550,7551,7552".contains(key.substring(0, 4)))
            return R.drawable.ic_logo_linkaja;

        else if ("7560,7561,7562".contains(key.substring(0, 4)))
            return R.drawable.ic_logo_shopee;

        else if ((key.substring(0, 4)).equals("7570"))
            return R.drawable.ic_logo_mtix;

        else if ((key.substring(0, 4)).equals("7590"))
            return R.drawable.ic_logo_bni;

        else if ("560,561,562".contains(key.substring(0, 3)) && !key.equals("560011"))
            return R.drawable.ic_skynindo;
        else if ("581".contains(key.substring(0, 3)))
            return R.drawable.ic_mola_tv;
        else if ("582".contains(key.substring(0, 3)))
            return R.drawable.ic_nex_parabola;

        else if ("77A".contains(key.substring(0, 3)) && key.charAt(5) == '3')
            return R.drawable.ic_spotify;
        else if ("77AA".contains(key.substring(0, 4)))
            return R.drawable.ic_bein;
        else if ("77AB".contains(key.substring(0, 4)))
            return R.drawable.ic_catchplay;
        else if ("77AC".contains(key.substring(0, 4)))
            return R.drawable.ic_itunes;
        else if ("77AD".contains(key.substring(0, 4)))
            return R.drawable.ic_vidio;
        else if ("77AE".contains(key.substring(0, 4)))
            return R.drawable.ic_vision;
        else if ("77AF".contains(key.substring(0, 4)))
            return R.drawable.ic_genflix;
        else if ("77AG".contains(key.substring(0, 4)))
            return R.drawable.ic_sushiroll;

        else if ("77B".contains(key.substring(0, 3)))
            return R.drawable.ic_joox;
        else if ("77C".contains(key.substring(0, 3)))
            return R.drawable.ic_iflix;
        else if ("77D".contains(key.substring(0, 3)))
            return R.drawable.ic_viu;


        else if (key.charAt(0) == '5' && (key.charAt(1) == '0' || key.charAt(1) == '1' || key.charAt(1) == 'D')) {
            // Reached for keys starting with 5 whose second character is 0, 1 or D. The character
            // at index 4 picks the logo: "50112x" has '2' there and takes the second case.
            // Unlisted characters such as '0', '6' or '7' return ic_transparan from this branch.
            if (key.charAt(4) == '1')
                return R.drawable.ic_indosat;
            else if (key.charAt(4) == '2')
                return R.drawable.ic_telkomsel;
            else if (key.charAt(4) == '3')
                return R.drawable.ic_xl;
            else if (key.charAt(4) == '4')
                return R.drawable.ic_three;
            else if (key.charAt(4) == '5')
                return R.drawable.ic_axis;
            else if (key.charAt(4) == '8')
                return R.drawable.ic_smart;
            else if (key.charAt(4) == '9')
                return R.drawable.ic_bolt;
            else
                return R.drawable.ic_transparan;
        } else if (key.charAt(0) == '6') {
            // For keys starting with 6, the characters at indexes 4 and 5 form a pair matched
            // against the list; "6123AX" gives "AX". Unlisted pairs such as AE, AQ, AR, AT, BA, BE
            // and BF leave the chain without returning.
            if (key.substring(4, 6).equals("AA"))
                return R.drawable.ic_aeria;
            else if (key.substring(4, 6).equals("AB"))
                return R.drawable.asiasoft;
            else if (key.substring(4, 6).equals("AC"))
                return R.drawable.chery;
            else if (key.substring(4, 6).equals("AD"))
                return R.drawable.egames;
            else if (key.substring(4, 6).equals("AF"))
                return R.drawable.funel;
            else if (key.substring(4, 6).equals("AG"))
                return R.drawable.gameview;
            else if (key.substring(4, 6).equals("AH"))
                return R.drawable.ic_garena;
           else if (key.substring(4, 6).equals("AI"))
                return R.drawable.ic_gameschool;
            else if (key.substring(4, 6).equals("AJ"))
                return R.drawable.iah;
            else if (key.substring(4, 6).equals("AK"))
                return R.drawable.lyto;
            else if (key.substring(4, 6).equals("AL"))
                return R.drawable.matchmove;
            else if (key.substring(4, 6).equals("AM"))
                return R.drawable.ic_megaxus;
            else if (key.substring(4, 6).equals("AN"))
                return R.drawable.mmog;
            else if (key.substring(4, 6).equals("AO"))
                return R.drawable.ic_mol;
            else if (key.substring(4, 6).equals("AP"))
                return R.drawable.mycard;
            else if (key.substring(4, 6).equals("AS"))
                return R.drawable.orange;
            else if (key.substring(4, 6).equals("AU"))
                return R.drawable.digicash;
            else if (key.substring(4, 6).equals("AV"))
                return R.drawable.qeon;
            else if (key.substring(4, 6).equals("AW"))
                return R.drawable.rixty;
            else if (key.substring(4, 6).equals("AX"))
                return R.drawable.ic_steam;
            else if (key.substring(4, 6).equals("AY"))
                return R.drawable.teragamez;
            else if (key.substring(4, 6).equals("AZ"))
                return R.drawable.viwawa;
            else if (key.substring(4, 6).equals("BB"))
                return R.drawable.ic_wave;
            else if (key.substring(4, 6).equals("BC"))
                return R.drawable.xixi;
            else if (key.substring(4, 6).equals("BD"))
                return R.drawable.ic_unipin;
            else if (key.substring(4, 6).equals("BG"))
                return R.drawable.ic_psn;
            else if (key.substring(4, 6).equals("BH"))
                return R.drawable.ic_psp;
            else if (key.substring(4, 6).equals("BI"))
                return R.drawable.ic_battlenet;
            else if (key.substring(4, 6).equals("BJ"))
                return R.drawable.ic_nintendo;
            else if (key.substring(4, 6).equals("BM"))
                return R.drawable.ic_googleplay;
            else if (key.substring(4, 6).equals("BN"))
                return R.drawable.ic_pointblank;
            else if (key.substring(4, 6).equals("BL"))
                return R.drawable.ic_pubg;
            else if (key.substring(4, 6).equals("BK"))
                return R.drawable.ic_free_fire;
        }
        // Fallback for any code no rule returned for, including '6' keys with an unlisted pair.
        return R.drawable.ic_transparan;
    }
}
