package me.welretor.ui.requestmeeting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.c_2;

import me.welretor.ahpannualinternational1.R;

public class RequestErrorFragment_ViewBinding implements Unbinder {
  private RequestErrorFragment target;

  public RequestErrorFragment_ViewBinding(RequestErrorFragment target, View source) {
    this.target = target;

    target.messageTitle = c_2.a(source, R.id.messageTitle, "field 'messageTitle'", TextView.class);
    target.message = c_2.a(source, R.id.message, "field 'message'", TextView.class);
    target.mIcon = c_2.a(source, R.id.icon, "field 'mIcon'", ImageView.class);
    target.mTryAgain = c_2.a(source, R.id.try_again_option, "field 'mTryAgain'", TextView.class);
  }
}
