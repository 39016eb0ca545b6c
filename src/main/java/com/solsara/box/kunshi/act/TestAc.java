/*
 * Test screen with one text field that keeps the soft keyboard hidden. A long press on the field
 * opens a context menu to copy, paste or select all, using the system clipboard.
 */
package com.solsara.box.kunshi.act;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.qitong.ckpbx.R;

import java.lang.reflect.Method;

public class TestAc extends AppCompatActivity {
  EditText Et;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_test);
    Et = (EditText) findViewById(R.id.Et);
    registerForContextMenu(Et);
    // On API 10 and below, input type TYPE_NULL stops the keyboard. Newer versions hide the
    // window's soft input and call setShowSoftInputOnFocus(false) through reflection. If that call
    // fails, the stack trace is printed and the field keeps its default focus behaviour.
    if (Build.VERSION.SDK_INT <= 10) {
      Et.setInputType(InputType.TYPE_NULL);
    } else {

      this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      // Keep the soft keyboard from showing when the field gets focus
      try {
        Class<EditText> cls = EditText.class;
        Method setSoftInputShownOnFocus;
        setSoftInputShownOnFocus =
            cls.getMethod("setShowSoftInputOnFocus", boolean.class);
        setSoftInputShownOnFocus.setAccessible(true);
        setSoftInputShownOnFocus.invoke(Et, false);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Item ids added in onCreateContextMenu and matched in onContextItemSelected.
   */
  final int MENU_COPY = 1;
  final int MENU_PASTE = 2;
  final int MENU_SELECT_ALL = 3;

  @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.add(0, MENU_COPY, 0, "复制文字");
    menu.add(0, MENU_PASTE, 0, "粘贴文字");
    menu.add(0, MENU_SELECT_ALL, 0, "全选文字");
  }

  /**
   * Fetched on the first copy or paste and reused after that.
   */
  private ClipboardManager mClipboard;

  {

    mClipboard = null;
  }		// 复制、粘贴

  /**
   * Puts the field's whole text on the clipboard as a single plain-text clip labelled "simple
   * text".
   */
  private void copyFromEditText() {
    if (mClipboard == null) {
      mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }

    // Creates a new text clip to put on the clipboard
    ClipData clip = ClipData.newPlainText("simple text", Et.getText());

    // Set the clipboard's primary clip.
    mClipboard.setPrimaryClip(clip);

  }

  private void pasteToResult() {
    if (mClipboard == null) {
      mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }

    // With an empty clipboard only that is said; the field keeps its text.
    String resultString = "";
    if (!(mClipboard.hasPrimaryClip())) {

      Toast.makeText(this, "Clipboard is empty", Toast.LENGTH_SHORT).show();
      return;

    } else {
      // Concatenate the text of every item in the clip
      ClipData clipData = mClipboard.getPrimaryClip();
      // The text of every item is joined in order, and the result is shown in a toast and replaces
      // the field's text. For example, items "ab" and "cd" give "abcd".
      int count = clipData.getItemCount();
      for (int i = 0; i < count ; i++){

        ClipData.Item item = clipData.getItemAt(i);

        CharSequence text = item.coerceToText(this);
        Log.i("devuser", "item : " + i + ": " + text);
        resultString += text;

      }
    }
    Toast.makeText(this, resultString, Toast.LENGTH_SHORT).show();
    Et.setText(resultString);
  }

  /**
   * Each known item shows its toast and then acts. Any other id goes to the superclass.
   */
  @Override public boolean onContextItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case MENU_COPY:
        Toast.makeText(this, "复制文字", Toast.LENGTH_SHORT).show();
        copyFromEditText();
        return true;
      case MENU_PASTE:
        Toast.makeText(this, "粘贴文字", Toast.LENGTH_SHORT).show();
        pasteToResult();
        return true;
      case MENU_SELECT_ALL:
        Toast.makeText(this, "全选文字", Toast.LENGTH_SHORT).show();
        Et.selectAll();
        return true;
    }
    return super.onContextItemSelected(item);
  }
}
