/*
 * On attach, takes its host activity as the OnFragmentResult callback, and throws
 * ClassCastException when the host does not implement that interface.
 */
package com.torvivex.sophie.homies.ui;

import android.app.Fragment;
import android.content.Context;

public class BaseFragment extends Fragment {

    protected OnFragmentResult callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try{
            callback = (OnFragmentResult) getActivity();
        }catch(ClassCastException e){
            throw new ClassCastException(getActivity().toString() + " must implement OnHeadlineSelectedListener");
        }
    }

}
