/*
 * Shows a list of phone-number strings in a dialog and reports the one the user taps. newInstance
 * stores the list in the fragment's arguments. onCreateView inflates the layout, binds the
 * RecyclerView and removes the title bar. onViewCreated reads the list back and loads it into a
 * NumbersAdapter that calls this fragment on each tap. numberChosen then closes the dialog and
 * passes the number to the callback set through addCallback or, if none was set, to the host
 * activity.
 */
package com.soltebex.shoppingleeks.chooseNumber;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.soltebex.shoppingleeks.R;

import java.util.ArrayList;

/**
 * Dialog that lets the user pick one of several phone numbers.
 */
public class ChooseNumberDialogFragment extends DialogFragment implements NotifyChosenNumber {

    /**
     * Argument key written by newInstance and read back by onViewCreated.
     */
    private static final String NUMBERS = "numbers";

    @BindView(R.id.recyclerView)
    RecyclerView mRecycler;

    private NumbersAdapter mAdapter;
    private ArrayList<String> mNumbers;
    private NotifyChosenNumber mCallback;

    public ChooseNumberDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the dialog with the list held in its arguments, which the system keeps when it
     * recreates the fragment.
     */
    public static ChooseNumberDialogFragment newInstance(ArrayList<String> numbers) {
        ChooseNumberDialogFragment fragment = new ChooseNumberDialogFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(NUMBERS, numbers);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View  view = inflater.inflate(R.layout.dialog_fragment_choose_number, container, false);
        ButterKnife.bind(this, view);
        // Removes the dialog's title bar; requestFeature only takes effect before the window's
        // content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires arguments set through newInstance.
        mNumbers = getArguments().getStringArrayList(NUMBERS);

        // The fragment itself is the adapter's callback, so every tap on a row arrives in
        // numberChosen below.
        mAdapter = new NumbersAdapter(getActivity(), ChooseNumberDialogFragment.this);
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecycler.setHasFixedSize(true);
        mRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // The numbers are copied into the adapter before setAdapter, so the first layout already
        // shows all of them.
        mAdapter.addAll(mNumbers);
        mRecycler.setAdapter(mAdapter);
    }

    /**
     * numberChosen forwards to this callback. A dialog that the system rebuilt has none, and
     * forwards to its activity instead.
     */
    public void addCallback(NotifyChosenNumber callback) {
        this.mCallback = callback;
    }

    @Override
    public void numberChosen(String aNumber) {
        dismiss();
        // The cast throws ClassCastException if the activity does not implement
        // NotifyChosenNumber.
        if (mCallback == null) mCallback = (NotifyChosenNumber) getActivity();
        mCallback.numberChosen(aNumber);
    }
}
