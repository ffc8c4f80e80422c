/*
 * Inflates fragment_course without attaching it to the container, since the framework adds the
 * returned view itself.
 */
package com.cydador.go.app.content.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydador.go.app.R;

public class OrderFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_course, container, false);

        return rootView;
    }
}
