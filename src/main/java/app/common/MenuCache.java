/*
 * Keeps the app's menu data as static, process-wide state: provider tables keyed by product code
 * whose values are {label, drawable id} arrays, model lists backing the screens, a shared
 * Bluetooth socket and a few flags. Fixed tables are built in the static initializer, some
 * differently depending on AppVersion.getMinorVersion(). Other tables are rebuilt from '#'/'|'
 * separated strings by the load methods, or from the '|'/'*' spec strings by the fill*Providers
 * methods. A fill method then copies one chosen map into menuItems or billerItems, and the select
 * and key methods work on those lists by key or index, so fill must run first. The getters hand
 * out the live lists, so a change made by any caller is seen by every other reader.
 */
package app.common;

import android.bluetooth.BluetoothSocket;

import com.dji.koinpay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import payment.bill.model.BluetoothInfo;
import payment.bill.model.CustomerProfile;
import payment.bill.model.LogEntry;
import payment.bill.model.OrderItem;
import payment.bill.model.PaymentOption;
import payment.bill.model.PersonProfile;
import payment.bill.model.ReceiptData;
import payment.bill.model.VehicleInfo;

/**
 * Every member is static, so there is one copy per process; only the clear, fill and load calls
 * reset parts of it.
 */
public class MenuCache {

    public static Map<String, Object[]> productsCache = new HashMap<>();

    /**
     * Null until loadPbbRegions runs; each call swaps in a new map, so a caller still holding the
     * old reference keeps seeing the old entries.
     */
    public static Map<String, Object[]> pbbRegions;
    /**
     * Null until loadDetailedItems runs; values are three strings, the exact shape fillBillerItems
     * reads as product name, denom and price.
     */
    public static Map<String, Object[]> detailedItems;

    /**
     * ConcurrentHashMap rejects null keys and values, so a put with a null throws
     * NullPointerException instead of storing it.
     */
    public static ConcurrentHashMap<Integer, String> bannerUrls = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> serverMessages = new ConcurrentHashMap<>();

    /**
     * Must stay declared with its initializer above the static block: static initializers run in
     * text order, so moving it below would replace the map the block has just filled with an empty
     * one.
     */
    public static Map<String, Object[]> electricityProducts = new HashMap<>();

    /**
     * LinkedHashMap keeps the order of the spec strings; both maps are cleared at the start of
     * their fill method, so refilling does not pile up entries.
     */
    public static LinkedHashMap<String, Object[]> eWalletProviders = new LinkedHashMap<>();
    public static LinkedHashMap<String, Object[]> streamingProviders = new LinkedHashMap<>();

    public static LinkedHashMap<String, Object[]> financeProviders;
    /**
     * A HashMap, so the order fillTvProviders inserts in is not kept; fillMenuItems gives these
     * entries a stable sorted order.
     */
    public static Map<String, Object[]> tvProviders;
    public static LinkedHashMap<String, Object[]> telcoProviders;
    /**
     * Keyed by display name rather than by code; element 0 is a subtitle text, empty for two of
     * the three entries.
     */
    public static Map<String, Object[]> transferMethods;

    public static LinkedHashMap<String, Object[]> insuranceProducts;
    public static LinkedHashMap<String, Object[]> productPrices;

