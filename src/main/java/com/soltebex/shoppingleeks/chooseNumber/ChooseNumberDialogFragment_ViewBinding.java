/*
 * Connects ChooseNumberDialogFragment to its inflated layout. The constructor finds the
 * RecyclerView by id and writes it into the fragment's mRecycler field. unbind sets that field
 * back to null so the fragment stops holding the view, and unbind may run only once.
 */
package com.soltebex.shoppingleeks.chooseNumber;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltebex.shoppingleeks.R;

public class ChooseNumberDialogFragment_ViewBinding implements Unbinder {
  private ChooseNumberDialogFragment target;

  @UiThread
  public ChooseNumberDialogFragment_ViewBinding(ChooseNumberDialogFragment target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id or that view is not a RecyclerView; the quoted
    // field name appears in the error message.
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseNumberDialogFragment target = this.target;
    // A second call fails here because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
  }
}
