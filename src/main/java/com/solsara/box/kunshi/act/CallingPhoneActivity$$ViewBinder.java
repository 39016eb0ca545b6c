/*
 * Looks up each view of the calling screen by id in the source, casts it to the type of the
 * matching field on the target activity and stores it there. For seven of those views it also
 * installs a click listener that forwards to the target's single onClick method. bind must run
 * before the activity reads any of these fields, and unbind sets every field back to null.
 */
package com.solsara.box.kunshi.act;

import android.view.View;

import com.qitong.ckpbx.R;

/**
 * Binds a CallingPhoneActivity or a subclass. The no-argument constructor lets the binding library
 * create one instance per target class.
 */
public class CallingPhoneActivity$$ViewBinder<T extends com.solsara.box.kunshi.act.CallingPhoneActivity> implements butterknife.ButterKnife.ViewBinder<T> { public CallingPhoneActivity$$ViewBinder() { }
/**
 * For each id, findRequiredView throws when the view is absent, and the description string names
 * the field in the error. castView then checks that the view has the field's declared type. Fields
 * are filled one by one in this order, so a failure part-way leaves the fields after it unset.
 */
@Override
public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) { 
    // One local is reused for every lookup. Each listener below must be attached right after its
    // own lookup, while view still refers to that view.
    View view;
    view = (View) finder.findRequiredView(source, R.id.phoneNumTv, "field 'phoneNumTv'");
    target.phoneNumTv = (android.widget.TextView) finder.castView(view, R.id.phoneNumTv, "field 'phoneNumTv'");
    view = (View) finder.findRequiredView(source, R.id.phoneMsgTv, "field 'phoneMsgTv'");
    target.phoneMsgTv = (android.widget.TextView) finder.castView(view, R.id.phoneMsgTv, "field 'phoneMsgTv'");
    // Seven views (refuseLin, answerLin, soundLin, telCallDownLin, dialpadLin, mtLin and hindenTv)
    // get the same kind of listener. All of them call the same target.onClick, which tells the
    // buttons apart by view id. The debouncing listener drops rapid repeat clicks, so one tap
    // cannot, for example, end a call twice.
    view = (View) finder.findRequiredView(source, R.id.refuseLin, "field 'refuseLin' and method 'onClick'");
    target.refuseLin = (android.widget.LinearLayout) finder.castView(view, R.id.refuseLin, "field 'refuseLin'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() { 
        @Override 
        public void doClick(android.view.View view) { 
          target.onClick(view);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.answerLin, "field 'answerLin' and method 'onClick'");
    target.answerLin = (android.widget.LinearLayout) finder.castView(view, R.id.answerLin, "field 'answerLin'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() { 
        @Override 
        public void doClick(android.view.View view) { 
          target.onClick(view);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.soundLin, "field 'soundLin' and method 'onClick'");
    target.soundLin = (android.widget.LinearLayout) finder.castView(view, R.id.soundLin, "field 'soundLin'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() { 
        @Override 
        public void doClick(android.view.View view) { 
          target.onClick(view);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.soundIv, "field 'soundIv'");
    target.soundIv = (android.widget.ImageView) finder.castView(view, R.id.soundIv, "field 'soundIv'");
    view = (View) finder.findRequiredView(source, R.id.telCallDownLin, "field 'telCallDownLin' and method 'onClick'");
    target.telCallDownLin = (android.widget.LinearLayout) finder.castView(view, R.id.telCallDownLin, "field 'telCallDownLin'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() { 
        @Override 
        public void doClick(android.view.View view) { 
          target.onClick(view);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.dialpadLin, "field 'dialpadLin' and method 'onClick'");
    target.dialpadLin = (android.widget.LinearLayout) finder.castView(view, R.id.dialpadLin, "field 'dialpadLin'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() { 
        @Override 
        public void doClick(android.view.View view) { 
          target.onClick(view);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.mtLin, "field 'mtLin' and method 'onClick'");
    target.mtLin = (android.widget.LinearLayout) finder.castView(view, R.id.mtLin, "field 'mtLin'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() { 
        @Override 
        public void doClick(android.view.View view) { 
          target.onClick(view);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.mtImageView, "field 'mtImageView'");
    target.mtImageView = (android.widget.ImageView) finder.castView(view, R.id.mtImageView, "field 'mtImageView'");
    view = (View) finder.findRequiredView(source, R.id.delPhoneLin, "field 'delPhoneLin'");
    target.delPhoneLin = (android.widget.LinearLayout) finder.castView(view, R.id.delPhoneLin, "field 'delPhoneLin'");
    view = (View) finder.findRequiredView(source, R.id.hindenTv, "field 'hindenTv' and method 'onClick'");
    target.hindenTv = (android.widget.TextView) finder.castView(view, R.id.hindenTv, "field 'hindenTv'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() { 
        @Override 
        public void doClick(android.view.View view) { 
          target.onClick(view);
        }
      });
    // incallView and callView are declared as plain View, so they are stored without a cast.
    view = (View) finder.findRequiredView(source, R.id.incallView, "field 'incallView'");
    target.incallView = view;
    view = (View) finder.findRequiredView(source, R.id.callView, "field 'callView'");
    target.callView = view;
    view = (View) finder.findRequiredView(source, R.id.topRel, "field 'topRel'");
    target.topRel = (android.widget.RelativeLayout) finder.castView(view, R.id.topRel, "field 'topRel'");
  }

/**
 * Sets all fifteen bound fields to null and does not detach the click listeners. Any code that
 * runs afterwards, such as a delayed runnable, must check its field for null before using it.
 */
@Override
public void unbind(T target) { 
    target.phoneNumTv = null;
    target.phoneMsgTv = null;
    target.refuseLin = null;
    target.answerLin = null;
    target.soundLin = null;
    target.soundIv = null;
    target.telCallDownLin = null;
    target.dialpadLin = null;
    target.mtLin = null;
    target.mtImageView = null;
    target.delPhoneLin = null;
    target.hindenTv = null;
    target.incallView = null;
    target.callView = null;
    target.topRel = null;
  }
}
