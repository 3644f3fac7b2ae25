/*
 * Walks a view tree depth first and writes one line per view, each child indented two spaces
 * deeper than its parent, so a test can print a screen as text, for example: TextView #username
 * "tea" 120x40.
 */
package com.dradevik;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** One line per view: class, #id, text, size and visibility, indented by depth. */
public class ViewDump {
    public static String dump(View root) {
        StringBuilder out = new StringBuilder();
        dump(root, 0, out);
        return out.toString();
    }

    private static void dump(View v, int depth, StringBuilder out) {
        for (int i = 0; i < depth; i++) out.append("  ");
        out.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            String name;
            try {
                // Ids with no resource entry, such as generated ones, throw here and are written
                // in hex instead.
                name = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                name = Integer.toHexString(v.getId());
            }
            out.append(" #").append(name);
        }
        // Only non-empty texts are written, so empty fields add nothing to the line.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" \"").append(((TextView) v).getText()).append('"');
        }
        out.append(' ').append(v.getWidth()).append('x').append(v.getHeight());
        if (v.getVisibility() == View.GONE) out.append(" GONE");
        if (v.getVisibility() == View.INVISIBLE) out.append(" INVISIBLE");
        out.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, out);
        }
    }
}
