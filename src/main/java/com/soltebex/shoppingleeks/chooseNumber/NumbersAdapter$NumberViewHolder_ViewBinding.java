/*
 * Connects a NumbersAdapter row holder to its row view. The constructor finds the TextView by id
 * and stores it in lblNumber. unbind clears both that field and the stored holder, and it throws
 * if it is called a second time.
 */
package com.soltebex.shoppingleeks.chooseNumber;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soltebex.shoppingleeks.R;

public class NumbersAdapter$NumberViewHolder_ViewBinding implements Unbinder {
  private NumbersAdapter.NumberViewHolder target;

  @UiThread
  public NumbersAdapter$NumberViewHolder_ViewBinding(NumbersAdapter.NumberViewHolder target,
      View source) {
    this.target = target;

    // Throws if the row layout lacks this id or the view found there is not a TextView.
    target.lblNumber = Utils.findRequiredViewAsType(source, R.id.lbl_number, "field 'lblNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NumbersAdapter.NumberViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblNumber = null;
  }
}
