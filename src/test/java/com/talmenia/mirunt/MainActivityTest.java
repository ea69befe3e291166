/*
 * Drives MainActivity through Robolectric lifecycles and checks the full-screen window, the terms
 * dialog stored under the "Accept" preference, the WebView that loads hidden on each resume, the
 * options menu and the screen-relative size helpers. Each test starts it through launch(); logs()
 * collects the messages written under the app's tag. click idles the main looper, so work posted
 * by a button handler has run before the assertions that follow. Launches within one test share
 * the application's preferences, which the terms test relies on.
 */
package com.talmenia.mirunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * MainActivity started as the launcher starts it: create, start, resume.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private static final String TAG = "MiRUNTColombia";
  private static final String PAGE = "https://www.runt.com.co/runt/ciudadanos/consultas/"
      + "consulta_ciudadano_por_documento_final_public.jsf";

  private static ActivityController<MainActivity> launch() {
    // visible() attaches the window, so the dialog shows and its buttons can be clicked.
    return Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
  }

  private static List<String> logs() {
    List<String> msgs = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) {
      msgs.add(item.msg);
    }
    return msgs;
  }

  /**
   * bDefault is returned when the key is absent; callers pass the opposite of the value they
   * expect, so the assertion holds only if the key was written.
   */
  private static boolean accepted(boolean bDefault) {
    return RuntimeEnvironment.getApplication().getSharedPreferences("Accept", Context.MODE_PRIVATE)
        .getBoolean("Accept", bDefault);
  }

  private static void click(AlertDialog dialog, int which) {
    dialog.getButton(which).performClick();
    // Runs the main-looper tasks queued by the click, such as dismissing the dialog.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void startShowsFullScreenBrowserAndInterstitial() {
    ActivityController<MainActivity> controller = launch();
    MainActivity activity = controller.get();

    int flags = activity.getWindow().getAttributes().flags;
    assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    // 100 is the id the activity gives its WebView; its grandparent is the ScrollView that shows
    // the loading drawable.
    WebView browser = activity.findViewById(100);
    ScrollView scv = (ScrollView) browser.getParent().getParent();
    assertEquals(R.drawable.cargando, shadowOf(scv.getBackground()).getCreatedFromResId());

    controller.pause().stop().destroy();
    // Both ad events come before OnCreate, and no onStop message is expected.
    assertEquals(List.of("onAdLoaded.", "onAdClosed.", "OnCreate", "onResume.", "onPause.",
        "OnDestroy."), logs());
    assertNull(ShadowToast.getLatestToast());
  }

  @Test
  public void termsAreAskedUntilAccepted() {
    ActivityController<MainActivity> first = launch();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Condiciones del servicio", shadowOf(dialog).getTitle().toString());
    assertFalse(shadowOf(dialog).isCancelable());

    click(dialog, DialogInterface.BUTTON_NEGATIVE);
    assertFalse(accepted(true));
    // Declining stores false and finishes the activity.
    assertTrue(first.get().isFinishing());

    launch();
    AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
    // Terms are still unaccepted, so the next launch shows a new dialog.
    assertNotSame(dialog, again);
    click(again, DialogInterface.BUTTON_POSITIVE);
    assertTrue(accepted(false));
    assertFalse(again.isShowing());

    launch().pause().resume();
    // Once accepted, a further launch shows no dialog, so the latest one is still the earlier one.
    assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void eachResumeReloadsTheHiddenQueryPage() {
    ActivityController<MainActivity> controller = launch();
    WebView browser = controller.get().findViewById(100);
    assertEquals(PAGE, shadowOf(browser).getLastLoadedUrl());
    // The page is requested at launch, but the browser stays hidden until onPageFinished.
    assertEquals(View.INVISIBLE, browser.getVisibility());

    shadowOf(browser).getWebViewClient().onPageFinished(browser, PAGE);
    assertEquals(View.VISIBLE, browser.getVisibility());

    controller.pause().resume();
    // Every resume loads the page again, hiding the browser until it finishes.
    assertEquals(View.INVISIBLE, browser.getVisibility());
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp-mdpi")
  public void menuInflatesAndSizesFollowTheScreen() {
    MainActivity activity = launch().get();
    Menu menu = new PopupMenu(activity, activity.findViewById(100)).getMenu();
    assertTrue(activity.onCreateOptionsMenu(menu));
    // The call returns true but adds no items.
    assertEquals(0, menu.size());

    // 0.5 of the 360px width is 180; 0.25 of the 640px height is 160.
    assertEquals(180, activity.dpToPixelsW(0.5));
    assertEquals(160, activity.dpToPixelsH(0.25));
    // 0.1 of the larger dimension, 640, is 64.
    assertEquals(64, activity.dpToPixelsRelativeBigger(0.1));
  }

}