    static {
        // Builds the fixed tables once, when the class is first used; fields declared after this
        // block are initialized only after it finishes.
        electricityProducts.put("100302", new Object[]{"Token Listrik", R.drawable.ic_pln});
        electricityProducts.put("100301", new Object[]{"Listrik Pascabayar", R.drawable.ic_pln});
        electricityProducts.put("100311", new Object[]{"Non Tagihan Listrik", R.drawable.ic_pln});

        // The minor version picks the entries: at 7 one extra entry goes first and two others are
        // left out, otherwise the reverse. Example: minor 7 gives 18 entries, any other value
        // gives 19.
        financeProviders = new LinkedHashMap<>();
        if (AppVersion.getMinorVersion() == 7) {
            financeProviders.put("206111", new Object[]{"Adira Finance", R.drawable.ic_adira});
        }
        financeProviders.put("212301", new Object[]{"NSC Finance", R.drawable.ic_nsc_finance});
        if (AppVersion.getMinorVersion() != 7) {
            financeProviders.put("212111", new Object[]{"WOM", R.drawable.ic_wom});
            financeProviders.put("212121", new Object[]{"Bussan Auto Finance/BAF", R.drawable.ic_baf});
        }
        financeProviders.put("212351", new Object[]{"Mandiri Tunas Finance", R.drawable.ic_mtf});
        financeProviders.put("201111", new Object[]{"Mega Finance", R.drawable.ic_megafinance});
        financeProviders.put("212341", new Object[]{"Mandala Finance", R.drawable.ic_mandala_finance});
        financeProviders.put("212161", new Object[]{"Home Credit", R.drawable.ic_home_credit});
        financeProviders.put("212191", new Object[]{"BPR Kredit Mandiri", R.drawable.ic_bpr_kredit_mandiri});
        financeProviders.put("212201", new Object[]{"Mega Auto Finance", R.drawable.ic_mega_auto_finance});
        financeProviders.put("212211", new Object[]{"Mega Central Finance", R.drawable.ic_mega_central_finance});
        financeProviders.put("212221", new Object[]{"Alijarah Finance", R.drawable.ic_alijarah_finance});
        financeProviders.put("212241", new Object[]{"Trihamas Finance", R.drawable.ic_trihamas_finance});
        financeProviders.put("212251", new Object[]{"Bima Finance", R.drawable.ic_bima_finance});
        financeProviders.put("212261", new Object[]{"Artha Prima Finance", R.drawable.ic_artha_prima_finance});
        financeProviders.put("212271", new Object[]{"Mitra Dana Top Finance", R.drawable.ic_mitra_dana_top_finance});
        financeProviders.put("208021", new Object[]{"OTO Group", R.drawable.ic_oto_finance});
        financeProviders.put("212311", new Object[]{"Kredit Plus (Finansia)", R.drawable.ic_kredit_plus});
        financeProviders.put("212321", new Object[]{"Radana Finance", R.drawable.ic_radana_finance});
        financeProviders.put("212331", new Object[]{"SMS Finance", R.drawable.ic_sms_finance});

        // Created empty here; until fillTvProviders runs, passing it to fillMenuItems produces an
        // empty menu.
        tvProviders = new HashMap<>();

        telcoProviders = new LinkedHashMap<>();
        telcoProviders.put("520011", new Object[]{"Telkom Group", R.drawable.ic_telkom});
        telcoProviders.put("520021", new Object[]{"Halo", R.drawable.ic_halo});
        telcoProviders.put("560031", new Object[]{"Smartfren", R.drawable.ic_smart});
        telcoProviders.put("550041", new Object[]{"Xplor", R.drawable.ic_xl});
        telcoProviders.put("550071", new Object[]{"Tri PostPaid", R.drawable.ic_three_postpaid});
        telcoProviders.put("550081", new Object[]{"Indosat PostPaid (Matrix)", R.drawable.ic_indosat_postpaid});

        transferMethods = new HashMap<>();
        transferMethods.put("Bank Transfer", new Object[]{"Pengecekan manual (08.00 - 21.00 WIB)", R.drawable.ic_deposit});
        transferMethods.put("Virtual Account", new Object[]{"", R.drawable.ic_deposit});
        transferMethods.put("Pinjaman Online", new Object[]{"", R.drawable.ic_deposit});

        // Inserted in listed order, not key order. Example: fillMenuItemsUnsorted shows "903"
        // first, while fillMenuItems sorts and shows "901" first.
        insuranceProducts = new LinkedHashMap<>();
        insuranceProducts.put("903", new Object[]{"Tipus", R.drawable.ic_zurich});
        insuranceProducts.put("901", new Object[]{"Proteku (Kebakaran)", R.drawable.ic_zurich});
        insuranceProducts.put("904", new Object[]{"Motolite", R.drawable.ic_zurich});
        insuranceProducts.put("905", new Object[]{"Kecelakaan Diri", R.drawable.ic_zurich});
        insuranceProducts.put("902", new Object[]{"Demam Berdarah", R.drawable.ic_zurich});

        // Created empty; nothing in this class adds to it.
        productPrices = new LinkedHashMap<>();
    }

