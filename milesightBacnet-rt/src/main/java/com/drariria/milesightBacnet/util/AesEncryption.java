package com.drariria.milesightBacnet.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the login password, as the gateway's login protocol expects it: AES/CBC with
 * PKCS5 padding, the cipher text sent as Base64 text. Key and IV are this class's constants; the
 * gateway decrypts with the same ones.
 */
public final class AesEncryption
{
  private AesEncryption() { }

  public static String encrypt(String plainText) throws Exception
  {
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE,
      new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "AES"),
      new IvParameterSpec(IV.getBytes(StandardCharsets.US_ASCII)));
    return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
  }

  private static final String KEY = "nG7vQ2xLp9Ws4TbE";
  private static final String IV = "r8Kd3mYh6Zc1Uf5A";
}
