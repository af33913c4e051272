package stubs.backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the payment backend's product side: the price lists (phone credit, data packages,
 * e-wallets, e-money, games, streaming, TV packages, insurance), the seeded bill table that every
 * bill inquiry computes its amounts from, and the inquiry and receipt layouts per product id, with
 * the keys that the app's BillDetail, PaymentBill and PaymentReceipt read.
 *
 * Seeded customer numbers (valid for every bill product, TV package and bank transfer):
 * 512345678901 BUDI SANTOSO (2 periods), 12345678901 BUDI SANTOSO (PLN token meter), 1234567890
 * SITI AMINAH, 0215551234 AGUS PRASETYO (3 periods), 0001234567890 RINA WATI (BPJS, 2 members),
 * 327301000100100010 DEWI LESTARI. Any other number gets RC 14.
 */
final class Bills {

    static final String[] MONTHS = {"JANUARI", "FEBRUARI", "MARET", "APRIL", "MEI", "JUNI", "JULI",
            "AGUSTUS", "SEPTEMBER", "OKTOBER", "NOVEMBER", "DESEMBER"};
    static final long PLN_ADMIN = 2500;
    static final Random RANDOM = new Random();

    /** One price-list entry. */
    static final class Product {
        final String code, name, info;
        final long nominal, price;

        Product(String code, String name, String info, long nominal, long price) {
            this.code = code;
            this.name = name;
            this.info = info;
            this.nominal = nominal;
            this.price = price;
        }
    }

    /** code -> product; list key (provider key of endpoints 24/46, "PULSA/DATA:operator") -> products. */
    static final Map<String, Product> PRODUCTS = new LinkedHashMap<>();
    static final Map<String, List<Product>> LISTS = new LinkedHashMap<>();
    /** Provider key -> the "inputname" endpoint 24 answers with. */
    static final Map<String, String> INPUT_NAMES = new LinkedHashMap<>();
    /** Operator name, logo digit, number prefixes. */
    static final String[][] OPERATORS = {
            {"TELKOMSEL", "2", "0811,0812,0813,0821,0822,0823,0851,0852,0853"},
            {"INDOSAT", "1", "0814,0815,0816,0855,0856,0857,0858"},
            {"XL", "3", "0817,0818,0819,0859,0877,0878"},
            {"3", "4", "0895,0896,0897,0898,0899"},
            {"AXIS", "5", "0831,0832,0833,0838"},
            {"SMARTFREN", "8", "0881,0882,0883,0884,0885,0886,0887,0888,0889"}};
    /** Seeded bill table: customer number, name, amount, periods (BPJS: members). */
    static final Object[][] CUSTOMERS = {
            {"512345678901", "BUDI SANTOSO", 245000L, 2},
            {"12345678901", "BUDI SANTOSO", 0L, 1},
            {"1234567890", "SITI AMINAH", 1150000L, 1},
            {"0215551234", "AGUS PRASETYO", 310500L, 3},
            {"0001234567890", "RINA WATI", 42000L, 2},
            {"327301000100100010", "DEWI LESTARI", 525000L, 1}};
    /** Plain lists: banks (57), PBB regions (60), PDAM companies (2), game prefixes (37). */
    static final String[][] BANKS = {{"002", "BANK BRI"}, {"008", "BANK MANDIRI"}, {"009", "BANK BNI"},
            {"014", "BANK BCA"}, {"022", "BANK CIMB NIAGA"}, {"013", "BANK PERMATA"}, {"011", "BANK DANAMON"}};
    static final String[][] PBB_REGIONS = {{"740011", "PBB KOTA BANDUNG"}, {"740021", "PBB KABUPATEN BOGOR"},
            {"741011", "PBB KOTA DEPOK"}};
    static final String[][] PDAM = {{"400011", "PDAM TIRTAWENING KOTA BANDUNG"}, {"400021", "PDAM TIRTA NADI MEDAN"},
            {"400031", "PDAM TIRTA KAHURIPAN KAB. BOGOR"}};
    static final String[][] GAMES = {{"AH", "GARENA"}, {"AM", "MEGAXUS"}, {"AO", "MOL POINTS"}, {"AK", "LYTO"}};
    /** Insurance: code prefix, name, monthly premium, terms in months. */
    static final Object[][] INSURANCE = {{"901", "PROTEKU (KEBAKARAN)", 5000L, "01,03,06,12"},
            {"902", "DEMAM BERDARAH", 4000L, "01,03,06,12"}, {"903", "TIPUS", 4000L, "03,06,12"},
            {"904", "MOTOLITE", 6000L, "03,06,12"}, {"905", "KECELAKAAN DIRI", 10000L, "01"},
            {"906", "PERLINDUNGAN JIWA", 15000L, "01"}, {"907", "PERLINDUNGAN KESEHATAN", 20000L, "01"}};

