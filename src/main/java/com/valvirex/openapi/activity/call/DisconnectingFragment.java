/*
 * Shows the disconnecting screen. setArguments reads the message stored under TOAST_MSG, and
 * onCreateView puts it in the text view when it is present, leaving the layout's text otherwise.
 */
package com.valvirex.openapi.activity.call;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.utils.ResourceUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DisconnectingFragment extends Fragment {

    public static final String TOAST_MSG = "toast_msg";

    private TextView mTextViewAddress;

    private String toastMsg;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtils.getResLayoutID("disconnecting_fragment"), container, false);

        mTextViewAddress = (TextView) root.findViewById(ResourceUtils.getResIdID("disconnting_mt_text"));

        if (toastMsg != null) {
            mTextViewAddress.setText(toastMsg);
        }

        return root;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // args must be non-null. A missing key leaves toastMsg null.
        toastMsg = (String) args.get(TOAST_MSG);
    }
    
}
