// Stand-in for FlexibleAdapter's eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
// (the library is not served for the support library).
package eu.davidea.flexibleadapter.common;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager; smooth scrolling is the one LinearLayoutManager gives.
 */
public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {

    public SmoothScrollLinearLayoutManager(Context context) {
        super(context);
    }
}
