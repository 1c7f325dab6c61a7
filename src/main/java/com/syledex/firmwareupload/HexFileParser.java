package com.syledex.firmwareupload;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Extracts the data bytes of each Intel HEX record in file order; addresses and record types are
 * ignored.
 */
public class HexFileParser {
    public byte[] parseHex(InputStream src) throws IOException {
        // src.available() is used as the upper bound, since a hex file's text is longer than the
        // bytes it encodes.
        byte[] tmp = new byte[src.available()];

        BufferedReader reader = new BufferedReader(new InputStreamReader(src));
        String line;
        int tmpIndex = 0;


        // Start of for each line
        while ((line = reader.readLine()) != null) {
            // Parsing stops at the first empty line, so anything after it is ignored.
            if (line.length() <= 0) break;

            // Each record has a 9-character header and a 2-character checksum, e.g. a 43-character
            // line gives (43-10)/2 = 16 bytes.
            int byteCount = (line.length() - 9 - 1) / 2; // minus the 9-character record header and the checksum
            // Start of Read one line
            for (int i = 0; i < byteCount; i++) {
                int offset = 9 + 2 * i; // data starts after the record header
                // The leading ':' is counted as part of the 9-character header.
                tmp[tmpIndex] = Integer.valueOf(Integer.parseInt(line.substring(offset, offset + 2), 16)).byteValue();
                tmpIndex++;
            }
            // End of Read one line
        }
        // End of for each line

        byte[] unused = new byte[tmpIndex];
        System.arraycopy(tmp, 0, unused, 0, tmpIndex);
        // The result is trimmed to exactly the bytes parsed.
        byte[] data = new byte[tmpIndex];
        System.arraycopy(tmp, 0, data, 0, tmpIndex);

        return data;

    }
}
