/*
 * Encrypts and decrypts strings with AES, using a key given as hex and carrying the ciphertext as
 * uppercase hex; any error gives "". LicenseChecker writes its stored record through encrypt, and
 * RecordReader reads it back through decrypt, both with getSecretKey. The key must therefore stay
 * the same for older records to decode.
 */
package eu.valriza.health.enumbers.tools;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    public static String encrypt(String keyHex, String message){

        String result = "";
        try{
            byte[] keyBlock = fromHex(keyHex);
            // getBytes here and new String in decrypt both use the platform default charset, so
            // both sides must run with the same one for a round trip.
            byte[] scrambled = encryptAes(keyBlock, message.getBytes());
            result = toHex(scrambled);
        } catch (Exception e) { }
        return result;
    }

    public static String decrypt(String keyHex, String mixHex){

        String result = "";
        try{
            byte[] mixBlock = fromHex(mixHex);
            byte[] keyBlock = fromHex(keyHex);
            byte[] finalScore = decryptAes(keyBlock, mixBlock);
            result = new String(finalScore);
        } catch (Exception e) { }
        return result;
    }

    private static byte[] encryptAes(byte[] keyBytes, byte[] message) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // The key length selects the AES variant: 16, 24 or 32 bytes, i.e. 32, 48 or 64 hex
        // digits. Any other length makes init throw, and encrypt then returns "".
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
        // The bare name "AES" leaves the mode and padding to the provider defaults; decryptAes
        // requests the same name so it reverses this exactly.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(message);
        return encrypted;
    }

    private static byte[] decryptAes(byte[] keyBytes, byte[] encrypted) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    public static byte[] fromHex(String hex){

        // Each pair of hex digits becomes one byte, e.g. "1F" gives 31 and "FF" gives -1 after the
        // cast. An odd trailing digit is ignored, and a non-hex pair throws NumberFormatException.
        byte[] binary = new byte[hex.length() / 2];
        for(int i = 0; i < binary.length; i++){
            binary[i] = (byte) Integer.valueOf(hex.substring(2 * i, 2 * i + 2),16).intValue();
        }
        return binary;
    }

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        } else {
            StringBuffer buffer = new StringBuffer(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++) {
                appendHexByte(buffer, bytes[i]);
            }
            return buffer.toString();
        }
    }

    private static void appendHexByte(StringBuffer buffer, byte byt) {
        // The mask is applied after the shift because byt is sign-extended; e.g. byte -1 appends
        // 'F' and then 'F', and byte 31 appends '1' and then 'F'.
        buffer.append(hex.charAt((byt >> 4) & 0x0f));
        buffer.append(hex.charAt(byt & 0x0f));
    }

    private static String hex = "0123456789ABCDEF";

    /**
     * Supplies the one hex key used by every encrypt and decrypt call in LicenseChecker and
     * RecordReader.
     */
    public static String getSecretKey() {
        StringBuffer key = new StringBuffer();
        key.append("YOUR_AES_KEY_HEX");
        return key.toString();
    }

}
