/*
 * MessageDigest adapter over java.util.zip.CRC32, so a CRC-32 checksum can be produced through the
 * standard update and digest calls. The 32-bit value is emitted as four big-endian bytes; digest()
 * returns them and then resets the state.
 */
package app.media;

import java.security.MessageDigest;
import java.util.zip.CRC32;

public final class Crc32Digest extends MessageDigest
{
  private CRC32 crc = new CRC32();
  
  public Crc32Digest()
  {
    super("CRC");
  }
  
  @Override
  protected final void engineReset()
  {
    this.crc.reset();
  }
  
  @Override
  protected final void engineUpdate(byte input)
  {
    this.crc.update(input);
  }
  
  @Override
  protected final void engineUpdate(byte[] input, int offset, int length)
  {
    this.crc.update(input, offset, length);
  }
  
  @Override
  protected final byte[] engineDigest()
  {
    byte[] digest = digestBytes();
    this.crc.reset();
    return digest;
  }
  
  // Checksum as 4 big-endian bytes
  private byte[] digestBytes()
  {
    long value = this.crc.getValue();
    byte[] digest = new byte[4];
    // Example: a checksum of 0x1A2B3C4D yields the bytes 0x1A, 0x2B, 0x3C, 0x4D in that order.
    digest[0] = ((byte)(int)((0xFF000000 & value) >> 24));
    digest[1] = ((byte)(int)((0xFF0000 & value) >> 16));
    digest[2] = ((byte)(int)((0xFF00 & value) >> 8));
    digest[3] = ((byte)(int)(value & 0xFF));
    return digest;
  }
  
  /**
   * Returns the current checksum; this call does not reset the CRC state.
   */
  public final byte[] currentDigest()
  {
    return digestBytes();
  }
}
