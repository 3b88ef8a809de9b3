/*
 * Attaches a watcher that regroups an EditText's characters as 3-4-4 blocks separated by spaces,
 * keeping the cursor near where the user typed. beforeTextChanged records the old length and space
 * count, and onTextChanged copies the new text into the buffer and decides whether to reformat.
 * afterTextChanged then strips spaces, inserts new ones, replaces the text and restores the
 * cursor. Because setText inside afterTextChanged fires the watcher again, the flag also prevents
 * that nested pass from reformatting.
 */
package com.syvafen.filecleaner.utils;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

public class PhoneNumberFormatter {

    public static void attachPhoneFormatter(final EditText et) {
        TextWatcher textWatcher = new TextWatcher() {
            int lastLen = 0;
            int curLen = 0;
            boolean flag = false;


            int cPos = 0;
            private StringBuffer buffer = new StringBuffer();
            private char[] chatBuf;
            int spaceCountBefore = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastLen = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                spaceCountBefore = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') {
                        spaceCountBefore++;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                curLen = s.length();
                buffer.append(s.toString());
                // The text is reformatted only when the length changed and exceeds 3 characters.
                // The !flag term is false during the nested callback from setText, because flag is
                // still true then, so that pass is skipped.
                flag = (curLen != lastLen) && (curLen > 3) && (!flag);
            }


            @Override
            public void afterTextChanged(Editable s) {
                if (flag) {


                    cPos = et.getSelectionEnd();

                    int index = 0;
                    // The index does not advance after a deletion, so runs of several spaces are
                    // all removed.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }
                    // 在第 4 位和第 9 位插入空格，形成 3-4-4 分组
                    int spaceCount = 0;
                    // The loop bound grows with each insert, so the second space lands after the
                    // first group of four. "13812345678" becomes "138 1234 5678", and characters
                    // beyond eleven get no further spaces.
                    for (int i = 0; i < buffer.length(); i++) {
                        if (i == 3 || i == 8) {
                            buffer.insert(i, ' ');
                            spaceCount++;
                        }
                    }

                    // The cursor moves right only by the number of added spaces. Fewer spaces than
                    // before leave it unchanged, and the clamp below keeps it inside the new text.
                    if (spaceCount > spaceCountBefore) {
                        cPos += (spaceCount - spaceCountBefore);
                    }
                    chatBuf = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), chatBuf, 0);
                    String tmp = buffer.toString();

                    if (cPos > tmp.length()) {
                        cPos = tmp.length();
                    } else if (cPos < 0) {
                        cPos = 0;
                    }
                    et.setText(tmp);
                    Selection.setSelection(et.getText(), cPos);
                    // Reset after setText, so the nested callbacks above still saw flag as true.
                    flag = false;
                }
            }
        };
        et.addTextChangedListener(textWatcher);
    }


}
