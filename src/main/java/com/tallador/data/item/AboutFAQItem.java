package com.tallador.data.item;

/**
 * Store FAQ data.
 *
 */
public class AboutFAQItem implements BaseItem{
	
	/**
	 * FAQ entry. Both strings stay null until their setters run, and it never reports itself as a
	 * section row.
	 */
	private String htmlQuestion;
	private String htmlAnswer;
	
	/**
	 * @return the htmlQuestion
	 */
	public String getHtmlQuestion() {
		return htmlQuestion;
	}
	/**
	 * @param htmlQuestion the htmlQuestion to set
	 */
	public void setHtmlQuestion(String htmlQuestion) {
		this.htmlQuestion = htmlQuestion;
	}
	/**
	 * @return the htmlAnswer
	 */
	public String getHtmlAnswer() {
		return htmlAnswer;
	}
	/**
	 * @param htmlAnswer the htmlAnswer to set
	 */
	public void setHtmlAnswer(String htmlAnswer) {
		this.htmlAnswer = htmlAnswer;
	}
	@Override
	public boolean isSection() {
		return false;
	}
}