    /**
     * Layouts: product ids (a trailing * is a prefix), kind, admin fee, inquiry data keys, receipt
     * data keys. "key:fact" emits another fact under that key; "X*" emits X1..Xn. Kinds: B bill
     * (paid once), F instalment bill (with late fee), P package (price list or TOTALBAYAR), T bank
     * transfer (TOTALBAYAR), N electricity token (nominal chosen at payment), S sale (endpoint 19/25).
     */
    static final String[][] LAYOUTS = {
            {"4*", "B", "2500", "nama,tarif,alamat,tagihan,admin:adminBank,total,jml_tagihan,rincian",
                    "nama,tarif,alamat,tagihan,admin:adminBank,total,jml_tagihan,tgllunas,signature,rincian"},
            {"100301", "B", "2500", "NM,AB,TG,TT,DD,LB,I*", "NM,LB,DD,TG,AB,TT,tgllunas,signature,P*"},
            {"100311", "B", "2500", "NM,AB,TG,TT,JT", "NM,RF,TR,DD,TG,AB,TT,ID,tgllunas,signature"},
            {"100302", "N", "2500", "NM,AB,TF,MN,ID",
                    "MN,ID,NM,RF,TK,PN,TF,PJ,MT,KH,RS,PB,AB,TT,tgllunas,signature"},
            {"520011", "B", "2500", "nama,tagihan1,tagihan2,tagihan3,adminBank,total",
                    "nama,noReferensi,tagihan1,tagihan2,tagihan3,adminBank,total,tgllunas,signature"},
            {"520021", "B", "2500", "nama,adminBank,tagihan,total", "nama,noReferensi,tagihan,adminBank,total,tgllunas,signature"},
            {"550041,560031", "B", "0", "nama,jatuhTempo,tagihan", "nama,noReferensi,jumlahPembayaran,tgllunas,signature"},
            {"550071,550081", "B", "2500", "nama,biayaLayanan:adminBank,tagihan,biayaAdmin:zero,totalBayar",
                    "nama,tanggalBayar,noReff,tagihan,biayaAdmin:zero,biayaLayanan:adminBank,totalBayar,signature"},
            {"204111", "F", "5000", "nama,tagihan,adminBank,total,jatuhTempo,angsuranKe",
                    "nama,jatuhTempo,angsuranKe,noReferensi,platform,angsuran,denda,biayaTagih:zero,adminBank,total,tgllunas,signature"},
            {"212111,206121", "F", "5000", "nama,tagihan,adminBank,total,jatuhTempo,angsuranKe",
                    "nama,jatuhTempo,angsuranKe,noReferensi,tagihan,adminBank,total,tgllunas,signature"},
            {"212121", "F", "5000", "nama,tagihan,adminBank,total,jatuhTempo,angsuranKe",
                    "nama,angsuranKe,noReferensi,tagihan,adminBank,total,tgllunas,signature"},
            {"201111", "F", "5000", "nama,tagihan,denda,adminBank,total,angsuranKe",
                    "nama,angsuranKe,noReferensi,denda,tagihan,adminBank,total,info,tgllunas,signature"},
            {"212351", "F", "5000", "nama,angsuran,denda,administrasi,total,cabang,noPolisi,namaKendaraan,warnaKendaraan,"
                    + "angsuranKe,angsuranpilihan,dendaPilihan,dendaMinimal,dendaMaksimal,angsuranDendaPilihan,"
                    + "angsuranDendaMinimal,angsuranDendaMaksimal",
                    "nama,noPolisi,angsuranKe,noReferensi,angsuran,denda,administrasi,total,tgllunas,signature"},
            {"206111", "F", "5000", "openPayment,nama,biayaAdmin,alamat,noPolisi,angsuranKe,jatuhTempo,angsuran,denda,totalBayar",
                    "nama,noPolisi,noReferensi,noPengesahan,angsuranKe,jatuhTempo,tgllunas,angsuran,denda,biayaAdmin,totalBayar,signature"},
            {"212171", "F", "5000", "nama,biayaAdmin,tagihan,totalBayar",
                    "noKontrak,nama,jatuhTempo,noReferensi,tagihan,biayaAdmin,totalBayar,signature"},
            {"212181,212191,212201,212211,212221,212231,212241,212251,212261,212271,212281,212291", "F", "5000",
                    "nama,angsuranTerbayar,dendaTerbayar,biayaAdmin,totalBayar,jatuhTempo,angsuranKe,sisaTagihan",
                    "noKontrak,nama,jatuhTempo,angsuranKe,nomorReferensi,angsuranTerbayar,sisaTagihan,dendaTerbayar,biayaAdmin,totalBayar,signature"},
            {"212301", "F", "5000", "nama,angsuran,denda,administrasi,totalBayar,jatuhTempo,angsuranKe",
                    "noKontrak,nama,angsuranKe,jatuhTempo,noPolisi,noReferensi,angsuran,denda,administrasi,totalBayar,signature"},
            {"212341", "F", "5000", "nama,angsuran,denda,administrasi,totalBayar,noPolisi,angsuranKe",
                    "noKontrak,nama,angsuranKe,noPolisi,noReferensi,angsuran,denda,administrasi,totalBayar,signature"},
            {"208021,212311,212321,212331", "F", "5000",
                    "nama,jumlahTagihan,biayaAdmin,totalBayar,angsuranKe,periode,jmlPeriode,jatuhTempo",
                    "noKontrak,nama,periode,angsuranKe,jatuhTempo,noPolisi,noReff,tagihan,biayaAdmin,totalBayar,signature"},
            {"212161", "F", "5000", "nama,totalTagihan:tagihan,biayaJasa:adminBank,totalBayar,tagihan,adminBank:zero",
                    "noKontrak,nama,noRef,tanggalBayar,jatuhTempo,tagihan,adminBank:zero,totalTagihan:tagihan,biayaJasa:adminBank,totalBayar,signature"},
            {"520031", "B", "2500", "nama,adminBank,tagihan,total,periodeAwal,periodeAkhir",
                    "nama,periodeAwal,periodeAkhir,noReferensi,tagihan,adminBank,total,tgllunas,signature"},
            {"520051", "B", "2500", "nama,adminBank,tagihan,total", "nama,tagihan,adminBank,total,tgllunas,signature"},
            {"540011,560041", "B", "2500", "nama,adminBank,tagihan,total,jatuhTempo,namaPaket",
                    "nama,namaPaket,jatuhTempo,noReferensi,tagihan,adminBank,total,tgllunas,info,signature"},
            {"540021", "B", "2500", "nama,adminBank,tagihan,total,periode",
                    "nama,periode,noReferensi,tagihan,adminBank,total,tgllunas,info,signature"},
            {"584011,585011", "B", "0", "nama,harga", "idpel,nama,noReference,tgllunas,waktuBayar,jmlPembayaran,status,signature"},
            {"900001", "B", "2500", "nama,tagihan,adminBank,total,periode:bulan,peserta",
                    "nama,peserta,period,noReferensi,tagihan,adminBank,total,info,tgllunas,signature"},
            {"770071", "T", "6500", "namaPemilik,adminBank,nominal,total,bankTujuan",
                    "bankTujuan,noRekening,namaPemilik,nominal,adminBank,total,status,tgllunas,signature"},
            {"560011", "P", "0", "nama,totalBayar,saldo", "nama,saldoAkhir,noReferensi,jumlahPembelian,tgllunas,info,signature"},
            {"560*,561*,562*,582011", "P", "0", "harga,namaProduk,namaPaket,nama",
                    "namaProduk,jatuhTempo,noReferensi,jumlahPembayaran,tgllunas,info,signature,namaPaket,idPaket,masaAktif"},
            {"581*,582*", "P", "0", "harga,namaPaket,namaProduk",
                    "namaPaket,idPaket,masaAktif,noReferensi,jumlahPembayaran,tgllunas,signature"},
            {"740*,741*", "B", "2500", "nama,biayaAdmin,jmlTagihan,total,tahun",
                    "idpel,nama,noRef,alamat,kecamatan,kota,provinsi,lunasBangunan,lunasTanah,tahunTerhutang,ntpd,ntb,"
                            + "jatuhTempo,tahun,diskon,denda,tagihan,adminBank,totalBayar,tgllunas,signature"},
            {"7530*,759*", "S", "1500", "harga,nominal", "noKartu,noReff,nominal,harga,status,signature"},
            {"7515*", "S", "1000", "harga,nominal", "denom,adminBank,total,tgllunas,token,noReferensi,jatuhTempo,signature"},
            {"752*,754*,755*,756*,757*,7510*,7511*", "S", "1000", "harga,nominal",
                    "namaCustomer,nominalProduk,harga,adminBank,status,tgllunas,noReferensi,signature"},
            {"77A*,77B*,77C*,77D*", "S", "0", "harga,namaProduk", "email,namaProduk,kodeVoucher,harga,status,tgllunas,info,signature"},
            {"901*,902*,903*,904*,905*,906*,907*", "S", "0", "harga,namaProduk",
                    "noPolis,nama,masaBerlaku,masaTunggu,premi,adminBank,total,tgllunas,manfaat,footer,signature"},
            {"790001", "S", "0", "nama,total", "nama,email,alamat,noReferensi,jenis,total,info,tgllunas,signature"},
            {"6*", "S", "0", "harga,namaProduk", "produk,tagihan,adminBank,total,info,tgllunas,signature"},
            {"50*,51*,5D*", "S", "0", "harga,namaProduk", "produk,tagihan,adminBank,total,noReferensi,status,tgllunas,signature"}};
    /** Receipt of an e-money top-up that still has to be written to the card (endpoint 19 with card data). */
    static final String CARD_RECEIPT = "cardNo,cardAttribute,cardUuid,cardBalance,updateCardKey,sessionUpdateCard,"
            + "institutionReff,sourceOfAccount,merchantData,pendingAmount,appletType,tagihan,adminBank,total,mlpoNo,signature";

