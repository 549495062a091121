/*
 * Plain data holder for one service record, with a getter and setter for each field and no logic
 * of its own. The list field lets one instance carry a nested list of further Recorder entries, so
 * the same type serves as a single record and as a container for the service history. No setter
 * converts units or validates values; each field keeps whatever the caller stores.
 */
package com.norvivik.doyao.body.app.model;

import java.util.List;

public class Recorder {
	private int id;										// 订单ID
	private int type;									// 求助类型id
	private String typeName;					//类型字符串
	private int requestPeople;					//求助人数
	private String content;  				//电子围栏开启/关闭内容
	private long requestStartDate;				//请求开启时间,以毫秒计
	private int noticeType;						//出警方式
	private int callDuration;					//时长
	private float feeDeduction;					//扣费金额
	private long turnTime;
	private String groupDate;					//YYYYmmdd
	private int talkingTime;					//通话时长

	/**
	 * When an instance is used only as a container, its scalar fields keep their defaults (0 or
	 * null); the list itself stays null until setList is called.
	 */
	private List<Recorder> list;           //  服务历史

	/**
	 * Returns the stored reference, so a caller that adds to or clears the returned list changes
	 * this object's history too.
	 */
	public List<Recorder> getList() {
		return list;
	}

	public void setList(List<Recorder> list) {
		// Stores the given reference as is; null is accepted and getList will then return null.
		this.list = list;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getRequestPeople() {
		return requestPeople;
	}

	public void setRequestPeople(int requestPeople) {
		this.requestPeople = requestPeople;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getRequestStartDate() {
		return requestStartDate;
	}

	public void setRequestStartDate(long requestStartDate) {
		this.requestStartDate = requestStartDate;
	}

	public int getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}

	public int getCallDuration() {
		return callDuration;
	}

	public void setCallDuration(int callDuration) {
		this.callDuration = callDuration;
	}

	public float getFeeDeduction() {
		return feeDeduction;
	}

	public void setFeeDeduction(float feeDeduction) {
		this.feeDeduction = feeDeduction;
	}

	public long getTurnTime() {
		return turnTime;
	}

	public void setTurnTime(long turnTime) {
		this.turnTime = turnTime;
	}

	public String getGroupDate() {
		return groupDate;
	}

	public void setGroupDate(String groupDate) {
		this.groupDate = groupDate;
	}

	public int getTalkingTime() {
		return talkingTime;
	}

	public void setTalkingTime(int talkingTime) {
		this.talkingTime = talkingTime;
	}
}
