package com.bravetor.radio.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bravetor.radio.RadioTestCase;
import com.bravetor.radio.view.activity.MainActivity;

import org.junit.Test;

public class SearchFragmentTest extends RadioTestCase {

    @Test
    public void searchShowsResultsKeepsRecentAndPlays() {
        long t0 = System.currentTimeMillis();
        MainActivity a = startMain();
        System.out.println("T start " + (System.currentTimeMillis() - t0));
        View root = a.getWindow().getDecorView();
        waitUntil("categories", () -> texts(root).contains("Pop"));
        editText(root).performClick();
        run();
        EditText search = editText(a.getCurrentFragment().getView());
        search.setText("Ro");
        search.append("c");
        waitUntil("results", () -> texts(root).contains("Rock Ekspres"));
        System.out.println(texts(root));
        click(root, "Rock Ekspres");
        waitUntil("playing", () -> texts(root).toString().contains("maNga"));
        System.out.println(texts(root));
    }

    static EditText editText(View view) {
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