    /** Keys that carry another fact. */
    static final Map<String, String> ALIAS = new LinkedHashMap<>();

    static {
        for (String pair : ("NM=nama,namaPemilik=nama,namaCustomer=nama,TG=tagihan,jumlahTagihan=tagihan,jmlTagihan=tagihan,"
                + "angsuran=tagihan,angsuranTerbayar=tagihan,nominal=tagihan,nominalProduk=tagihan,premi=tagihan,PB=tagihan,"
                + "AB=adminBank,biayaAdmin=adminBank,administrasi=adminBank,TT=total,totalBayar=total,harga=total,"
                + "jumlahPembayaran=total,jmlPembayaran=total,jumlahPembelian=total,DD=denda,dendaTerbayar=denda,"
                + "RF=noReferensi,noReff=noReferensi,noRef=noReferensi,nomorReferensi=noReferensi,noReference=noReferensi,"
                + "noPengesahan=noReferensi,ntpd=noReferensi,ntb=noReferensi,mlpoNo=noReferensi,institutionReff=noReferensi,"
                + "tanggalBayar=tgllunas,waktuBayar=tgllunas,JT=jatuhTempo,ID=idpel,noKontrak=idpel,noRekening=idpel,"
                + "noKartu=idpel,cardNo=idpel,MN=idpel,namaProduk=namaPaket,produk=namaPaket,denom=namaPaket,"
                + "idPaket=kodeProduk,jml_tagihan=jumlahPeriode,LB=jumlahPeriode,TF=tarif,TR=tanggalDaftar,"
                + "pendingAmount=tagihan,saldoAkhir=saldo,noPolis=noReferensi").split(",")) {
            String[] kv = pair.split("=");
            ALIAS.put(kv[0], kv[1]);
        }
        for (String[] op : OPERATORS) {
            long[] credit = {5000, 10000, 20000, 25000, 50000, 100000};
            for (long n : credit) {
                add("PULSA:" + op[0], new Product("5" + pad(Long.toString(n / 1000), 3) + op[1] + "1", op[0] + " " + money(n),
                        "Pulsa " + money(n), n, n + (n <= 25000 ? 1500 : 2000)));
            }
            String[][] data = {{"1GB 7 HARI", "15000"}, {"5GB 30 HARI", "55000"}, {"12GB 30 HARI", "95000"}};
            for (int i = 0; i < data.length; i++) {
                long p = Long.parseLong(data[i][1]);
                add("DATA:" + op[0], new Product("5D" + pad(Integer.toString(i + 1), 2) + op[1] + "1", op[0] + " " + data[i][0], "Kuota " + data[i][0], p, p));
            }
        }
        String[][] wallets = {{"7520", "GOPAY"}, {"7525", "GOPAY DRIVER"}, {"7510_7511", "OVO"}, {"7515", "GRAB DRIVER"},
                {"7540_7541", "DANA"}, {"7530", "E-MONEY MANDIRI"}, {"7550_7551_7552", "LINKAJA"},
                {"7560_7561_7562", "SHOPEEPAY"}, {"7570", "M-TIX"}};
        for (String[] w : wallets) {
            INPUT_NAMES.put(w[0], w[0].equals("7530") ? "NOMOR KARTU" : "NO HANDPHONE");
            long[] denoms = {20000, 50000, 100000, 200000};
            long admin = Long.parseLong(layout(w[0].substring(0, 4))[2]);
            for (int i = 0; i < denoms.length; i++) {
                add(w[0], new Product(w[0].substring(0, 4) + pad(Integer.toString(i + 1), 2), w[1] + " " + money(denoms[i]),
                        "Saldo " + money(denoms[i]), denoms[i], denoms[i] + admin));
            }
        }
        INPUT_NAMES.put("77A", "E-MAIL");
        add("77A", new Product("77A013", "SPOTIFY PREMIUM 1 BULAN", "Voucher 1 bulan", 54990, 54990));
        add("77A", new Product("77A033", "SPOTIFY PREMIUM 3 BULAN", "Voucher 3 bulan", 164970, 164970));
        INPUT_NAMES.put("77B", "NO HANDPHONE");
        add("77B", new Product("77B011", "JOOX VIP 1 BULAN", "Voucher 1 bulan", 25000, 25000));
        add("77B", new Product("77B031", "JOOX VIP 3 BULAN", "Voucher 3 bulan", 69000, 69000));
        for (String[] g : GAMES) {
            INPUT_NAMES.put(g[0], "USER ID");
            for (long n : new long[]{10000, 20000, 50000, 100000}) {
                add(g[0], new Product("6" + pad(g[0], 5) + pad(Long.toString(n / 1000), 3), g[1] + " " + money(n),
                        "Voucher " + money(n), n, n));
            }
        }
        add("560_561_562", new Product("560021", "SKYNINDO PAKET KELUARGA 1 BULAN", "Masa aktif 30 hari", 75000, 75000));
        add("560_561_562", new Product("561011", "SKYNINDO PAKET OLAHRAGA 1 BULAN", "Masa aktif 30 hari", 120000, 120000));
        add("560_561_562", new Product("562011", "SKYNINDO PAKET LENGKAP 1 BULAN", "Masa aktif 30 hari", 150000, 150000));
        for (long n : new long[]{50000, 100000, 200000}) {
            add("560011", new Product("560011", "K-VISION " + money(n), "Isi ulang saldo " + money(n), n, n));
        }
        add("582", new Product("582011", "NEX PARABOLA BASIC 1 BULAN", "Masa aktif 30 hari", 60000, 60000));
        add("582", new Product("582002", "NEX PARABOLA PREMIUM 1 BULAN", "Masa aktif 30 hari", 99000, 99000));
        add("581", new Product("581001", "MOLA TV 1 BULAN", "Masa aktif 30 hari", 39000, 39000));
        for (Object[] ins : INSURANCE) {
            for (String m : ((String) ins[3]).split(",")) {
                long premi = (Long) ins[2] * Integer.parseInt(m);
                add("ASURANSI", new Product(ins[0] + m + "1", "ASURANSI " + ins[1] + " " + Integer.parseInt(m) + " BULAN",
                        m, premi, premi));
            }
        }
    }

