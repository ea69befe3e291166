package Library;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Static helpers for splitting, converting and reading text.
 */
public class Strings {

  //******************************************************************************************
  //SYSSTRPARSE
  //******************************************************************************************
  /**
   * Returns field n, counted from 1, of sText split at sSeparator, or "" when there is no such
   * field: SYSSTRPARSE("a|b", "|", 2) is "b", SYSSTRPARSE("a|b", "|", 3) is "".
   */
  public static String SYSSTRPARSE(String sText, String sSeparator, int n) {
    String sRet = "";
    int iStart = 0;
    int iField = 1;

    while (iField < n && iStart >= 0) {
      iStart = sText.indexOf(sSeparator, iStart);
      if (iStart >= 0) {
        iStart += sSeparator.length();
      }
      iField++;
    }

    if (n >= 1 && iStart >= 0) {
      int iEnd = sText.indexOf(sSeparator, iStart);
      sRet = iEnd < 0 ? sText.substring(iStart) : sText.substring(iStart, iEnd);
    }
    return sRet;
  }

  //******************************************************************************************
  //SYSVALINT32
  //******************************************************************************************
  /**
   * Returns the int that sText holds, or 0 when it holds no number.
   */
  public static int SYSVALINT32(String sText) {
    int iRet = 0;
    try {
      iRet = Integer.parseInt(sText.trim());
    } catch (Exception ex) {
      iRet = 0;
    }
    return iRet;
  }

  //******************************************************************************************
  //InputStreamToString
  //******************************************************************************************
  /**
   * Reads the whole stream as UTF-8 text and closes it.
   */
  public static String InputStreamToString(InputStream is) throws Exception {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    int iRead;

    try {
      while ((iRead = is.read(buffer)) != -1) {
        bos.write(buffer, 0, iRead);
      }
    } finally {
      is.close();
    }
    return bos.toString("UTF-8");
  }

}
