/*
 * Reads version numbers and an embedded payload from zip streams, and transforms strings with a
 * keyed XOR keystream. Both zip methods treat the entry named package_path as data and every other
 * entry's name as a decimal integer. ZipEscape takes its key from ZIP_CODE, which is built once
 * when the class loads.
 */
package com.dornelio.easy.uninstaller;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    static String ZIP_CODE = buildZipCode("Utils");

    /**
     * Overwrites indexes 0 to 4 of the prefix, so the prefix needs at least five characters or
     * setCharAt throws StringIndexOutOfBoundsException.
     */
    static String buildZipCode(String prefix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.setCharAt(0, 'm');
        sb.setCharAt(2, 'm');
        sb.setCharAt(4, 'm');
        sb.setCharAt(1, 'a');
        sb.setCharAt(3, 'a');
        return sb.toString();
    }

    /**
     * Each entry name other than package_path that parses replaces version, so the last numeric
     * name wins. Non-numeric names are printed and skipped, and 0 is returned when no name parses.
     * Closing zis also closes in.
     */
    public static int getZipVersion(InputStream in) throws ZipException, IOException {
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(in));
        int version = 0;
        ZipEntry ze;
        while ((ze = zis.getNextEntry()) != null) {
            if (!ze.getName().equals("package_path") && ze.getName() != null) {
                try {
                    version = Integer.valueOf(ze.getName());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    zis.close();
                }
            }
        }

        zis.close();
        return version;
    }

    /**
     * Unlike getZipVersion, a non-numeric entry name throws NumberFormatException out of this
     * method. out is written to but not closed here.
     */
    public static int upZipFile(InputStream in, FileOutputStream out) throws ZipException, IOException {
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(in));
        ZipEntry ze;
        int version = 0;
        while ((ze = zis.getNextEntry()) != null) {
            if (ze.getName().equals("package_path")) {
                int count;
                byte[] buffer = new byte[1024];
                // read returns -1 at the end of the current entry, so only the package_path bytes
                // are copied.
                while ((count = zis.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }

                ze.getName();
            } else if (ze.getName() != null) {
                version = Integer.valueOf(ze.getName());
            }
        }
        zis.close();
        return version;
    }

    /**
     * Each call rebuilds the permutation from the same key, so the keystream depends only on
     * character position. Calling ZipEscape on its own output therefore returns the input, and an
     * empty input gives an empty string.
     */
    public static String ZipEscape(String aInput) {
        String aKey = ZIP_CODE + "";
        int[] iS = new int[256];
        byte[] iK = new byte[256];
        for (int i = 0; i < 256; i++) {
            iS[i] = i;
        }
        for (short k = 0; k < 256; k++) {
            // The key repeats cyclically; with a five-character key, iK[7] takes key character 2.
            iK[k] = (byte) aKey.charAt((k % aKey.length()));
        }
        int j = 0;
        for (int i = 0; i < 255; i++) {
            j = (j + iS[i] + iK[i]) % 256;
            int temp = iS[i]; // Swap the value of iS[i] with iS[j]
            iS[i] = iS[j];
            iS[j] = temp;
        }
        int i = 0;
        j = 0;
        char[] iInputChar = aInput.toCharArray();
        char[] iOutputChar = new char[iInputChar.length];
        for (short x = 0; x < iInputChar.length; x++) {
            i = (i + 1) % 256;
            j = (j + iS[i]) % 256;
            int temp = iS[i]; // Swap the value of iS[i] with iS[j]
            iS[i] = iS[j];
            iS[j] = temp;
            // The sum can reach 510 and wraps, so 200 + 100 gives index 44. The keystream value is
            // 0 to 255, so only the low eight bits of each char change.
            int t = (iS[i] + (iS[j] % 256)) % 256;
            int iY = iS[t];
            char iCY = (char) iY;
            iOutputChar[x] = (char) (iInputChar[x] ^ iCY);
        }
        return new String(iOutputChar);
    }
}