    private static void add(String list, Product p) {
        PRODUCTS.putIfAbsent(p.code, p);
        LISTS.computeIfAbsent(list, x -> new ArrayList<>()).add(p);
    }

    static String pad(String s, int n) {
        StringBuilder b = new StringBuilder(s);
        while (b.length() < n) b.insert(0, '0');
        return b.toString();
    }

    /** 1500000 -> "1.500.000". */
    static String money(long n) {
        return String.format(Locale.ROOT, "%,d", n).replace(',', '.');
    }

    /** The layout row for a product id, or null. */
    static String[] layout(String pid) {
        for (String[] l : LAYOUTS) {
            for (String m : l[0].split(",")) {
                if (m.endsWith("*") ? pid.startsWith(m.substring(0, m.length() - 1)) : pid.equals(m)) return l;
            }
        }
        return null;
    }

    static Object[] customer(String id) {
        for (Object[] c : CUSTOMERS) {
            if (c[0].equals(id.trim())) return c;
        }
        return null;
    }

    static String[] operator(String phone) {
        String p = Backend.phone(phone);
        for (String[] op : OPERATORS) {
            if (p.length() >= 4 && op[2].contains(p.substring(0, 4))) return op;
        }
        return null;
    }

    static String productName(String pid) {
        String[] names = {"100301", "LISTRIK PASCABAYAR", "100302", "TOKEN LISTRIK", "100311", "NON TAGIHAN LISTRIK",
                "900001", "BPJS KESEHATAN", "770071", "TRANSFER BANK", "790001", "DONASI", "520011", "TELKOM",
                "520021", "HALO", "520031", "MNC VISION", "520051", "TRANSVISION", "584011", "MYREPUBLIC",
                "585011", "FIRST MEDIA", "560011", "K-VISION"};
        for (int i = 0; i < names.length; i += 2) if (names[i].equals(pid)) return names[i + 1];
        Product p = PRODUCTS.get(pid);
        if (p != null) return p.name;
        for (String[][] list : new String[][][]{PDAM, PBB_REGIONS, BANKS}) {
            for (String[] e : list) if (e[0].equals(pid)) return e[1];
        }
        return layout(pid) != null && "F".equals(layout(pid)[1]) ? "ANGSURAN " + pid : "PRODUK " + pid;
    }

