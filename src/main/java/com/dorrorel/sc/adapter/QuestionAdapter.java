/*
 * Binds QuestionInfo items to layout_question_item rows and reports taps on a row's answer view to
 * a Handler. Rows are inflated once, their views cached in a ViewHolder kept as the row tag, and
 * every getView call rebinds text and visibility. The protected mAnswered flag, which
 * AnswerAdapter sets after construction, chooses between showing the answer content and reply line
 * or showing the answer button. onClick sends HANDLE_ANSWER_TAG with the tapped position as arg1
 * and that row's QuestionInfo as obj.
 */
package com.dorrorel.sc.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrorel.sc.R;
import com.dorrorel.sc.bean.Constants;
import com.dorrorel.sc.bean.basic.QuestionInfo;

import java.util.List;

/**
 * 未回答的提问; 回答按钮把行号(arg1)和问题(obj)发给handler
 */
public class QuestionAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<QuestionInfo> mQuestionInfos;
    private Handler mHandler;
    // 已回答的提问显示回答, 不显示回答按钮
    protected boolean mAnswered;

    public QuestionAdapter(Context context, List<QuestionInfo> questionInfos, Handler handler) {
        mContext = context;
        mQuestionInfos = questionInfos;
        mHandler = handler;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem, getView and onClick still read the list directly
        // and assume it is not null.
        return mQuestionInfos == null ? 0 : mQuestionInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mQuestionInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_question_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.text_item_name);
            holder.car = (TextView) convertView.findViewById(R.id.text_item_car);
            holder.msg = (TextView) convertView.findViewById(R.id.text_item_msg);
            holder.time = (TextView) convertView.findViewById(R.id.text_item_time);
            holder.content = (TextView) convertView.findViewById(R.id.text_item_content);
            holder.sale = (TextView) convertView.findViewById(R.id.text_item_sale);
            holder.answer = convertView.findViewById(R.id.text_item_answer);
            // Registered once per inflated row, with the adapter itself as the listener.
            holder.answer.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        QuestionInfo info = mQuestionInfos.get(position);
        holder.name.setText(info.getCustomName());
        holder.car.setText(info.getCarName());
        holder.msg.setText(info.getMsg());
        holder.time.setText(info.getSubmitTime());
        holder.content.setText(info.getContent());
        // The reply line is formatted from text_reply with the sale name and sale time even for
        // unanswered rows, where the next lines then hide it.
        holder.sale.setText(mContext.getString(R.string.text_reply, info.getSaleName(), info.getSaleTime()));
        // All three visibilities are set on every bind, so a recycled row never keeps the answered
        // or unanswered state of the item it showed before.
        holder.content.setVisibility(mAnswered ? View.VISIBLE : View.GONE);
        holder.sale.setVisibility(mAnswered ? View.VISIBLE : View.GONE);
        holder.answer.setVisibility(mAnswered ? View.GONE : View.VISIBLE);
        // The current position goes into the tag on every bind, because onClick uses it to find
        // the question.
        holder.answer.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        // The question is fetched from the list at tap time, so the handler gets whatever item
        // sits at that position when the tap happens.
        mHandler.obtainMessage(Constants.HANDLE_ANSWER_TAG, position, 0, mQuestionInfos.get(position)).sendToTarget();
    }

    static class ViewHolder {
        TextView name, car, msg, time, content, sale;
        View answer;
    }
}
