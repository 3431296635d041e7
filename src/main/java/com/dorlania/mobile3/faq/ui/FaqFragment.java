/*
 * Shows the FAQ screen as a single list. Once the view exists, it binds the list field and fills
 * it from two string-array resources through FaqAdapter. After the activity is created, it sets
 * the action bar options and the toolbar title.
 */
package com.dorlania.mobile3.faq.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.MainFragment;

// FAQ页面
public class FaqFragment extends MainFragment {
    // 常见问题列表
    @BindView(R.id.faq)
    ListView faqList;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.faq_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before faqList is used, because the field is assigned by the generated
        // binding.
        ButterKnife.bind(this, view);

        // 加载列表内容
        Resources res = getResources();
        // The two resource arrays must have equal lengths, or the FaqAdapter constructor throws
        // IllegalArgumentException.
        FaqAdapter adapter = new FaqAdapter(res.getStringArray(R.array.faq_questions),
                res.getStringArray(R.array.faq_answers), getActivity());
        faqList.setAdapter(adapter);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setActionBarOptions(14);
        setToolbarTitleRes(R.string.faq_title);
    }
}
