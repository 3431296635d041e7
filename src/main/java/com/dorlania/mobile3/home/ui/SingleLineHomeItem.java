package com.dorlania.mobile3.home.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;

/**
 * {@link android.support.v4.app.Fragment} implementation for single-line, clickable home items.
 */
public abstract class SingleLineHomeItem extends Fragment {
  /**
   * The class-name prefix keeps these argument keys apart from the subclasses' own prefixed keys
   * in the same Bundle.
   */
  private static final String keyPrefix = SingleLineHomeItem.class.getName() + '.';
  /**
   * Key for the resource integer for the text to display.
   */
  protected static final String textResKey = keyPrefix + "text_res";

  /**
   * TextView that shows the "name" of the item.
   */
  @BindView(R.id.text) protected TextView textText;

  /**
   * Called when the item view is clicked.
   */
  protected abstract void onItemClick();

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View result = inflater.inflate(R.layout.home_single_line_item, container, false);
    ButterKnife.bind(this, result);
    result.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onItemClick();
      }
    });

    // The text comes from the arguments, so withActivityArgs or withWebArgs must have set them
    // before the view is created.
    textText.setText(getString(getArguments().getInt(textResKey)));

    return result;
  }
}
