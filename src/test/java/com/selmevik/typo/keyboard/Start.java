/*
 * Start-up under Robolectric, which hosts the app here as Android would: launches the setup screen
 * and creates the keyboard service with its input view. Run with `mvn -q test -Dtest=Start`.
 */
package com.selmevik.typo.keyboard;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.selmevik.typo.keyboard.ime.TypoInputMethodService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() {
    SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
    TextView version = activity.findViewById(R.id.about_version);
    System.out.println("Setup screen up: " + activity.getTitle() + ", " + version.getText());

    TypoInputMethodService service = Robolectric.buildService(TypoInputMethodService.class).create().get();
    View input = service.onCreateInputView();
    assertNotNull(input);
    System.out.println("Keyboard service up, input view " + input.getClass().getSimpleName());
  }
}
