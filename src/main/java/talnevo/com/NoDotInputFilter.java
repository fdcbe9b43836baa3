/*
 * Rejects any typed or pasted text that contains a dot and shows a toast; any other input is
 * accepted unchanged.
 */
package talnevo.com;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

public class NoDotInputFilter implements InputFilter {
        Context context;
        public NoDotInputFilter(Context context){
                this.context = context;
            }

        @Override
        public CharSequence filter(CharSequence source, int start,
                                   int end, Spanned dest, int dstart, int dend) {
            // Only the inserted range source[start, end) is scanned. Returning "" drops the whole
            // insertion, so pasting "1.5" inserts nothing rather than "15"; returning null keeps
            // the input as typed.
            for (int i = start; i < end; i++) {
                if (source.charAt(i) == '.') {
                    Toast.makeText(context, "Solo se pueden introducir unidades enteras", Toast.LENGTH_LONG).show();
                    return "";
                }
            }
            return null;
        }

}
