/*
 * Scrambles a 64-bit key by alternating 33-bit xor-shifts with two multiplications.
 */
package app.random;

// Mixing utilities
public class Mix64 {

    public static long mix (long key)
    {
        key= (key ^ (key >>> 33)) * 0xff51afd7ed558ccdL;
        key= (key ^ (key >>> 33)) * 0xc4ceb9fe1a85ec53L;
        return (key ^ (key >>> 33));
    }
}
