/*
 * Server reply whose data is a list of member details with spending totals.
 */
package com.ralritor.http.entity;

import com.ralritor.entitys.UserMemberDetail;
import com.ralritor.http.base.HttpResponseEntity;

import java.util.List;

public class MemberManagerListResponse  extends HttpResponseEntity{
	public List<UserMemberDetail> data;
}
