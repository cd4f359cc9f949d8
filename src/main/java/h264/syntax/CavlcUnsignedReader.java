package h264.syntax;

import com.googlecode.mp4parser.h264.read.CAVLCReader;

import java.io.IOException;

public final class CavlcUnsignedReader {
   // The label passed to the reader is prefix + index + suffix.
   public static int readUnsigned(String prefix, int index, String suffix, CAVLCReader reader) throws IOException {
      // Reads one unsigned Exp-Golomb code. Example: prefix "x[", index 0 and suffix "]" give
      // "x[0]".
      return reader.readUE(prefix + index + suffix);
   }
}
