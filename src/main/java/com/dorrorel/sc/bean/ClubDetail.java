/*
 * Holds the detail of one lead: customer fields, order fields, tracking fields and the
 * purchase-method block. Every field is a raw string except the track_record array and the nested
 * OrderHow object, and no accessor checks or converts anything. Field names keep their
 * underscores, so each setter name matches an underscore-style key one to one.
 */
package com.dorrorel.sc.bean;

/**
 * 线索详情 (customer_mobile 为加密的手机号，track_record 为跟踪时间)
 */
public class ClubDetail {
	private String customer_name;
	/**
	 * A protected value like Club.tel; AESUtils.desCBCEncrypt turns such a Base64 string back into
	 * the number text.
	 */
	private String customer_mobile;
	private String customer_sex;
	private String order_type;
	private String order_modelname;
	private String order_location;
	private String order_date;
	private String track_status;
	private String track_way;
	private String track_remark;
	private String tag_desire;
	/**
	 * Stays null until setTrack_record is called, so readers must handle null as well as an empty
	 * array.
	 */
	private String[] track_record;
	/**
	 * Also null until set, so trade-in fields are reachable only after a null check on this
	 * object.
	 */
	private OrderHow order_how;

	public String getCustomer_name() { return customer_name; }
	public void setCustomer_name(String customer_name) { this.customer_name = customer_name; }
	public String getCustomer_mobile() { return customer_mobile; }
	public void setCustomer_mobile(String customer_mobile) { this.customer_mobile = customer_mobile; }
	public String getCustomer_sex() { return customer_sex; }
	public void setCustomer_sex(String customer_sex) { this.customer_sex = customer_sex; }
	public String getOrder_type() { return order_type; }
	public void setOrder_type(String order_type) { this.order_type = order_type; }
	public String getOrder_modelname() { return order_modelname; }
	public void setOrder_modelname(String order_modelname) { this.order_modelname = order_modelname; }
	public String getOrder_location() { return order_location; }
	public void setOrder_location(String order_location) { this.order_location = order_location; }
	public String getOrder_date() { return order_date; }
	public void setOrder_date(String order_date) { this.order_date = order_date; }
	public String getTrack_status() { return track_status; }
	public void setTrack_status(String track_status) { this.track_status = track_status; }
	public String getTrack_way() { return track_way; }
	public void setTrack_way(String track_way) { this.track_way = track_way; }
	public String getTrack_remark() { return track_remark; }
	public void setTrack_remark(String track_remark) { this.track_remark = track_remark; }
	public String getTag_desire() { return tag_desire; }
	public void setTag_desire(String tag_desire) { this.tag_desire = tag_desire; }
	public String[] getTrack_record() { return track_record; }
	public void setTrack_record(String[] track_record) { this.track_record = track_record; }
	public OrderHow getOrder_how() { return order_how; }
	public void setOrder_how(OrderHow order_how) { this.order_how = order_how; }

	/** 购车方式 (target 为 "1" 时有置换车的车型、里程、上牌时间) */
	public static class OrderHow {
		/**
		 * Kept as text, so a trade-in check compares it with the string "1" rather than a number.
		 */
		private String target;
		private String targetname;
		private String modelname;
		/**
		 * mileage and platetime are free strings; no unit or date format is enforced here.
		 */
		private String mileage;
		private String platetime;

		public String getTarget() { return target; }
		public void setTarget(String target) { this.target = target; }
		public String getTargetname() { return targetname; }
		public void setTargetname(String targetname) { this.targetname = targetname; }
		public String getModelname() { return modelname; }
		public void setModelname(String modelname) { this.modelname = modelname; }
		public String getMileage() { return mileage; }
		public void setMileage(String mileage) { this.mileage = mileage; }
		public String getPlatetime() { return platetime; }
		public void setPlatetime(String platetime) { this.platetime = platetime; }
	}
}