    public static Map<String, Object[]> pdamCompanies;
    public static Map<String, Object[]> banks;
    public static Map<String, Object[]> gamePrefixes;

    /**
     * The only source of rows for fillNominalItems, which makes one row per element, six in all.
     */
    public static Long nominalValues[] = new Long[]{20000L, 50000L, 100000L, 200000L, 500000L, 1000000L};

    /**
     * A shared reference stored by setBluetoothSocket; this class never opens or closes it.
     */
    public static BluetoothSocket bluetoothSocket;

    public static ArrayList<OrderItem> orderItems = new ArrayList();

    public static StringBuilder logBuffer = new StringBuilder();

    public static Map<String, Object[]> depositAccounts = new HashMap<>();

    public static boolean isReady = false;

    public static String defaultAgentCode = "DRS000508";

    /**
     * Rebuilt by fillNominalItems; voucherNominalItems and tvPackageItems are only handed out by
     * getters here.
     */
    public static ArrayList<VehicleInfo> nominalItems = new ArrayList<>();
    public static ArrayList<VehicleInfo> voucherNominalItems = new ArrayList<>();
    public static ArrayList<VehicleInfo> tvPackageItems = new ArrayList<>();
    public static ArrayList<CustomerProfile> billerItems = new ArrayList<>();
    /**
     * Row positions follow the order of the last fill call, and getMenuItemKey relies on that same
     * order.
     */
    public static ArrayList<PaymentOption> menuItems = new ArrayList<>();
    public static ArrayList<ReceiptData> reportItems = new ArrayList<>();
    public static ArrayList<PersonProfile> favorites = new ArrayList<>();
    public static ArrayList<BluetoothInfo> bluetoothDevices = new ArrayList<>();

    public static boolean isBusy = false;

    public static String fixedText = "";
    public static String infoUrl = "";
    public static String lastSelection = "";

    /**
     * Expects records of the form "code|name#code|name"; each record becomes an entry with a
     * placeholder icon, so the map fits the {label, icon} shape fillMenuItems needs.
     */
    public static void loadPbbRegions(String paramString) {
        String[] arrayOfString = AppUtils.splitString(paramString, '#');
        pbbRegions = new LinkedHashMap();
        for (int i = 0; i < arrayOfString.length; i++) {
            // Each record must give at least two '|' fields, or indexing [1] throws
            // ArrayIndexOutOfBoundsException; extra fields are ignored.
            String[] arrayOfString1 = AppUtils.splitString(arrayOfString[i], '|');
            // A repeated code replaces the earlier label but keeps its first position, since
            // LinkedHashMap order is not changed by re-insertion.
            pbbRegions.put(arrayOfString1[0], new Object[]{arrayOfString1[1], R.drawable.ic_transparan});
        }
    }

    /**
     * Same record format and rules as loadPbbRegions, written into pdamCompanies.
     */
    public static void loadPdamCompanies(String paramString) {
        String[] arrayOfString = AppUtils.splitString(paramString, '#');
        pdamCompanies = new LinkedHashMap();
        for (int i = 0; i < arrayOfString.length; i++) {
            String[] arrayOfString1 = AppUtils.splitString(arrayOfString[i], '|');
            pdamCompanies.put(arrayOfString1[0], new Object[]{arrayOfString1[1], R.drawable.ic_transparan});
        }
    }

    /**
     * Records need four '|' fields: the key and three values kept as strings. Example: "K|A|B|C"
     * becomes K -> {A, B, C}.
     */
    public static void loadDetailedItems(String paramString) {
        String[] arrayOfString = AppUtils.splitString(paramString, '#');
        // A plain HashMap, so record order is lost; fillBillerItems sorts the keys anyway.
        detailedItems = new HashMap();
        for (int i = 0; i < arrayOfString.length; i++) {
            String[] arrayOfString1 = AppUtils.splitString(arrayOfString[i], '|');
            detailedItems.put(arrayOfString1[0], new Object[]{arrayOfString1[1], arrayOfString1[2], arrayOfString1[3]});
        }
    }

