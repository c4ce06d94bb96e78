/*
 * Carries one user account record as plain properties. The class is marked JSONEntity, and each
 * private field has a JSONField whose key is identical to the field name, so the serializer
 * library maps them to and from JSON. The class also implements Serializable, so the same object
 * works with Java serialization. Getters and setters only read and assign fields, with no checks
 * or conversion, so any field may be null.
 */
package com.talretra.classschedule.entity;

import com.xiaotian.serializer.json.JSONEntity;
import com.xiaotian.serializer.json.JSONField;

import java.io.Serializable;

@JSONEntity
public class UserApp implements Serializable
{
	/**
	 * This is the fixed version number for Java serialization. Changing it makes previously
	 * serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The type attribute is 3 on every String field in this class and 5 on every Integer field; a
	 * new field should follow the same pairing.
	 */
	@JSONField(name="account", type=3)
	private String account;

	@JSONField(name="address", type=3)
	private String address;

	@JSONField(name="author", type=3)
	private String author;

	/**
	 * Times are kept as raw strings, and no format is parsed or checked here.
	 */
	@JSONField(name="createTime", type=3)
	private String createTime;

	@JSONField(name="email", type=3)
	private String email;

	/**
	 * id, type, verifyEmail and verifyPhone use Integer rather than int, so an absent value stays
	 * null instead of becoming zero.
	 */
	@JSONField(name="id", type=5)
	private Integer id;

	@JSONField(name="lastLoginIp", type=3)
	private String lastLoginIp;

	@JSONField(name="lastLoginPhone", type=3)
	private String lastLoginPhone;

	@JSONField(name="lastLoginTime", type=3)
	private String lastLoginTime;

	@JSONField(name="name", type=3)
	private String name;

	@JSONField(name="nickName", type=3)
	private String nickName;

	@JSONField(name="notes", type=3)
	private String notes;

	@JSONField(name="other", type=3)
	private String other;

	@JSONField(name="password", type=3)
	private String password;

	@JSONField(name="phone", type=3)
	private String phone;

	@JSONField(name="postcode", type=3)
	private String postcode;

	@JSONField(name="qq", type=3)
	private String qq;

	@JSONField(name="recommendCode", type=3)
	private String recommendCode;

	@JSONField(name="token", type=3)
	private String token;

	@JSONField(name="type", type=5)
	private Integer type;

	@JSONField(name="userId", type=3)
	private String userId;

	@JSONField(name="verifyEmail", type=5)
	private Integer verifyEmail;

	@JSONField(name="verifyPhone", type=5)
	private Integer verifyPhone;

	@JSONField(name="weixin", type=3)
	private String weixin;


	/**
	 * Getters return the fields directly, and none of them derives or defaults a value.
	 */
	public String getAccount() {
		return account;
	}

	public String getAddress() {
		return address;
	}

	public String getAuthor() {
		return author;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getEmail() {
		return email;
	}

	public Integer getId() {
		return id;
	}

	public String getLastLoginIp() {
		return lastLoginIp;
	}

	public String getLastLoginPhone() {
		return lastLoginPhone;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public String getName() {
		return name;
	}

	public String getNickName() {
		return nickName;
	}

	public String getNotes() {
		return notes;
	}

	public String getOther() {
		return other;
	}

	public String getPassword() {
		return password;
	}

	public String getPhone() {
		return phone;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getQq() {
		return qq;
	}

	public String getRecommendCode() {
		return recommendCode;
	}

	public String getToken() {
		return token;
	}

	public Integer getType() {
		return type;
	}

	public String getUserId() {
		return userId;
	}

	public Integer getVerifyEmail() {
		return verifyEmail;
	}

	public Integer getVerifyPhone() {
		return verifyPhone;
	}

	public String getWeixin() {
		return weixin;
	}

	/**
	 * Setters assign without validation, so null and empty values are accepted.
	 */
	public void setAccount(String account) {
		this.account = account;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setLastLoginIp(String lastLoginIp) {
		this.lastLoginIp = lastLoginIp;
	}

	public void setLastLoginPhone(String lastLoginPhone) {
		this.lastLoginPhone = lastLoginPhone;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setRecommendCode(String recommendCode) {
		this.recommendCode = recommendCode;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setVerifyEmail(Integer verifyEmail) {
		this.verifyEmail = verifyEmail;
	}

	public void setVerifyPhone(Integer verifyPhone) {
		this.verifyPhone = verifyPhone;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

}
