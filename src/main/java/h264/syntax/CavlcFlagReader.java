package h264.syntax;

import com.googlecode.mp4parser.h264.read.CAVLCReader;

import java.io.IOException;

public final class CavlcFlagReader {
   // The label passed to the reader is prefix + index + suffix.
   public static boolean readFlag(String prefix, int index, String suffix, CAVLCReader reader) throws IOException {
      // Example: prefix "flag_", index 3 and suffix "" give the label "flag_3".
      return reader.readBool(prefix + index + suffix);
   }
}
