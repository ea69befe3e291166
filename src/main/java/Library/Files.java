package Library;

import android.util.Log;

/**
 * Static helpers for the app's debug output.
 */
public class Files {

  //******************************************************************************************
  //DEBUG
  //******************************************************************************************
  public static void DEBUG(String sTag, String sMsg) {
    Log.d(sTag, sMsg);
  }

}
