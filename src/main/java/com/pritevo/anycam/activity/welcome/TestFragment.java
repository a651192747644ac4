/*
 * Fragment that shows a full-size LinearLayout whose background is the drawable passed to
 * newInstance. mContent is saved and restored with instance state but never displayed.
 */
package com.pritevo.anycam.activity.welcome;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public final class TestFragment extends Fragment {
    private static final String KEY_CONTENT = "TestFragment:Content";
    private static final String KEY_DRAWABLE = "TestFragment:Drawable";
/**
 * Static, so the most recent newInstance call sets it for every instance; it is read only when the
 * arguments lack the id.
 */
static  int drawableId;
    /**
     * Static, so a value restored in one instance is seen by all of them.
     */
    private static String mContent  = "什么鬼???";
LinearLayout layout;
    public static TestFragment newInstance(int drawableId) {
        TestFragment fragment = new TestFragment();
        TestFragment.drawableId = drawableId;
        Bundle args = new Bundle();
        // The id also goes into the arguments, which survive fragment re-creation, unlike the
        // static field.
        args.putInt(KEY_DRAWABLE, drawableId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each channel is from 0 to 254, since Math.random() times 255 stays below 255 and the cast
     * truncates.
     */
    private int color = Color.rgb((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once per fragment in onCreate; onCreateView only sets its size and gravity and
        // returns it.
        layout = new LinearLayout(getActivity());
        Bundle args = getArguments();
        // Falls back to the static id when the arguments are absent or lack the key.
        layout.setBackgroundResource(args != null ? args.getInt(KEY_DRAWABLE, drawableId) : drawableId);
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
         mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(p);
        layout.setGravity(Gravity.CENTER);
        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }
}