    /**
     * Matches on address and name joined with no separator, so the caller must build the key the
     * same way.
     */
    public static void removeBluetoothDevice(String paramString) {
        for (int i = 0; i < bluetoothDevices.size(); i++) {
            BluetoothInfo localBluetoothInfo = bluetoothDevices.get(i);
            if ((localBluetoothInfo.getAddress() + localBluetoothInfo.getName()).equals(paramString)) {
                bluetoothDevices.remove(i);
                // Stops after the first match, so only one entry is removed, and the index shift
                // that follows the removal never skips an element.
                break;
            }
        }
    }

    /**
     * Turns single selection into a rule: every row is cleared first, so the previous choice is
     * dropped even when nothing matches.
     */
    public static void selectMenuItem(String paramString) {
        for (int i = 0; i < menuItems.size(); i++) {
            menuItems.get(i).setSelected(false);
        }
        // Every row whose value equals the key is selected, so duplicate values would give more
        // than one selected row.
        for (int j = 0; j < menuItems.size(); j++) {
            if (menuItems.get(j).getValue().equals(paramString)) {
                menuItems.get(j).setSelected(true);
            }
        }
    }

    /**
     * Same clear-then-mark pattern as selectMenuItem, matched on the biller name, which
     * fillBillerItems set from the map key.
     */
    public static void selectBillerItem(String paramString) {
        for (int i = 0; i < billerItems.size(); i++) {
            billerItems.get(i).setSelected(false);
        }
        for (int j = 0; j < billerItems.size(); j++) {
            if (billerItems.get(j).getName().equals(paramString)) {
                billerItems.get(j).setSelected(true);
            }
        }
    }

    /**
     * Rebuilds menuItems from a {label, icon} map, with keys in String order. Element 0 may be any
     * object, but element 1 must be an Integer, or the cast throws ClassCastException.
     */
    public static void fillMenuItems(Map<String, Object[]> paramMap) {
        menuItems.clear();
        // TreeSet sorts the keys as text, not as numbers. Example: "10" sorts before "9", and
        // "100311" after "100302".
        Set localSet = new TreeSet(paramMap.keySet());
        Iterator localIterator = localSet.iterator();
        while (localIterator.hasNext()) {
            String str = (String) localIterator.next();
            PaymentOption item = new PaymentOption();
            item.setSelected(false);
            Object[] arrayOfObject = paramMap.get(str);
            item.setValue(str);
            item.setLabel(arrayOfObject[0].toString());
            item.setIconRes((Integer) arrayOfObject[1]);
            menuItems.add(item);
        }
    }

    /**
     * Same as fillMenuItems but keeps the map's own iteration order, which is meaningful only for
     * LinkedHashMap sources such as the provider tables.
     */
    public static void fillMenuItemsUnsorted(Map<String, Object[]> paramMap) {
        menuItems.clear();
        Set localSet = paramMap.keySet();
        Iterator localIterator = localSet.iterator();
        while (localIterator.hasNext()) {
            String str = (String) localIterator.next();
            PaymentOption item = new PaymentOption();
            item.setSelected(false);
            Object[] arrayOfObject = paramMap.get(str);
            item.setValue(str);
            item.setLabel(arrayOfObject[0].toString());
            item.setIconRes((Integer) arrayOfObject[1]);
            menuItems.add(item);
        }
    }

