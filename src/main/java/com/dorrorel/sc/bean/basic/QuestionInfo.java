/*
 * Plain holder for one question-and-answer record and a total, filled through its setters; it
 * inherits SimpleSubstance's analyse, which only sets status and message, so none of these fields
 * are read from JSON here.
 */
package com.dorrorel.sc.bean.basic;

/**
 * 问答信息
 */
public class QuestionInfo extends SimpleSubstance {

    /**
     * total starts at 0 and changes only through setTotal.
     */
    private int total;

    /**
     * The question id is kept as text, separate from the long id and idStr inherited from
     * AbsSubstance.
     */
    private String questionId;
    private String carName;
    private String customName;
    /**
     * msg is separate from the inherited message field that analyse fills from the "msg" JSON key;
     * setting one leaves the other unchanged.
     */
    private String msg;
    private String submitTime;
    private String content;
    private String saleName;
    private String saleAddr;
    private String saleTime;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSaleAddr() {
        return saleAddr;
    }

    public void setSaleAddr(String saleAddr) {
        this.saleAddr = saleAddr;
    }

    public String getSaleName() {
        return saleName;
    }

    public void setSaleName(String saleName) {
        this.saleName = saleName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSaleTime() {
        return saleTime;
    }

    public void setSaleTime(String saleTime) {
        this.saleTime = saleTime;
    }
}
