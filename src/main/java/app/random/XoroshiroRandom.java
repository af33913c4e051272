package app.random;

import java.util.Random;

// XoroShiRo128+ implementation
public class XoroshiroRandom extends Random
{
    public long stateA;
    public long stateB;

    /**
     * Creates a new instance with a seed taken from system.nanotime
     */
    public XoroshiroRandom() {this(System.nanoTime());}

    /**
     * Creates a new instance with provided seed
     * @param seed The seed to initialize with
     */
    public XoroshiroRandom(long seed) {
        super(0L);
        stateA=Mix64.mix(seed); stateB=Mix64.mix(stateA);
        if ((stateA==0) && (stateB == 0)) { stateB=Mix64.mix(stateA=Mix64.mix(0xDEADBEEFL));}

    }

    // Generate n ( next) random bits
    @Override
    public int next(int bits) {
        return (int)(nextLong()) >>> (32-bits);
    }

    // Returns a random Boolean value
    @Override
    public boolean nextBoolean () {

        return (nextLong() >=0);
    }

    @Override
    public void nextBytes (byte[] bytes)
    {
        int cnt=0;
        int tot_cnt = bytes.length;
        while (cnt < tot_cnt)
        {
            long r=nextLong();

            for (int i=0,x=Math.min(tot_cnt - cnt,8);i < x; i++)
            {
                bytes[cnt++] = (byte)r;
                r >>>=8;
            }
        }
    }

    @Override
    public double nextDouble ()
    {
        return (nextLong() >>> 11) * 0x1.0p-53;

    }

    @Override
    public float nextFloat ()
    {
        return (nextInt() >>> 8) * 0x1.0p-24f;
    }

    @Override
    public double nextGaussian ()
    {
        return super.nextGaussian();
    }

    @Override
    public int nextInt ()
    {
        return (int) nextLong();
    }

    // Get next long
    @Override
    public long nextLong ()
    {
        long  sA=stateA,  sB=stateB;
        long  S1= sB ^ sA;
        stateA=(Long.rotateLeft(sA,55) ^ S1 ^ (S1 <<14));
        stateB=(Long.rotateLeft(S1,36));

        return sA + sB;
    }

    // Get next int
    @Override
    public int nextInt (int n)
    {
        return super.nextInt(n);
    }





}