    /**
     * Rebuilds billerItems from a map of three-element arrays, such as detailedItems, with keys
     * sorted as text; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static void fillBillerItems(Map<String, Object[]> paramMap) {
        billerItems.clear();
        Set localSet = new TreeSet(paramMap.keySet());
        Iterator localIterator = localSet.iterator();
        while (localIterator.hasNext()) {
            String str = (String) localIterator.next();
            CustomerProfile item = new CustomerProfile();
            // The map key becomes the name, which selectBillerItem and getBillerItemKey later use
            // as the row's identity.
            item.setName(str);
            Object[] arrayOfObject = paramMap.get(str);
            item.setProductName(arrayOfObject[0].toString());
            item.setDenom(arrayOfObject[1].toString());
            item.setPrice(arrayOfObject[2].toString());
            billerItems.add(item);
        }
    }

    /**
     * note holds the formatted face value. price holds the face value plus paramInt,
     * computed as a long and written as a plain number. Example: 50000 with paramInt 2500 gives
     * "52500".
     */
    public static void fillNominalItems(int paramInt) {
        // Clears first, so calling again with a new amount replaces the rows instead of adding to
        // them.
        nominalItems.clear();
        for (int i = 0; i < nominalValues.length; i++) {
            VehicleInfo localVehicleInfo = new VehicleInfo();
            localVehicleInfo.setNote(AppUtils.formatCurrency(nominalValues[i]));
            // The sum is done in long, so a large paramInt cannot overflow an int; a negative
            // paramInt lowers the price.
            localVehicleInfo.setPrice(Long.toString(nominalValues[i].longValue() + paramInt));
            nominalItems.add(localVehicleInfo);
        }
    }

    public static void setBluetoothSocket(BluetoothSocket paramBluetoothSocket) {
        bluetoothSocket = paramBluetoothSocket;
    }

    /**
     * Appends without any duplicate check; removeBluetoothDevice removes only one matching entry
     * per call.
     */
    public static void addBluetoothDevice(BluetoothInfo paramBluetoothInfo) {
        bluetoothDevices.add(paramBluetoothInfo);
    }

    /**
     * Appends to the shared list; no check for a profile already present.
     */
    public static void addFavorite(PersonProfile paramPersonProfile) {
        favorites.add(paramPersonProfile);
    }

    public static void addOrderItem(OrderItem paramOrderItem) {
        orderItems.add(paramOrderItem);
    }

    public static void addReportItem(ReceiptData paramReceiptData) {
        reportItems.add(paramReceiptData);
    }

    public static void clearBluetoothDevices() {
        bluetoothDevices.clear();
    }

    /**
     * Returns the live list, not a copy, so adding or clearing through it changes what every
     * screen sees.
     */
    public static ArrayList<BluetoothInfo> getBluetoothDevices() {
        return bluetoothDevices;
    }

    public static ArrayList<PersonProfile> getFavorites() {
        return favorites;
    }

    public static ArrayList<VehicleInfo> getTvPackageItems() {
        return tvPackageItems;
    }

    public static ArrayList<PaymentOption> getMenuItems() {
        return menuItems;
    }

    /**
     * Index must come from the current menuItems order; an index out of range throws
     * IndexOutOfBoundsException.
     */
    public static String getMenuItemKey(int paramInt) {
        return menuItems.get(paramInt).getValue();
    }

    /**
     * Builds a new array on each call, so callers may change the entries freely. Each entry gets a
     * title, a drawable id through setIndex, and one empty appended line.
     */
    public static LogEntry[] createStreamingCategories() {
        LogEntry[] arrayOfList = new LogEntry[2];

        arrayOfList[0] = new LogEntry();
        arrayOfList[0].setTitle("Streaming");
        arrayOfList[0].setIndex(R.drawable.ic_streaming);
        arrayOfList[0].appendLine("");

        arrayOfList[1] = new LogEntry();
        arrayOfList[1].setTitle("Games");
        arrayOfList[1].setIndex(R.drawable.ic_games);
        arrayOfList[1].appendLine("");

        return arrayOfList;
    }

