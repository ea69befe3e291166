/*
 * Shows a fixed web page full-screen inside a WebView, behind a terms-of-service dialog and an
 * interstitial ad. onCreate builds the layout (WebView inside a LinearLayout inside a ScrollView
 * whose background shows while loading), configures the WebView, and starts loading the ad, which
 * is shown as soon as it arrives. On every onResume the stored acceptance flag is read; if it is
 * not set, the terms dialog appears, and the WebView is hidden and reloads the page, becoming
 * visible again when loading finishes. LoadAccept and SaveAccept share one preferences file and
 * key, so accepting once suppresses the dialog on later resumes. Errors in lifecycle methods are
 * caught and shown as toasts instead of crashing.
 */
package com.talmenia.mirunt;

import Library.Files;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * JavaScript is enabled on the WebView below, which lint would otherwise flag.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity {

  private final static  String TAG = "MiRUNTColombia";
  private WebView          browser;
  /**
   * Filled once in onCreate and read by the dpToPixels helpers; before that its sizes are zero.
   */
  private DisplayMetrics   metrics  = new DisplayMetrics();

  private AdRequest.Builder    adRequest    = null;
  /**
   * Created in onCreate and referenced from its own listener so the ad can show itself once
   * loaded.
   */
  private InterstitialAd interstitial = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Any failure while building the screen is reported through MessageBox instead of ending the
    // activity.
    try {

      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);

      // Captures the display size at creation; later rotation does not refresh these values.
      getWindowManager().getDefaultDisplay().getMetrics(metrics);

      LinearLayout ln = new LinearLayout(this);
      ln.setVerticalScrollBarEnabled(true);
      ln.setHorizontalScrollBarEnabled(true);
      ln.setOrientation(LinearLayout.VERTICAL);
      ln.setGravity(Gravity.CENTER_HORIZONTAL);

      browser = new WebView(this);
      browser.setId(100);

      WebSettings settings = browser.getSettings();
      settings.setLightTouchEnabled(true);
      settings.setJavaScriptEnabled(true);
      settings.setPluginState(PluginState.ON);
      // No cache, no app cache and no saved form data, so each load in onResume fetches the page
      // fresh and typed form values are not kept.
      settings.setCacheMode( WebSettings.LOAD_NO_CACHE );
      settings.setAppCacheEnabled( false );
      settings.setSaveFormData( false );

      // Keep the browser hidden until the page has finished loading
      browser.setWebViewClient(new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
          // Pairs with onResume, which hides the browser before each load, so the user sees the
          // loading background until the page is ready.
          browser.setVisibility(View.VISIBLE);
        }
      });

      ln.addView(browser);

      ScrollView scv = new ScrollView(this);
      // This background shows through while the browser is invisible.
      scv.setBackgroundResource(R.drawable.cargando);
      scv.addView(ln);

      LinearLayout layout = new LinearLayout(this);
      layout.setOrientation(LinearLayout.VERTICAL);
      layout.addView(scv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
      setContentView(layout);

      interstitial = new InterstitialAd( this );
      interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

      adRequest = new AdRequest.Builder();
      // Emulator requests are marked as test devices so they receive test ads.
      adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

      interstitial.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded() {
          Log.v(TAG, "onAdLoaded.");
          // Shown right away once loaded, so the ad can pop up over the page at any time after
          // start-up.
          if (interstitial.isLoaded()) {
            interstitial.show();
          }
        }
        @Override
        public void onAdClosed(){
          Log.v(TAG, "onAdClosed.");
        }
      });

      // Loaded only once per activity creation, not on each resume.
      interstitial.loadAd(adRequest.build());

      Files.DEBUG(TAG, "OnCreate");
    } catch (Exception ex) {
      MessageBox("Error onCreate - " + ex.getMessage());
    }

  }

  @Override
  public void onDestroy() {
    try {
      Files.DEBUG(TAG, "OnDestroy.");
    } catch (Exception ex) {
      MessageBox("Error onDestroy - " + ex.getMessage());
    }
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    try {
      Files.DEBUG(TAG, "onPause.");
      // Pause is the point where state is saved, before the activity may be stopped or killed.
      SaveState();
    } catch (Exception ex) {
      MessageBox("Error onPause - " + ex.getMessage());
    }
  }

  @Override
  public void onResume() {
    try {

      // The dialog is shown on every resume until the user accepts, because only a stored true
      // skips it; the page still loads behind the dialog.
      if ( !LoadAccept() ) {
        Continue();
      }

      super.onResume();
      Files.DEBUG(TAG, "onResume.");

      // Hidden here and revealed by onPageFinished, so a stale page is not shown during reload.
      browser.setVisibility(View.INVISIBLE);

      browser.loadUrl("https://www.runt.com.co/runt/ciudadanos/consultas/consulta_ciudadano_por_documento_final_public.jsf");

    } catch (Exception ex) {
      MessageBox("Error onResume - " + ex.getMessage());
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  /**
   * Despite the name, the argument is a fraction of the screen width: with 1080 pixels wide, 0.5
   * gives 540.
   */
  public int dpToPixelsW(double dp) {
    return (int) (metrics.widthPixels * dp);
  }

  /**
   * Same as dpToPixelsW but scaled by screen height.
   */
  public int dpToPixelsH(double dp) {
    return (int) (metrics.heightPixels * dp);
  }

  /**
   * Scales by whichever side is longer; on a 1080x1920 screen, 0.1 gives 192 in either
   * orientation.
   */
  public int dpToPixelsRelativeBigger(double dp) {
    return metrics.widthPixels > metrics.heightPixels ? (int) (metrics.widthPixels * dp)
        : (int) (metrics.heightPixels * dp);
  }

  /**
   * Builds the terms text, puts it in a scrollable TextView because it is too long for a plain
   * dialog message, and shows a dialog that can only be closed by choosing Si or No.
   */
  private void Continue() {
    try {
      String msg = "";
      msg += "LIMITACIÓN DE RESPONSABILIDAD Y GARANTÍA";
      msg += "\r\n\r\nEL DESARROLLADOR PROPORCIONA EL SERVICIO Y EL CONTENIDO INCLUIDO EN EL MISMO PARA SU USO 'COMO ES' Y 'SEGÚN DISPONIBILIDAD'. NO pueden ser personalizados para satisfacer las necesidades de cada usuario." +
              " RECHAZA TODAS LAS GARANTÍAS Y REPRESENTACIONES, EXPRESAS O IMPLÍCITAS, CON RESPECTO AL SERVICIO, INCLUYENDO, SIN LIMITACIÓN, LAS GARANTÍAS DE COMERCIALIZACIÓN E IDONEIDAD PARA UN PROPÓSITO PARTICULAR, " +
              "características, calidad, NO INFRACCIÓN, TÍTULO, COMPATIBILIDAD, rendimiento, seguridad O EXACTITUD.";
      msg += "\r\n\r\nAdemás y sin excepción a la cláusula anterior, el desarrollador renuncia a cualquier garantía por la cantidad de camaras en el sistema y las exactitud en la posición de las mismas.";
      msg += "\r\n\r\nUsted reconoce y acepta que usted asume toda la responsabilidad única y exclusiva para el uso del servicio y que el uso del servicio es bajo su propio riesgo. Usted reconoce que deben observar todas las leyes de tránsito, mientras use del Servicio.";
      msg += "\r\n\r\nLA INFORMACIÓN SUMINISTRADA POR EL SERVICIO NO ESTÁ PENSADA PARA REEMPLAZAR LA INFORMACIÓN PRESENTADA EN EL CAMINO. EN CASO DE QUE LA INFORMACIÓN PRESENTADA EN EL CAMINO (semáforos, señales, ETC.) " +
              "Indique lo contrario QUE EL SERVICIO, USTED NO DEBE CONFIAR EN EL SERVICIO.";
      msg += "\r\n\r\nEl desarrollador hace esfuerzos para ofrecerle una alta calidad y un servicio satisfactorio. Sin embargo, no se garantiza que el servicio funcionará de manera ininterrumpida o sin errores," +
              " o que siempre estará disponible o libre de todos los componentes dañinos, o que es seguro, protegido del acceso no autorizado a las computadoras de el desarrollador, inmune a daños y perjuicios, libre de fallas, " +
              "errores o fallas, incluyendo, pero no limitado a fallas de hardware, fallos de software y fallos de software de comunicación, propiedad de el desarrollador o cualquiera de sus colaboradores.";
      msg += "\r\n\r\nEl desarrollador, NO SE HARÁ RESPONSABLE DE NINGÚN DAÑO DIRECTO, INDIRECTO, INCIDENTAL O CONSECUENTE, O CUALQUIER OTRO DAÑO Y PÉRDIDA (INCLUYENDO LA PÉRDIDA DE DATOS) costos, gastos y pagos," +
              " ya sea en agravio, CONTRACTUAL O DE CUALQUIER OTRA FORMA DE RESPONSABILIDAD, DERIVADOS DE O EN CONEXION CON EL USO, O DE LA IMPOSIBILIDAD DE USO DEL SERVICIO O DE CUALQUIER FALLO, ERROR, o deterioro en las " +
              "FUNCION DEL SERVICIO, O POR CUALQUIER TIPO DE ERROR, O error cometido por el desarrollador o persona que actúe en SU NOMBRE, O DE SU CONFIANZA EN EL CONTENIDO DEL SERVICIO, INCLUYENDO, SIN LIMITACIÓN, EL CONTENIDO " +
              "SON ORIGINARIOS DE TERCEROS, O POR CUALQUIER TIPO DE COMUNICACIÓN CON EL SERVICIO, O CON OTROS USUARIOS EN O A TRAVÉS DEL SERVICIO O DE CUALQUIER negación o cancelación de su cuenta de usuario o de la" +
              " retención, supresión, COMUNICACIÓN Y CUALQUIER OTRO USO O LA PÉRDIDA DE SU CONTENIDO EN EL SERVICIO. EN CUALQUIER CASO, SU ÚNICA SE LIMITA A corregir tales errores, o mal funcionamiento, y a la luz " +
              "de las circunstancias pertinentes.";
      msg += "\r\n\r\nLa aplicación del usuario puede consumir datos de internet.";
      msg += "\r\n\r\nEsta aplicación utiliza un servicio externo para realizar la consulta de la información de un usuario en el RUNT. El desarrollador, NO es responsable por la disponibilidad del servicio.";
      msg += "\r\n\r\nAcepta la recepción de correos con novedades del producto.";

      ScrollView scv = new ScrollView(getApplicationContext());
      TextView tx = new TextView(getApplicationContext());
      tx.setText(msg);
      tx.setTextSize(13);
      scv.addView(tx);

      // Not cancelable, so Back or tapping outside cannot dismiss it without a choice.
      new AlertDialog.Builder(this)
          .setTitle("Condiciones del servicio" )
          .setCancelable( false )
          .setView(scv)
          .setPositiveButton( "Si", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                  // Stores acceptance before closing, so the next onResume skips the dialog.
                  SaveAccept(true);
                  dialog.cancel();
                }
              })
          .setNegativeButton( "No",
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                  // Stores refusal and closes the activity; the next launch asks again because
                  // false never skips the dialog.
                  SaveAccept(false);
                  finish();
                }
              }).show();
    } catch (Exception ex) {
      MessageBox("Error Continue - " + ex.getMessage());
    }
  }

  private boolean LoadAccept(){
    boolean bRet = false;
    try {
      // Reads the same file and key that SaveAccept writes; a missing value counts as not
      // accepted.
      SharedPreferences sp = getSharedPreferences("Accept", Context.MODE_PRIVATE);
      bRet = sp.getBoolean("Accept", false);
    } catch (Exception ex) {
      MessageBox("Error LoadAccept - " + ex.toString());
    }
    return bRet;
  }

  /**
   * Logs the message and shows it as a long toast; it is used as the error sink for every handler
   * in this class.
   */
  private void MessageBox( String sMsg ) {

    Files.DEBUG(TAG, "MessageBox. " + sMsg);

    Toast toast = Toast.makeText(this, sMsg, Toast.LENGTH_LONG);
    toast.show();
  }

  private void SaveAccept( boolean bAccept ) {
    try {
      SharedPreferences sp = getSharedPreferences("Accept", Context.MODE_PRIVATE);
      SharedPreferences.Editor spe = sp.edit();
      spe.putBoolean("Accept", bAccept);
      // commit writes synchronously, so the value is stored before any later LoadAccept reads it.
      spe.commit();
    } catch (Exception ex) {
      MessageBox("Error SaveAccept - " + ex.toString());
    }
  }

  private void SaveState() {
    try {
      SharedPreferences sp = getSharedPreferences("State", Context.MODE_PRIVATE);
      SharedPreferences.Editor spe = sp.edit();

      spe.commit();
    } catch (Exception ex) {
      MessageBox("Error SaveState - " + ex.toString());
    }
  }

}
