package app.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fixed product codes. The bank codes are the inter-bank codes of the four banks with logos.
 * The TV package codes are the ones this build's server lists.
 */
public class ProductCatalog {

    public static final String BNI_CODE = "009";
    public static final String BRI_CODE = "002";
    public static final String BCA_CODE = "014";
    public static final String MANDIRI_CODE = "008";

    /** TV packages bought as a package (inquiry gives harga and namaProduk). */
    public static final Set<String> productCodes = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("560021", "561011", "562011", "582011")));

    /** Skynindo packages: a row only selects the package, the screen's own button buys it. */
    public static final Set<String> hiddenButtonCodes = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("560021", "561011", "562011")));
}