    /**
     * Array length and filled slots both depend on the minor version. Example: minor 7 gives two
     * entries, any other value gives three, with the last one added.
     */
    public static LogEntry[] createFinanceCategories() {
        LogEntry[] arrayOfList;

        if (AppVersion.getMinorVersion() == 7) {
            arrayOfList = new LogEntry[2];
        } else {
            arrayOfList = new LogEntry[3];
        }

        arrayOfList[0] = new LogEntry();
        arrayOfList[0].setTitle("Multifinance");
        arrayOfList[0].setIndex(R.drawable.ic_kredit);
        arrayOfList[0].appendLine("");

        arrayOfList[1] = new LogEntry();
        arrayOfList[1].setTitle("Transfer Bank");
        arrayOfList[1].setIndex(R.drawable.ic_transfer_bank);
        arrayOfList[1].appendLine("");

        // Repeats the check made when sizing the array, so the third slot is written only when the
        // array has room for it.
        if (AppVersion.getMinorVersion() != 7) {
            arrayOfList[2] = new LogEntry();
            arrayOfList[2].setTitle("QRIS");
            arrayOfList[2].setIndex(R.drawable.ic_qris);
            arrayOfList[2].appendLine("");
        }

        return arrayOfList;
    }

    /**
     * Unlike the other category builders, the second entry appends the text "Soon" instead of an
     * empty line.
     */
    public static LogEntry[] createCustomerCategories() {
        LogEntry[] arrayOfList = new LogEntry[2];

        arrayOfList[0] = new LogEntry();
        arrayOfList[0].setTitle("Daftar Pelanggan");
        arrayOfList[0].setIndex(R.drawable.ic_favorite);
        arrayOfList[0].appendLine("");

        arrayOfList[1] = new LogEntry();
        arrayOfList[1].setTitle("Cairkan Fee diawal");
        arrayOfList[1].setIndex(R.drawable.ic_ldi);
        arrayOfList[1].appendLine("Soon");

        return arrayOfList;
    }

    /**
     * Six fixed entries in display order; the second title keeps its trailing newline as written.
     */
    public static LogEntry[] createUtilityCategories() {
        LogEntry[] arrayOfList = new LogEntry[6];

        arrayOfList[0] = new LogEntry();
        arrayOfList[0].setTitle("Listrik PLN");
        arrayOfList[0].setIndex(R.drawable.ic_listrik);
        arrayOfList[0].appendLine("");

        arrayOfList[1] = new LogEntry();
        arrayOfList[1].setTitle("P D A M\n");
        arrayOfList[1].setIndex(R.drawable.ic_pdam);
        arrayOfList[1].appendLine("");

        arrayOfList[2] = new LogEntry();
        arrayOfList[2].setTitle("B P J S");
        arrayOfList[2].setIndex(R.drawable.ic_bpjs);
        arrayOfList[2].appendLine("");

        arrayOfList[3] = new LogEntry();
        arrayOfList[3].setTitle("Telco");
        arrayOfList[3].setIndex(R.drawable.ic_telkomunikasi);
        arrayOfList[3].appendLine("");

        arrayOfList[4] = new LogEntry();
        arrayOfList[4].setTitle("TV Berbayar");
        arrayOfList[4].setIndex(R.drawable.ic_tvkabel);
        arrayOfList[4].appendLine("");

        arrayOfList[5] = new LogEntry();
        arrayOfList[5].setTitle("PBB");
        arrayOfList[5].setIndex(R.drawable.ic_pbb);
        arrayOfList[5].appendLine("");

        return arrayOfList;
    }

    /**
     * Three fixed entries, rebuilt on each call.
     */
    public static LogEntry[] createPrepaidCategories() {
        LogEntry[] arrayOfList = new LogEntry[3];

        arrayOfList[0] = new LogEntry();
        arrayOfList[0].setTitle("Pulsa Prabayar");
        arrayOfList[0].setIndex(R.drawable.ic_pulsa);
        arrayOfList[0].appendLine("");

        arrayOfList[1] = new LogEntry();
        arrayOfList[1].setTitle("Paket Data");
        arrayOfList[1].setIndex(R.drawable.ic_paket_data);
        arrayOfList[1].appendLine("");

        arrayOfList[2] = new LogEntry();
        arrayOfList[2].setTitle("E-Money");
        arrayOfList[2].setIndex(R.drawable.ic_emoney);
        arrayOfList[2].appendLine("");

        return arrayOfList;
    }

    public static ArrayList<CustomerProfile> getBillerItems() {
        return billerItems;
    }

