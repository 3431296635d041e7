/*
 * Supplies FAQ list rows by pairing questions[i] with answers[i] into one row with two text views.
 * The constructor rejects arrays of different lengths, so every position below getCount() indexes
 * both arrays. getView reuses recycled rows and keeps their text views in a ViewHolder stored as
 * the row's tag, so the row is inflated and looked up only once.
 */
package com.dorlania.mobile3.faq.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlania.mobile3.R;

// 列表数据适配器
// 将问题列表和答案列表的元素合而为一
public final class FaqAdapter extends BaseAdapter {
    private String[] questions, answers;
    private LayoutInflater inflater;

    // 保存对视图中元素的引用
    static final class ViewHolder {
        public TextView questionView;
        public TextView answerView;

        public ViewHolder(View listItem) {
            questionView = (TextView) listItem.findViewById(R.id.faq_question);
            answerView = (TextView) listItem.findViewById(R.id.faq_answer);
        }
    }

    // questions和answers中相对应的两项(question[i], answer[i])为一个列表元素
    public FaqAdapter(String[] questions, String[] answers, Context context) {
        // Checking the lengths up front keeps getView from reading past the end of the shorter
        // array; for example 5 questions with 4 answers throws here instead of failing at position
        // 4.
        if (questions.length != answers.length) {
            throw new IllegalArgumentException("Question array length is " + questions.length + ", " +
                    "while answer array length is " + answers.length);
        }
        this.questions = questions;
        this.answers = answers;
        inflater = LayoutInflater.from(context);
    }

    @Override public final int getCount() {
        return questions.length;
    }

    @Override public final Object getItem(int position) {
        // No item object is exposed, so callers that need a row's text must read the question and
        // answer arrays themselves.
        return null;
    }

    @Override public final long getItemId(int position) {
        // The position serves as the id; the arrays are set only in the constructor, which is what
        // lets hasStableIds return true.
        return position;
    }

    @Override public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A null convertView means no recycled row is available, so one is inflated and its holder
        // is attached through setTag for later reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.faq_item, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            // A recycled row always came from the branch above, so its tag is a ViewHolder.
            vh = (ViewHolder) convertView.getTag();
        }
        vh.questionView.setText(questions[position]);
        vh.answerView.setText(answers[position]);
        return convertView;
    }

    @Override public final boolean hasStableIds() {
        return true;
    }
}
