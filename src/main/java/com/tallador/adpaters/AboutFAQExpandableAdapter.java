/*
 * Shows FAQ entries as an expandable list where each question is a group header and its answer is
 * the single child beneath it. The constructor splits the incoming items into two parallel lists
 * of HTML strings that share indices, and both view methods look up text by group position in
 * those lists. Header and answer rows are inflated and styled once, with colors chosen by whether
 * the host activity is a LoginedActivity. After that, only their text is replaced when a row is
 * reused.
 */
package com.tallador.adpaters;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;
import com.tallador.data.item.AboutFAQItem;
import com.tallador.data.utils.UniFont;

import java.util.ArrayList;

public class AboutFAQExpandableAdapter extends BaseExpandableListAdapter {
	private Activity activity;
	/**
	 * Parallel lists: index i in both holds the question and the answer of the same FAQ item.
	 */
	private ArrayList<String> parentItems, childItems;

	public AboutFAQExpandableAdapter(Activity act, ArrayList<AboutFAQItem> linearItems) {
		activity = act;
		grouping(linearItems);
	}

	/**
	 * Keeps input order, so group i matches item i; an empty input gives zero groups.
	 */
	private void grouping(ArrayList<AboutFAQItem> linearItems) {
		parentItems = new ArrayList<String>();
		childItems = new ArrayList<String>();
		for (AboutFAQItem afi : linearItems) {
			parentItems.add(afi.getHtmlQuestion());
			childItems.add(afi.getHtmlAnswer());
		}
	}
	
	@Override
	public int getGroupCount() {
		return parentItems.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each question expands to exactly one answer row, which is why getChildView ignores
		// childPosition.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Inflation, font and colors happen only for a new view; a recycled view already carries
		// this styling, which depends solely on the activity fixed at construction.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.more_about_sub_question, null);
			TextView question = (TextView) convertView.findViewById(R.id.helpQuestion);
			if (UniFont.mona != null) {
				question.setTypeface(UniFont.mona);
			}
			if(activity instanceof LoginedActivity){
				convertView.findViewById(R.id.helpQuestionSeprator).setBackgroundColor(activity.getResources().getColor(R.color.divider_color_logined));
				question.setTextColor(activity.getResources().getColor(R.color.more_help_quesiontion_color_logined));
			}else{
				convertView.findViewById(R.id.helpQuestionSeprator).setBackgroundColor(activity.getResources().getColor(R.color.divider_color));
				question.setTextColor(activity.getResources().getColor(R.color.more_help_quesiontion_color));
			}
		}
		TextView helpQuestion = (TextView) convertView.findViewById(R.id.helpQuestion);
		// Runs on every call, new or recycled, so a reused header shows the question for this
		// position; Html.fromHtml renders the stored markup.
		helpQuestion.setText(Html.fromHtml(parentItems.get(groupPosition)));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.more_about_sub_answer, null);
			TextView answer = (TextView) convertView.findViewById(R.id.helpAnswer);
			if (UniFont.mona != null) {
				answer.setTypeface(UniFont.mona);
			}
			if(activity instanceof LoginedActivity){
				convertView.findViewById(R.id.helpAnswerSeprator).setBackgroundColor(activity.getResources().getColor(R.color.divider_color_logined));
				answer.setBackgroundColor(activity.getResources().getColor(R.color.item_bg_color_logined));
				answer.setTextColor(activity.getResources().getColor(R.color.more_help_answer_color_logined));
			}else{
				convertView.findViewById(R.id.helpAnswerSeprator).setBackgroundColor(activity.getResources().getColor(R.color.divider_color));
				answer.setBackgroundColor(activity.getResources().getColor(R.color.item_bg_color));
				answer.setTextColor(activity.getResources().getColor(R.color.more_help_answer_color));
			}
		}
		TextView helpAnswer = (TextView) convertView.findViewById(R.id.helpAnswer);
		// Answer text comes from childItems at the group index, since each group has a single
		// child.
		helpAnswer.setText(Html.fromHtml(childItems.get(groupPosition)));
		return convertView;
	}
}