    static String random(int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) b.append(RANDOM.nextInt(10));
        return b.toString();
    }

    static String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) b.append(String.format("%02X", RANDOM.nextInt(256)));
        return b.toString();
    }

    /** "05 MEI 2024 10:20:30", the form PaymentReceipt turns into a numeric date. */
    static String longDate(Calendar c) {
        return shortDate(c) + String.format(Locale.ROOT, " %tT", c);
    }

    static String shortDate(Calendar c) {
        return pad(Integer.toString(c.get(Calendar.DAY_OF_MONTH)), 2) + " " + MONTHS[c.get(Calendar.MONTH)] + " "
                + c.get(Calendar.YEAR);
    }

    static String monthYear(Calendar c) {
        return MONTHS[c.get(Calendar.MONTH)] + " " + c.get(Calendar.YEAR);
    }

    /**
     * Every fact a layout may ask for, computed from the amounts. Amounts are plain digit strings.
     * periods: bill periods (or BPJS months); extra: request values (CUSTOMERID, LAINLAIN, ...).
     */
    static Map<String, Object> facts(String pid, String custId, String name, long bill, long admin, long penalty,
                                     int periods, String ref, Map<String, String> extra) {
        Map<String, Object> f = new LinkedHashMap<>();
        Calendar now = Calendar.getInstance();
        long total = bill + admin + penalty;
        Product product = PRODUCTS.get(pid);
        f.put("nama", name);
        f.put("tagihan", Long.toString(bill));
        f.put("adminBank", Long.toString(admin));
        f.put("denda", Long.toString(penalty));
        f.put("total", Long.toString(total));
        f.put("zero", "0");
        f.put("noReferensi", ref);
        f.put("tgllunas", longDate(now));
        f.put("signature", "TERIMA KASIH. SIMPAN STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH");
        f.put("info", "INFORMASI HUBUNGI LAYANAN PELANGGAN");
        f.put("status", "SUKSES");
        f.put("idpel", custId);
        f.put("namaPaket", product != null ? product.name : productName(pid));
        f.put("kodeProduk", pid);
        f.put("jumlahPeriode", Integer.toString(periods));
        f.put("tarif", "R1/1300VA");
        f.put("alamat", "JL. MERDEKA NO. 10");
        f.put("kecamatan", "SUKASARI");
        f.put("kota", "KOTA BANDUNG");
        f.put("provinsi", "JAWA BARAT");
        Calendar due = (Calendar) now.clone();
        due.set(Calendar.DAY_OF_MONTH, 20);
        f.put("jatuhTempo", shortDate(due));
        f.put("tanggalDaftar", shortDate(now));
        f.put("angsuranKe", "12");
        f.put("sisaTagihan", Long.toString(bill * 11));
        f.put("periode", monthYear(now));
        f.put("jmlPeriode", "1");
        f.put("platform", "K");
        f.put("noPolisi", "D 1234 ABC");
        f.put("cabang", "BANDUNG");
        f.put("namaKendaraan", "HONDA VARIO 125");
        f.put("warnaKendaraan", "HITAM");
        f.put("openPayment", "N");
        f.put("angsuranpilihan", Long.toString(bill));
        f.put("dendaPilihan", Long.toString(penalty));
        f.put("dendaMinimal", "0");
        f.put("dendaMaksimal", Long.toString(penalty));
        f.put("angsuranDendaPilihan", Long.toString(bill + penalty));
        f.put("angsuranDendaMinimal", Long.toString(bill));
        f.put("angsuranDendaMaksimal", Long.toString(bill + penalty));
        Calendar first = (Calendar) now.clone();
        first.add(Calendar.MONTH, -periods);
        f.put("periodeAwal", monthYear(first));
        Calendar last = (Calendar) now.clone();
        last.add(Calendar.MONTH, -1);
        f.put("periodeAkhir", monthYear(last));
        f.put("bulan", Integer.toString(periods));
        f.put("period", Integer.toString(periods));
        f.put("peserta", extra.getOrDefault("peserta", "1"));
        f.put("masaAktif", "30 HARI");
        String tahun = extra.getOrDefault("LAINLAIN", "");
        f.put("tahun", tahun.matches("\\d{4}") ? tahun : Integer.toString(now.get(Calendar.YEAR)));
        f.put("tahunTerhutang", f.get("tahun"));
        f.put("lunasBangunan", Long.toString(bill * 2 / 5));
        f.put("lunasTanah", Long.toString(bill - bill * 2 / 5));
        f.put("diskon", "0");
        f.put("bankTujuan", extra.getOrDefault("bank", ""));
        f.put("email", extra.getOrDefault("email", custId));
        f.put("jenis", extra.getOrDefault("jenis", ""));
        f.put("kodeVoucher", hex(8));
        f.put("token", random(16));
        Calendar end = (Calendar) now.clone();
        int months = product != null && pid.startsWith("90") ? Integer.parseInt(product.info) : 1;
        end.add(Calendar.MONTH, months);
        f.put("masaBerlaku", shortDate(now) + " - " + shortDate(end));
        f.put("masaTunggu", "7 HARI");
        f.put("manfaat", "SANTUNAN SESUAI POLIS");
        f.put("footer", "POLIS ELEKTRONIK BERLAKU SEBAGAI BUKTI KEPESERTAAN");
        // electricity token
        long ppj = bill * 3 / 100;
        f.put("TK", random(20));
        f.put("PN", "0");
        f.put("PJ", Long.toString(ppj));
        f.put("MT", "0");
        f.put("RS", Long.toString(bill - ppj));
        f.put("KH", String.format(Locale.ROOT, "%.2f", (bill - ppj) / 1444.70).replace('.', ','));
        // periods of a multi-period bill
        List<Object> rincian = new ArrayList<>();
        long perPeriod = periods > 0 ? bill / periods : bill;
        for (int i = 0; i < periods; i++) {
            Calendar m = (Calendar) now.clone();
            m.add(Calendar.MONTH, i - periods);
            long amount = i == periods - 1 ? bill - perPeriod * (periods - 1) : perPeriod;
            long start = 1200 + 150L * i;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("periode", monthYear(m));
            r.put("pemakaian", "150");
            r.put("meter-awal", Long.toString(start));
            r.put("meter-akhir", Long.toString(start + 150));
            r.put("tagihan", Long.toString(amount));
            r.put("admin", Long.toString(admin / Math.max(1, periods)));
            rincian.add(r);
            Map<String, Object> bt = new LinkedHashMap<>();
            bt.put("BT", monthYear(m));
            f.put("I" + (i + 1), bt);
            Map<String, Object> p = new LinkedHashMap<>(bt);
            p.put("SW", pad(Long.toString(start), 8));
            p.put("SK", pad(Long.toString(start + 150), 8));
            f.put("P" + (i + 1), p);
            if (i < 3) f.put("tagihan" + (i + 1), pad(Long.toString(amount), 12));
        }
        for (int i = periods; i < 3; i++) f.put("tagihan" + (i + 1), "000000000000");
        f.put("rincian", rincian);
        f.putAll(extra);
        return f;
    }

    /** The data object for a comma list of keys ("key", "key:fact", "X*"). */
    static Map<String, Object> data(String keys, Map<String, Object> f) {
        Map<String, Object> d = new LinkedHashMap<>();
        for (String k : keys.split(",")) {
            if (k.endsWith("*")) {
                String pre = k.substring(0, k.length() - 1);
                for (int i = 1; f.containsKey(pre + i); i++) d.put(pre + i, f.get(pre + i));
                continue;
            }
            String[] kf = k.split(":");
            String fact = kf.length > 1 ? kf[1] : f.containsKey(k) ? k : ALIAS.getOrDefault(k, k);
            Object v = f.get(fact);
            d.put(kf[0], v != null ? v : "");
        }
        return d;
    }
}