    /**
     * Returns the key stored as the name, for an index taken from the current billerItems order.
     */
    public static String getBillerItemKey(int paramInt) {
        return billerItems.get(paramInt).getName();
    }

    /**
     * Starts at three slots, drops one when the serial number is "3", and drops one more when the
     * minor version is 7 or 8. Example: serial "2" with minor 1 gives Deposit, Transaksi, Promo;
     * serial "3" with minor 7 gives only Transaksi.
     */
    public static LogEntry[] createTransactionCategories() {
        LogEntry[] arrayOfList = new LogEntry[3];

        if (PaymentState.getInstance().getSerialNumber().equals("3")) {
            arrayOfList = new LogEntry[2];
        }

        switch (AppVersion.getMinorVersion()) {
            case 7:
            case 8:
                // Shrinks by replacing the array, which is safe here because nothing has been
                // written into it yet.
                arrayOfList = new LogEntry[arrayOfList.length - 1];
                break;
        }

        int i = 0;
        // The index i advances only after an entry is written, so later entries shift up a slot
        // when Deposit is left out.
        if (PaymentState.getInstance().getSerialNumber().equals("2")) {
            arrayOfList[i] = new LogEntry();
            arrayOfList[i].setTitle("Deposit");
            arrayOfList[i].setIndex(R.drawable.ic_deposit);
            arrayOfList[i].appendLine("");
            i++;
        }

        arrayOfList[i] = new LogEntry();
        arrayOfList[i].setTitle("Transaksi");
        arrayOfList[i].setIndex(R.drawable.ic_transaksi);
        arrayOfList[i].appendLine("");
        i++;

        // Promo is added only for minor versions 1 and 9, into the next free slot.
        switch (AppVersion.getMinorVersion()) {
            case 1:
            case 9:
                arrayOfList[i] = new LogEntry();
                arrayOfList[i].setTitle("Promo");
                arrayOfList[i].setIndex(R.drawable.ic_hadiah);
                arrayOfList[i].appendLine("");
                break;
        }

        return arrayOfList;
    }

    public static ArrayList<VehicleInfo> getNominalItems() {
        return nominalItems;
    }

    public static ArrayList<ReceiptData> getReportItems() {
        return reportItems;
    }

    public static BluetoothSocket getBluetoothSocket() {
        return bluetoothSocket;
    }

    public static ArrayList<VehicleInfo> getVoucherNominalItems() {
        return voucherNominalItems;
    }

    /**
     * Records are "code*label" joined by '|'; a code may join several codes with '_', and the
     * whole joined text is kept as one key.
     */
    public static String eWalletSpec = "7520*GoPay|7525*GoPay Driver|7510_7511*OVO|7515*Grab Driver|7540_7541*DANA|7530*E-Money Mandiri|7550_7551_7552*LinkAja|7560_7561_7562*ShopeePay|7570*M-TIX";

    /**
     * Same "code*label|..." format as eWalletSpec; keys like "560_561_562" stay one key, because
     * the parser splits only on '|' and '*'.
     */
    public static String tvSpec = "520031*MNC Vision|520051*Trans Vision|560_561_562*Skynindo|560011*K-Vision|582*Nex Parabola";

    public static String streamingSpec = "77A*Spotify|77B*JOOX";

    // System property keys that may hold the device serial number
    public static final String[] serialNumberProperties = new String[]{"ril.serialnumber", "sys.serialnumber",
            "sys.customsn.showcode", "ro.serialno", "ro.boot.serialno"};

