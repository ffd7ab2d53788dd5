/*
 * Copies the four views of RequestErrorFragment's layout into its annotated fields, and
 * ButterKnife.bind in onViewCreated creates it. Each lookup throws, naming the field, if the id is
 * missing or the view has another type.
 */
package me.welretor.ui.requestmeeting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.ahpannualinternational1.R;

public class RequestErrorFragment_ViewBinding implements Unbinder {
  private RequestErrorFragment target;

  public RequestErrorFragment_ViewBinding(RequestErrorFragment target, View source) {
    this.target = target;

    target.messageTitle = Utils.findRequiredViewAsType(source, R.id.messageTitle, "field 'messageTitle'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
    target.mTryAgain = Utils.findRequiredViewAsType(source, R.id.try_again_option, "field 'mTryAgain'", TextView.class);
  }

  @Override
  public void unbind() {
    RequestErrorFragment target = this.target;
    // unbind works once, because it clears target, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the destroyed views be collected while the fragment lives on.
    target.messageTitle = null;
    target.message = null;
    target.mIcon = null;
    target.mTryAgain = null;
  }
}
