package app.core;

/**
 * Packs and unpacks [Int] values into and from a single [Long]. */
public final class IntLongPacking {

  /**
   * The mask stops a negative int from sign-extending; the low 32 bits stay zero.
   */
  public static final long packInt(int _int) {
    return PackedLong.of(0L
      | ((0L | _int & 0xffff_ffffL) << 32)
      | (0L | 0L & 0xffff_ffffL));
  }

  public static final int unpackHigh(long value) {
    return (int) (value >> 32);
  }
}