    /**
     * Parses streamingSpec into streamingProviders in spec order, choosing each icon from keywords
     * found in the label.
     */
    public static void fillStreamingProviders() {
        String[] arrayOfString1 = AppUtils.splitString(streamingSpec, '|');
        streamingProviders.clear();
        for (int i = 0; i < arrayOfString1.length; i++) {
            // Each record needs a '*' so that index 1 exists; otherwise
            // ArrayIndexOutOfBoundsException is thrown.
            String[] arrayOfString2 = AppUtils.splitString(arrayOfString1[i], '*');
            // The label is upper-cased before matching and tested in chain order, so a label
            // holding two keywords gets the icon of the first one tested.
            if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("SPOTIFY")) {
                streamingProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_spotify});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("JOOX")) {
                streamingProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_joox});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("SUSHIROLL")) {
                streamingProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_sushiroll});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("GENFLIX")) {
                streamingProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_genflix});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("VISION")) {
                streamingProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_vision});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("VIDIO")) {
                streamingProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_vidio});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("TUNES")) {
                streamingProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_itunes});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("CATCH")) {
                streamingProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_catchplay});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("BEIN")) {
                streamingProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_bein});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("VIU")) {
                streamingProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_viu});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("IFLIX")) {
                streamingProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_iflix});
            } else {
                // A label matching no keyword still gets an entry, with a blank icon, so every
                // spec record appears in the menu.
                streamingProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.icon_empty});
            }
        }
    }

    /**
     * Parses tvSpec the same way as fillStreamingProviders, into tvProviders, whose HashMap order
     * does not follow the spec.
     */
    public static void fillTvProviders() {
        String[] arrayOfString1 = AppUtils.splitString(tvSpec, '|');
        tvProviders.clear();
        for (int i = 0; i < arrayOfString1.length; i++) {
            String[] arrayOfString2 = AppUtils.splitString(arrayOfString1[i], '*');
            if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("MNC VISION")) {
                tvProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_indovision});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("TRANS")) {
                tvProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_transvision});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("SKYNINDO")) {
                tvProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_skynindo});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("K-VISION")) {
                tvProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_k_vision});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("NEX") || AppUtils.toUpperAscii(arrayOfString2[1]).contains("MOLA")) {
                tvProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_nex_parabola});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("FIRST")) {
                tvProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_firstmedia});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("REPUBLI")) {
                tvProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_myrepublic});
            } else {
                tvProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.icon_empty});
            }
        }
    }

    /**
     * Parses eWalletSpec into eWalletProviders in spec order; keyword order matters, because a
     * label containing two keywords takes the icon of whichever is tested first.
     */
    public static void fillEWalletProviders() {
        String[] arrayOfString1 = AppUtils.splitString(eWalletSpec, '|');
        eWalletProviders.clear();
        for (int i = 0; i < arrayOfString1.length; i++) {
            String[] arrayOfString2 = AppUtils.splitString(arrayOfString1[i], '*');
            if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("GRAB")) {
                eWalletProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_grab});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("GOPAY")) {
                eWalletProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_gopay_logo});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("JEK")) {
                eWalletProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_gopay_logo});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("OVO")) {
                eWalletProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_ovo_logo});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("DANA")) {
                eWalletProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_dana_logo});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("MANDIRI")) {
                eWalletProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_logo_mandiri});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("LINKAJA")) {
                eWalletProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_logo_linkaja});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("SHOPEE")) {
                eWalletProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_logo_shopee});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("M-TIX")) {
                eWalletProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_logo_mtix});
            } else if (AppUtils.toUpperAscii(arrayOfString2[1]).contains("BNI")) {
                eWalletProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.ic_logo_bni});
            } else {
                eWalletProviders.put(arrayOfString2[0], new Object[]{arrayOfString2[1], R.drawable.icon_empty});
            }
        }
    }

    /**
     * Same record format and rules as loadPbbRegions; each call replaces banks with a new
     * insertion-ordered map.
     */
    public static void loadBanks(String paramString) {
        String[] arrayOfString = AppUtils.splitString(paramString, '#');
        banks = new LinkedHashMap();
        for (int i = 0; i < arrayOfString.length; i++) {
            String[] arrayOfString1 = AppUtils.splitString(arrayOfString[i], '|');
            banks.put(arrayOfString1[0], new Object[]{arrayOfString1[1], R.drawable.ic_transparan});
        }
    }

    public static boolean isActive = true;

    public static int retryCount = 0;

    public static boolean accountRefreshIdle = true;
}
