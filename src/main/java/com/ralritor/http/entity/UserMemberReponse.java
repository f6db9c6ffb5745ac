/*
 * Server reply whose data is a list of members.
 */
package com.ralritor.http.entity;

import com.ralritor.entitys.UserMember;
import com.ralritor.http.base.HttpResponseEntity;

import java.util.List;

public class UserMemberReponse extends  HttpResponseEntity{
	public List<UserMember> data;
}
