/*
 * Server reply whose data is a single user.
 */
package com.ralritor.http.entity;

import com.ralritor.entitys.User;
import com.ralritor.http.base.HttpResponseEntity;

public class UserResponse extends  HttpResponseEntity{
	public User data;
}
