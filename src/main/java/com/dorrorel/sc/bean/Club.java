/*
 * Plain string holder for one lead-list entry, with one getter and one setter per field and no
 * checks or conversion. Values such as sex, type and iscontact stay raw strings, so callers
 * compare them as text.
 */
package com.dorrorel.sc.bean;

/**
 * 线索列表的一条 (客户、车型、是否已联系；tel 为加密的手机号)
 */
public class Club {
	private String id;
	private String name;
	private String sex;
	private String pdate;
	private String modelname;
	private String type;
	private String city;
	private String iscontact;
	/**
	 * Not a readable number; AESUtils.desCBCEncrypt is the shown routine that turns such a Base64
	 * value back into text.
	 */
	private String tel;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getSex() { return sex; }
	public void setSex(String sex) { this.sex = sex; }
	public String getPdate() { return pdate; }
	public void setPdate(String pdate) { this.pdate = pdate; }
	public String getModelname() { return modelname; }
	public void setModelname(String modelname) { this.modelname = modelname; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getIscontact() { return iscontact; }
	public void setIscontact(String iscontact) { this.iscontact = iscontact; }
	public String getTel() { return tel; }
	public void setTel(String tel) { this.tel = tel; }
}
