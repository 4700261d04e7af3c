/*
 * Holds an int value whose equality, hash code and text form all come from that value, and offers
 * static helpers that decode unsigned little-endian 16-bit numbers from a byte array.
 */
package com.qihoo.antivirus.update.zip;

import java.io.Serializable;

public final class ZipShort
  implements Serializable, Cloneable
{
  private int value;

  public static int getValue(byte[] bytes)
  {
    return getValue(bytes, 0);
  }

  // Reads an unsigned little-endian 16-bit value starting at offset.
  public static int getValue(byte[] bytes, int offset)
  {
    // The high byte is sign-extended before the shift, so the 0xFF00 mask keeps only bits 8 to 15;
    // for example, bytes {0x34, (byte)0x80} give 0x8000 + 0x34 = 0x8034, never a negative number.
    return (0xFF00 & bytes[(offset + 1)] << 8) + (0xFF & bytes[offset]);
  }

  public int getValue()
  {
    return this.value;
  }

  @Override
  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public boolean equals(Object other)
  {
    return (other != null) && ((other instanceof ZipShort)) && (this.value == ((ZipShort)other).getValue());
  }

  @Override
  public int hashCode()
  {
    return this.value;
  }

  @Override
  public String toString()
  {
    return "ZipShort value: " + this.value;
  }
}
