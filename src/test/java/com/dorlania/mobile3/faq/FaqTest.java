package com.dorlania.mobile3.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 24: the FAQ from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class FaqTest {
    @Rule public AppFixture fixture = new AppFixture();

    @Test
    public void theFaqListsEachQuestionWithItsAnswer() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        MainActivity main = AppFixture.mainScreen().get();
        AppFixture.openDrawerItem(main, R.id.faq_drawer_item);
        String[] questions = main.getResources().getStringArray(R.array.faq_questions);
        String[] answers = main.getResources().getStringArray(R.array.faq_answers);
        ListView list = main.findViewById(R.id.faq);
        ListAdapter rows = list.getAdapter();
        assertTrue(questions.length > 0);
        assertEquals(questions.length, rows.getCount());
        for (int i = 0; i < questions.length; i++) {
            View row = rows.getView(i, null, list);
            assertEquals(questions[i], ((TextView) row.findViewById(R.id.faq_question)).getText().toString());
            assertEquals(answers[i], ((TextView) row.findViewById(R.id.faq_answer)).getText().toString());
        }
        assertEquals(questions[0], ((TextView) list.getChildAt(0).findViewById(R.id.faq_question)).getText().toString());
    }
}
